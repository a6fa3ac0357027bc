/*
 * A drag-to-cut overlay that dims the part of a bound Cuttable's region above a horizontal cut
 * line and draws a line drawable and an arrow handle centred on that line. Touches reach it
 * through the parent group: pointInRegion first decides whether this picture takes the event, then
 * onTouchEvent hands it to a GestureDispatcher whose CutListener runs the drag. The listener's
 * onDown seeds the drag, its onScroll calls trackMotionScroll to move and clamp the cut and
 * redraw, and its onRelease notifies OnCutPositionChangedListener and returns to idle. Nothing is
 * drawn or hit until bind supplies a Cuttable, and drawing is skipped while
 * setPhotoAnimation(true) is in effect.
 */
package com.coloros.screenshot.ui.picture;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.log.AppLog;
import app.log.ShotUtils;
import app.talnoren.ui.PhotoAnimatable;
import com.coloros.screenshot.ui.view.GestureDispatcher;
import com.coloros.screenshot.ui.view.OperationListener;
import com.lanmenix.talnoren.R;

public class CutPicture extends Picture implements PhotoAnimatable {
    /**
     * In idle mode, pointInRegion accepts only touches near the line. In scroll mode it accepts
     * every touch, so a drag keeps going after the finger leaves the line.
     */
    private static final int TOUCH_MODE_IDLE = 0;
    private static final int TOUCH_MODE_SCROLL = 1;

    private final GestureDispatcher mDetector;
    private final Drawable mLineDrawable;
    private final Drawable mArrowDrawable;
    private final int mMaskColor;
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final float mTouchSlop;
    /**
     * Scratch rectangles rebuilt on every onDraw. Their contents only mean something inside a
     * single draw pass.
     */
    private final RectF mClipRect = new RectF((RectF) null);
    private final Rect mDrawRect = new Rect();

    private Cuttable mCuttable = null;

    private boolean mPhotoAnimation = false;

    /**
     * mCutPosition is the line's offset below region.top before scrolling, kept within [0, region
     * height / 2]. mMovePosition is the unclamped drag total: with a max of 500, dragging from 480
     * by +50 gives move 530 and cut 500, then -20 gives move 510 and the cut stays 500.
     */
    private float mCutPosition = 0.0f;
    private float mMovePosition = 0.0f;
    private int mTouchMode = TOUCH_MODE_IDLE;

    private OnCutPositionChangedListener mOnCutPositionChangedListener = null;

    public CutPicture (final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mDetector = new GestureDispatcher(context, new CutListener());
        mLineDrawable = context.getDrawable(R.drawable.line);
        mArrowDrawable = context.getDrawable(R.drawable.btn_arrow);
        mMaskColor = ShotUtils.getColorDefault(context, R.color.cut_mask_color);

        mMaskPaint.setColor(mMaskColor);

        final Resources res = context.getResources();
        mTouchSlop = res.getDimension(R.dimen.drag_touch_slop);
    }

    private void setTouchMode(int touchMode) {
        AppLog.logInfo(AppLog.LogCategory.VIEW, TAG, "setTouchMode : " + touchMode);
        mTouchMode = touchMode;
    }

    /**
     * Adds the delta to the unclamped drag total and derives the clamped cut from it. With no
     * bound Cuttable, neither value changes.
     */
    private void trackMotionScroll(float deltaY) {
        if (mCuttable == null) {
            return;
        }

        float newMovePosition = mMovePosition + deltaY;
        mMovePosition = newMovePosition;

        // A region 1000 high gives a limit of 500, so the cut can cover at most the upper half.
        final float maxPosition = mCuttable.getRegion().height() / 2;

        if (newMovePosition < 0) {
            mCutPosition = 0f;
        } else if (newMovePosition > maxPosition) {
            mCutPosition = maxPosition;
        } else {
            mCutPosition = newMovePosition;
        }

        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (mPhotoAnimation) {
            //when animation, no drawing
            return;
        }
        if (!isVisible()) {
            return;
        }

        if (mCuttable == null) {
            return;
        }

        // The mask spans from the scrolled region top down to the cut. mDrawRect keeps a rounded
        // copy for drawing and for placing the line below.
        final float scrollY = mCuttable.getScrollY();
        final RectF region = mCuttable.getRegion();

        mClipRect.set(0, 0, region.width(), mCutPosition);
        mClipRect.offset(region.left, region.top + scrollY);
        mClipRect.round(mDrawRect);

        // Each save/restoreToCount pair keeps one element's clip from limiting the next element.
        int save = canvas.getSaveCount();
        canvas.save();

        // Pinning the clip's top to region.top hides any part of the mask scrolled above the
        // region. For example, top 100, scrollY -40 and cut 200 give a mask of 60..260 but only
        // 100..260 is painted.
        mClipRect.top = region.top;

        canvas.clipRect(mClipRect);
        canvas.drawRect(mDrawRect, mMaskPaint);
        canvas.restoreToCount(save);

        save = canvas.getSaveCount();
        canvas.save();

        // The line matches the mask's width, is centred on the canvas, and starts at the mask's
        // bottom edge, i.e. the on-screen cut.
        final int width = mDrawRect.width();
        final int height = mLineDrawable.getIntrinsicHeight();

        final int lineLeft = (canvas.getWidth() - width) / 2;
        final int lineTop = mDrawRect.bottom;

        mDrawRect.set(0, 0, width, height);
        mDrawRect.offset(lineLeft, lineTop);

        // The clip is grown by the line's height so the line below the cut shows. The bottom is
        // then put back so the arrow's clip starts from the mask's bounds again.
        mClipRect.bottom = mClipRect.bottom + height;

        canvas.clipRect(mClipRect);

        mClipRect.bottom = mClipRect.bottom - height;

        mLineDrawable.setBounds(mDrawRect);
        mLineDrawable.draw(canvas);

        canvas.restoreToCount(save);

        save = canvas.getSaveCount();
        canvas.save();

        final int drawableWidth = mArrowDrawable.getIntrinsicWidth();
        final int drawableHeight = mArrowDrawable.getIntrinsicHeight();

        final int drawableHalfHeight = drawableHeight / 2;

        final int drawableLeft = (canvas.getWidth() - drawableWidth) / 2;

        mDrawRect.set(0, 0, drawableWidth, drawableHeight);
        mDrawRect.offset(drawableLeft, lineTop - drawableHalfHeight);

        // A negative inset grows the clip by half the arrow height on both sides; a 48-high arrow
        // adds 24 above and below. The arrow, centred on the cut, stays visible but is still
        // trimmed at the top by region.top.
        mClipRect.inset(0.0f, -drawableHalfHeight);

        canvas.clipRect(mClipRect);

        mArrowDrawable.setBounds(mDrawRect);
        mArrowDrawable.draw(canvas);

        canvas.restoreToCount(save);
    }

