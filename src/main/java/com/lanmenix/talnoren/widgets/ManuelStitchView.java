/*
 * Shows a background bitmap with a selection band marked by two draggable handles: the area above
 * the top handle and below the bottom handle is tinted with the cover color, and the band between
 * them is left untouched. mOriginalPosition holds the band in bitmap coordinates from
 * setHandlePosition. onMeasure scales it to the view width into mHandlePosition, and
 * updateDrawingRect derives from that the handle rectangles that onDraw and the touch tests read.
 * Dragging a handle moves one edge of the band, dragging inside it moves the whole band, and the
 * getters convert the edges back to unscaled coordinates.
 */
package com.lanmenix.talnoren.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lanmenix.talnoren.R;

public class ManuelStitchView extends FrameLayout {
    Drawable mTopHandleDrawable;
    Drawable mBottomHandleDrawable;
    int mCoverColor;
    Paint mCoverPaint;
    /**
     * Y of the previous touch event; each event's move is its own Y minus this value.
     */
    float mPreviewY;
    /**
     * Band in unscaled bitmap coordinates; measuring divides by its width.
     */
    Rect mOriginalPosition = new Rect();
    /**
     * Band scaled to the view: its top is the top handle's line and its bottom the bottom handle's
     * line.
     */
    Rect mHandlePosition = new Rect();
    Rect mTopDrawingRect = new Rect();
    Rect mBottomDrawingRect = new Rect();
    /**
     * During a handle drag this tracks where that handle's rectangle would end up, so moves that
     * would push it out of range can be refused.
     */
    Rect mTempRect = new Rect();
    float mScale = 1;
    boolean touchOnHandler = false;
    int TOUCH_OUT = 0;
    /**
     * 触摸顶部Lines
     */
    static final int TOUCH_TOP_LINES = 1;
    /**
     * 触摸底部Lines
     */
    static final int TOUCH_BOTTOM_LINES = 2;
    /**
     * 触摸上下Line中间部分，平移全部线条
     */
    static final int TOUCH_LINES_AREA = 3;
    /**
     * Region the current gesture started in; TOUCH_OUT while no drag is in progress.
     */
    int touchArea;

    public ManuelStitchView(Context context) {
        this(context, null);
    }