    @Override
    protected boolean onTouchEvent(MotionEvent e) {
        // The event is consumed only when visible and the dispatcher reports it handled. Otherwise
        // the base class's onTouchEvent, which returns false, decides.
        if (isVisible() && mDetector.onTouchEvent(e)) {
            return true;
        }

        return super.onTouchEvent(e);
    }

    @Override
    protected boolean pointInRegion(MotionEvent e) {
        if (!isVisible()) {
            return false;
        }

        // Only y is tested and x is ignored. With top 100, cut 200, scrollY 0 and slop 30, touches
        // with y from 270 to 330 are accepted.
        if (!isScrollTouchMode()) {
            if (mCuttable == null) {
                return false;
            }

            final RectF mRegion = mCuttable.getRegion();
            final float scrollY = mCuttable.getScrollY();

            final float pointY = mRegion.top + mCutPosition + scrollY;

            // A line scrolled above the region's top cannot be grabbed.
            if (pointY < mRegion.top) {
                return false;
            }

            final float y = e.getY();

            if(y < (pointY - mTouchSlop)) {
                return false;
            }

            if(y > (pointY + mTouchSlop)) {
                return false;
            }
        }

        return true;
    }

    private boolean isScrollTouchMode() {
        return (TOUCH_MODE_SCROLL == mTouchMode);
    }

    private class CutListener extends OperationListener {
        @Override
        public boolean onDown(MotionEvent e) {
            attemptClaimDrag();
            mMovePosition = mCutPosition;
            setTouchMode(TOUCH_MODE_SCROLL);

            return true;
        }

        @Override
        public boolean onRelease(MotionEvent e) {
            // The listener fires once per drag, at release, not on every move. It can read the
            // final value through getCutPosition.
            if (isScrollTouchMode()) {
                AppLog.logInfo(AppLog.LogCategory.VIEW, TAG, "onRelease : mCutPosition=" + mCutPosition);

                if (mOnCutPositionChangedListener != null) {
                    mOnCutPositionChangedListener.onCutPositionChanged();
                }
                setTouchMode(TOUCH_MODE_IDLE);
                return true;
            }

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The negated distance is added to the drag total. A scroll outside scroll mode is
            // left unhandled.
            if (isScrollTouchMode()) {
                attemptClaimDrag();
                trackMotionScroll(-distanceY);
                return true;
            }

            return false;
        }
    }

    /**
     * Until a Cuttable is bound, onDraw draws nothing, scrolling does nothing and idle hit tests
     * fail.
     */
    public void bind(Cuttable cuttable ) {
        mCuttable = cuttable;
    }

    @Override
    public String getClassName() {
        return "CutPicture";
    }

    /**
     * The PhotoAnimatable getters report 0 and the setters ignore their values. Only
     * setPhotoAnimation has an effect.
     */
    @Override
    public float getPhotoBgAlpha() {
        return 0;
    }

    @Override
    public float getPhotoFgAlpha() {
        return 0;
    }

    @Override
    public float getPhotoScale() {
        return 0;
    }

    @Override
    public float getPhotoTop() {
        return 0;
    }

    @Override
    public float getPhotoTranslationY() {
        return 0;
    }

    /**
     * While true, onDraw returns before drawing the mask, line or arrow.
     */
    @Override
    public void setPhotoAnimation(boolean animation) {
            mPhotoAnimation = animation;
    }

    @Override
    public void setPhotoBgAlpha(float alpha) {
    }

    @Override
    public void setPhotoFgAlpha(float alpha) {
    }

    @Override
    public void setPhotoScale(float scale) {
    }

    @Override
    public void setPhotoTranslationY(float translationY) {
    }

    /**
     * Returned in region units with the scroll offset not applied.
     */
    public float getCutPosition() {
        return mCutPosition;
    }

    public void setOnCutPositionChangedListener(OnCutPositionChangedListener listener) {
        mOnCutPositionChangedListener = listener;
    }

    public interface OnCutPositionChangedListener {
        void onCutPositionChanged();
	}
}