    public ManuelStitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ManuelStitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ManuelStitchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ManuelStitchView, defStyleAttr, defStyleRes);

        // 2: top handle, 0: bottom handle, 1: cover color
        TypedValue typedValue = new TypedValue();
        // A value that is still an unresolved theme attribute reference is skipped, leaving the
        // drawable null.
        a.getValue(2, typedValue);
        if (typedValue.type != TypedValue.TYPE_ATTRIBUTE) {
            mTopHandleDrawable = a.getDrawable(2);
        }

        a.getValue(0, typedValue);
        if (typedValue.type != TypedValue.TYPE_ATTRIBUTE) {
            mBottomHandleDrawable = a.getDrawable(0);
        }

        // The cover color is read only when index 0 was not an attribute reference and index 1 is
        // set; otherwise mCoverColor stays 0.
        if (typedValue.type != TypedValue.TYPE_ATTRIBUTE && a.hasValue(1)) {
            mCoverColor = a.getColor(1, Color.WHITE);
            mCoverPaint = new Paint(mCoverColor);
            mCoverPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        }
        a.recycle();
    }

    private void updateDrawingRect() {
        if (mTopHandleDrawable != null) {
            // The top handle rectangle ends exactly at the band's top edge and takes the size of
            // the handle's bounds.
            mTopDrawingRect.set(0, mHandlePosition.top - mTopHandleDrawable.getBounds().height(),
                    mTopHandleDrawable.getBounds().width(), mHandlePosition.top);
        }
        if (mBottomHandleDrawable != null) {
            mBottomDrawingRect.set(mTopDrawingRect);
            // Same size as the top rectangle, moved down so its top lands on the band's bottom:
            // (top - h) + (band height + h) = band bottom.
            mBottomDrawingRect.offset(0, mHandlePosition.height() + mTopDrawingRect.height());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // 填充顶部
        canvas.clipRect(0, 0, getMeasuredWidth(), mTopDrawingRect.bottom);
        // ADD mode lightens the pixels above the band by the cover color.
        canvas.drawColor(mCoverColor, PorterDuff.Mode.ADD);
        canvas.restore();
        canvas.save();
        // 绘制顶部handle
        canvas.translate(0, mTopDrawingRect.top);
        Log.e(ManuelStitchView.class.getName(), "drawing handle in " + mTopDrawingRect.top);
        mTopHandleDrawable.setState(getDrawableState());
        mTopHandleDrawable.draw(canvas);
        canvas.restore();

        // 填充底部
        canvas.save();
        // Covers the area from the bottom handle's top down to the view's bottom.
        canvas.clipRect(0, mBottomDrawingRect.top, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawColor(mCoverColor, PorterDuff.Mode.ADD);
        canvas.restore();
        // 绘制底部handle
        canvas.save();
        canvas.translate(0, mBottomDrawingRect.top);
        mBottomHandleDrawable.setState(getDrawableState());
        mBottomHandleDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        Drawable background = getBackground();
        if (background instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
            if (bitmap != null) {
                // The width follows the bitmap's aspect ratio at the given height, e.g. height
                // 1000 with a 540x1920 bitmap gives 281.
                int fixedWidth = Math.round(height * ((float) bitmap.getWidth() / bitmap.getHeight()));
                setMeasuredDimension(fixedWidth, height);
            }
        }
        if (mTopHandleDrawable != null) {
            // Handles span the full measured width at their own intrinsic height;
            // updateDrawingRect reads these bounds.
            mTopHandleDrawable.setBounds(0, 0, getMeasuredWidth(), mTopHandleDrawable.getIntrinsicHeight());
        }
        if (mBottomHandleDrawable != null) {
            mBottomHandleDrawable.setBounds(0, 0, getMeasuredWidth(), mBottomHandleDrawable.getIntrinsicHeight());
        }
        // The band is rescaled from the original on every measure, so repeated measures don't
        // compound the scale.
        mScale = (float) getMeasuredWidth() / mOriginalPosition.width();
        mHandlePosition.set(mOriginalPosition);
        mHandlePosition.scale(mScale);
        if (mBottomHandleDrawable != null) {
            // If the bottom handle would not fit under the band, the band is shifted up; e.g.
            // height 1000, band bottom 950 and handle height 80 give a gap of 50, which is at most
            // 80, so the band moves by -30 and ends at 920.
            if (getMeasuredHeight() - mHandlePosition.bottom <= mBottomHandleDrawable.getIntrinsicHeight()) {
                mHandlePosition.offset(0, getMeasuredHeight() - mBottomHandleDrawable.getIntrinsicHeight() - mHandlePosition.bottom);
            }
        }
        updateDrawingRect();
    }

    public boolean isTouchingTopHandler(MotionEvent motionEvent) {
        return mTopDrawingRect.contains((int) motionEvent.getX(), (int) motionEvent.getY());
    }

    public boolean isTouchingBottomHandler(MotionEvent motionEvent) {
        return mBottomDrawingRect.contains((int) motionEvent.getX(), (int) motionEvent.getY());
    }

    public boolean isTouchingLinesArea(MotionEvent motionEvent) {
        return mHandlePosition.contains((int) motionEvent.getX(), (int) motionEvent.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 按下事件时判断：是否在顶部线，底部线，线条中间
        if (event.getAction() == MotionEvent.ACTION_DOWN &&
                (isTouchingTopHandler(event) || isTouchingBottomHandler(event) ||
                        isTouchingLinesArea(event))) {
            // 记录触摸的区域
            if (isTouchingTopHandler(event)) {
                // Where rectangles overlap, the top handle wins, then the bottom handle, then the
                // band.
                touchArea = TOUCH_TOP_LINES;
                // 记录按下时Handle位置，用于判断MOVE事件中是否越界
                mTempRect.set(mTopDrawingRect);
            } else if (isTouchingBottomHandler(event)) {
                touchArea = TOUCH_BOTTOM_LINES;
                // 记录按下时Handle位置，用于判断MOVE事件中是否越界
                mTempRect.set(mBottomDrawingRect);
            } else if (isTouchingLinesArea(event)) {
                touchArea = TOUCH_LINES_AREA;
            }
            setPressed(true);
            // Starting from the down event's Y makes dy zero for that event itself.
            mPreviewY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Up and cancel reset touchArea before the switch, so the final event moves nothing
            // and is passed to the superclass.
            invalidate();
            setPressed(false);
            touchOnHandler = false;
            mPreviewY = 0.0F;
            touchArea = TOUCH_OUT;
        }

        // Offset since the previous event, rounded to whole pixels.
        int dy = Math.round(event.getY() - mPreviewY);
        switch (touchArea) {
            case TOUCH_TOP_LINES:
                // This is a trial move that is kept only if the handle's bottom stays inside the
                // view and above the bottom handle; e.g. bottom 100 moved by 20 to 120, with the
                // bottom handle at 300, raises the band top by 20; otherwise the trial move is
                // undone.
                mTempRect.offset(0, dy);
                // 偏移后判断是否越界
                if (mTempRect.bottom > 0 && mTempRect.bottom < mBottomDrawingRect.top) {
                    mHandlePosition.top += dy;
                } else {
                    mTempRect.offset(0, -dy);
                }
                break;
            case TOUCH_BOTTOM_LINES:
                mTempRect.offset(0, dy);
                // The bottom handle's top must stay below the top handle's bottom and above the
                // view's bottom.
                if (mTempRect.top > mTopDrawingRect.bottom && mTempRect.top < getMeasuredHeight()) {
                    mHandlePosition.bottom += dy;
                } else {
                    mTempRect.offset(0, -dy);
                }
                break;
            case TOUCH_LINES_AREA:
                // 判断是否越界
                if (mBottomDrawingRect.top + dy < getMeasuredHeight() &&
                        mTopDrawingRect.bottom + dy > 0) {
                    // The whole band moves only while both handle lines stay inside the view, and
                    // its height is unchanged.
                    mHandlePosition.offset(0, dy);
                }
                break;
        }
        // Updated even for rejected moves, so a refused drag doesn't pile up and cause a jump
        // later.
        mPreviewY = event.getY();
        if (touchArea != TOUCH_OUT) {
            // Handle rectangles are recomputed from the changed band before redrawing, and the
            // event is consumed.
            updateDrawingRect();
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置未考虑缩放时的Handle区域
     *
     * @param rect 首次载入时为未缩放的预览框的位置矩形
     */
    public void setHandlePosition(Rect rect) {
        // The scaled position is only recomputed on the next measure; until then mHandlePosition
        // holds the unscaled values.
        mOriginalPosition.set(rect);
        mHandlePosition.set(rect);
        updateDrawingRect();
    }

    /**
     * 获取相对于View尺寸的Handle区域
     */
    public Rect getClipRect() {
        // Returns the live rectangle, so callers see later drags, and any change they make moves
        // the band.
        return mHandlePosition;
    }

    /**
     * 获取缩放前Top线的位置
     *
     * @return Y坐标位置
     */
    public int getTopHandlePosition() {
        // The top line divided by the scale, e.g. a line at 150 with scale 0.5 gives 300.
        return Math.round(mTopDrawingRect.bottom / mScale);
    }

    /**
     * 获取缩放前Bottom线位置
     *
     * @return bottom的Y坐标
     */
    public int getBottomHandlePosition() {
        // Converts the bottom line back to unscaled coordinates in the same way as the top line.
        return Math.round(mBottomDrawingRect.top / mScale);
    }
}
