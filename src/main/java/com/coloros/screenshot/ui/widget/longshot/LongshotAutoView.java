/*
 * Shows a long screenshot as a scaled, scrollable preview and lets the user drag a cut line to
 * choose where the kept part begins. onMeasure derives the preview scale (view width over screen
 * width) and the canvas matrix, updatePreview installs the ImageDrawable, and onDraw clips, then
 * paints the preview, a shade bitmap, a mask above the cut line and the line itself. Touches pass
 * through MotionHandlerManager either to the cut-line handler, which moves mCutPosition, or to the
 * preview handler, which moves mOffsetY by drags, flings, spring-back and a frame-driven auto
 * scroll. The getters turn these two shared values into sizes for callers.
 */
package com.coloros.screenshot.ui.widget.longshot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import app.callback.CutPositionListener;
import app.log.AppLog;
import app.log.Logger2;
import app.log.ShotUtils;
import app.talnoren.BitmapUtils2;
import app.talnoren.DisplayUtils;
import app.talnoren.LineOverlay;
import app.thread.MainThreads;
import com.coloros.screenshot.common.anim.AnimController;
import com.coloros.screenshot.common.anim.AnimStage;
import com.coloros.screenshot.ui.drawable.ImageDrawable;
import com.coloros.screenshot.ui.view.GestureDispatcher;
import com.coloros.screenshot.ui.view.OperationListener;
import com.lanmenix.talnoren.R;
import listener.MeasureListener;
import screenshot.longshot.LongshotScaler;

/**
 * Implements ShadeImageUpdater so that the bitmap drawn in the shade area, below the first
 * screen's height, can be swapped in through onUpdateShadeImage.
 */
public class LongshotAutoView extends View implements LongshotAutoShade.ShadeImageUpdater {
    private static final String TAG =
            "[TalnoRen]" + AppLog.padTag("LongshotAutoView");
    private final Paint mMaskPaint;
    private final Context mContext;
    private final Matrix mScaleMatrix = new Matrix();
    /**
     * Tolerance in view pixels used by isAtTop and isAtBottom so that rounding near an edge still
     * counts as being at it; the constructor keeps it at least 1.
     */
    private final float mScaleDeviation;
    private final MotionHandlerManager mMotionHandlerManager;
    /**
     * Height of a band reserved above the drawing area. Every drawing step is shifted down by it,
     * and the cut line's touch band reaches this far on each side of the line.
     */
    private final int mLineTouchWidth;
    private final LineOverlay mEVFLineRender;
    /**
     * Area below one screen's height of preview, in view coordinates, where the shade bitmap is
     * stretched; set by updateShadeRect.
     */
    private final RectF mShadeRect = new RectF();
    private ScrollListener mOnScrollListener;
    private MeasureListener mMeasureListener;
    private long mSpringDelay = 0L; // 篇头篇尾回弹动画的延时时间
    /**
     * The size fields start at -1 to mean "not measured or not configured yet"; isPreviewInvalid
     * skips drawing while any of them is still negative.
     */
    private int mDrawRectHeight = -1;
    private int mDrawRectWidth = -1;
    private int mScreenHeight = -1;
    private int mScreenWidth = -1;
    /**
     * Preview image height in screen-pixel units, descaled from the drawable's intrinsic height.
     */
    private int mPreviewHeight = -1;
    private int mDrawableHeight = -1;
    /**
     * Height of the drawing area expressed in drawable units, so the drawable knows how much of
     * itself fits in one view.
     */
    private int mDrawPreviewHeight = -1;
    private int mPreviewWidth = -1;
    private int mDrawableWidth = -1;
    /**
     * Not reassigned in this class, so it stays 0; together with mPreviewBottomY it bounds the
     * scroll position in view pixels.
     */
    private int mPreviewTopY = 0;
    /**
     * Scroll bound in view pixels, (screenHeight - previewHeight) * previewScale. For screen 2400,
     * preview 8400 and scale 0.5 it is -3000; it is negative whenever the preview is taller than
     * the screen.
     */
    private int mPreviewBottomY = 0;
    /**
     * Extra overscroll in view pixels allowed past the edges before a drag or fling is clamped;
     * trackMotionScroll treats both as 0 while spring is disabled.
     */
    private int mSpringTop = 0;
    private int mSpringBottom = 0;
    /**
     * View width over screen width; multiplying a screen-pixel length by it gives view pixels.
     */
    private float mPreviewScale = 1.0f;
    private float mDrawScale = 1.0f;
    /**
     * mLineTouchWidth converted into drawable units, handed to the drawable so its content lines
     * up with the band reserved at the top.
     */
    private float mDrawableCanvasOffset = 0.0f;
    private boolean mSpringEnabled = true;
    /**
     * Last value asked for through setSpringEnabled; AutoMode.stop restores mSpringEnabled from
     * it, since auto scrolling forces spring off while it runs.
     */
    private boolean mTempSpringEnabled = mSpringEnabled;
    private CutPositionListener mCutPositionChangedListener;
    private boolean mIsLandscape = false;
    private AutoScroller mAutoScroller;
    /**
     * Vertical shift of the preview in screen pixels. 0 shows the image top and more negative
     * values show lower parts; updatePreviewDrawableConfig keeps it at or above screenHeight -
     * previewHeight.
     */
    private volatile int mOffsetY = 0;
    /**
     * Cut line position in view pixels relative to the shifted image, so the line's y in the
     * drawing area is mOffsetY * mPreviewScale + mCutPosition.
     */
    private volatile float mCutPosition = 0;
    private volatile boolean mHasScrolled = false;
    private volatile boolean mMeasured = false;
    private volatile ImageDrawable mPreviewDrawable = null;
    private Bitmap mShadeImage = null;

    public LongshotAutoView(Context context) {
        this(context, null);
    }

    public LongshotAutoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongshotAutoView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Reads dimensions and colours, builds the line overlay and mask paint, and creates the touch
     * handlers; orientation is read once here and not refreshed later.
     */
    public LongshotAutoView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        Resources res = mContext.getResources();
        final int auto_frame_line_draw_width =
                res.getDimensionPixelSize(R.dimen.auto_frame_line_draw_width);
        mLineTouchWidth = res.getDimensionPixelSize(R.dimen.area_frame_line_touch_width);
        mEVFLineRender = new LineOverlay(mLineTouchWidth, auto_frame_line_draw_width,
                mContext.getColor(R.color.area_frame_line_color),
                mContext.getColor(R.color.area_frame_line_stroke_color), 0);
        mEVFLineRender.setLinesVisible(37, true);
        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mMaskPaint.setColor(ShotUtils.getColorDefault(mContext, R.color.cut_mask_color));
        mMotionHandlerManager = new MotionHandlerManager(mContext);
        // Floors the deviation at 1 so the edge checks keep some tolerance even if the dimension
        // resolves to less.
        mScaleDeviation = Math.max(1.0f,
                context.getResources().getDimension(R.dimen.preview_scale_deviation));
        mIsLandscape =
                context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE;
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Draws the cut line overlay across the full width, from the line's y down to the bottom of
     * the drawing area.
     */
    private void drawEVF(Canvas canvas) {
        canvas.save();
        // Shifts below the reserved touch band so that y = 0 is the top of the drawing area,
        // matching the clip set in setDrawRange.
        canvas.translate(0, mLineTouchWidth);
        float startY = mOffsetY * mPreviewScale + mCutPosition;
        // Skips the overlay when even its lower edge would be above the drawing area, for example
        // when the image has scrolled the line out of view.
        if (startY + mEVFLineRender.getLineHeight() > 0) {
            RectF rectF = new RectF(0, startY, mDrawRectWidth, mDrawRectHeight);
            mEVFLineRender.updateLayout(rectF);
            mEVFLineRender.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Darkens everything above the cut line, the part that is excluded from the clipped result.
     */
    private void drawMask(Canvas canvas) {
        canvas.save();
        canvas.translate(0, mLineTouchWidth);
        int startY = Math.round(mOffsetY * mPreviewScale + mCutPosition);
        // Nothing is masked when the line sits at or above the top of the drawing area.
        if (startY > 0) {
            canvas.drawRect(new Rect(0, 0, mDrawRectWidth, startY), mMaskPaint);
        }
        canvas.restore();
    }

    /**
     * Draws the preview drawable in its own layer, scaled by mScaleMatrix, and restores the canvas
     * so the later steps use unscaled view coordinates.
     */
    private void drawPreview(Canvas canvas) {
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
        if (!mScaleMatrix.isIdentity()) {
            // Canvas.setMatrix replaces the whole matrix while the clip set earlier in onDraw
            // stays in force.
            canvas.setMatrix(mScaleMatrix);
        } else {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "drawPreview : scaleMatrix is identity");
        }
        // 设置提供对Drawable而言有意义的尺寸
        mPreviewDrawable.setBounds(0, 0, mDrawableWidth, mDrawableHeight);
        // 无缩放预览图高度
        mPreviewDrawable.setNoScalePreviewHeight(mDrawPreviewHeight);
        mPreviewDrawable.setAlpha(255);
        // The canvas offset and the scroll offset are both handed to the drawable, which is
        // responsible for placing its content.
        mPreviewDrawable.setCanvasOffset(mDrawableCanvasOffset);
        mPreviewDrawable.setOffsetY(getPreviewDrawableOffsetY());
        mPreviewDrawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Stretches the whole shade bitmap into mShadeRect; nothing is drawn until a usable bitmap has
     * arrived through onUpdateShadeImage.
     */
    private void drawShade(Canvas canvas) {
        if (BitmapUtils2.isUsable(mShadeImage)) {
            int imgWidth = mShadeImage.getWidth();
            int imgHeight = mShadeImage.getHeight();
            Rect src = new Rect(0, 0, imgWidth, imgHeight);
            canvas.save();
            canvas.drawBitmap(mShadeImage, src, mShadeRect, null);
            canvas.restore();
        }
    }

    /**
     * Converts mOffsetY with LongshotScaler.getScaledLength for the drawable; it is also
     * registered as the drawable's offset callback in updatePreviewDrawableConfig.
     */
    private int getPreviewDrawableOffsetY() {
        int descaledOffsetY = mOffsetY;
        descaledOffsetY =
                Math.round(LongshotScaler.getInstance().getScaledLength("LongshotAutoPreview",
                        "mOffsetY", descaledOffsetY));
        return descaledOffsetY;
    }

    /**
     * Single place where mOffsetY is written; the invalidate it requests triggers the next onDraw,
     * which in turn advances auto scrolling.
     */
    private void onUpdateOffsetY(int newOffsetY) {
        mOffsetY = newOffsetY;
        AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG,
                "onUpdateOffsetY : " + newOffsetY);
        invalidate();
    }

    /**
     * Clips drawing to the area below the touch band, ending at whichever comes first: the view
     * bottom or the bottom of the shifted image.
     */
    private void setDrawRange(Canvas canvas) {
        float left = 0, top, right, bottom;
        top = mLineTouchWidth;
        right = mDrawRectWidth;
        // With touch width 40, draw height 1200, scale 0.5 and a 2000-pixel preview at offset 0,
        // the image ends at 1000 + 40 = 1040, so the clip stops there rather than at 1240.
        bottom = Math.min(mDrawRectHeight + mLineTouchWidth,
                (mOffsetY + mPreviewHeight) * mPreviewScale + mLineTouchWidth);
        AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG, "setDrawRange : "
                + "left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom);
        canvas.clipRect(left, top, right, bottom);
    }

    /**
     * Runs only after a measure pass and with a valid drawable. It reads the drawable's size,
     * derives the preview size and bottom bound, schedules auto scroll and clamps the current
     * offset.
     */
    private void updatePreviewDrawableConfig() {
        if (mMeasured && mPreviewDrawable != null && !mPreviewDrawable.isImageInvalid()) {
            mPreviewDrawable.setOnGetOffsetListener(this::getPreviewDrawableOffsetY);
            // Taken before mPreviewHeight is overwritten, so auto mode is scheduled only when the
            // new preview is taller than both the previous preview and one screen.
            int oriHeight = Math.max(mPreviewHeight, mScreenHeight);
            mDrawableHeight = mPreviewDrawable.getIntrinsicHeight();
            mDrawableWidth = mPreviewDrawable.getIntrinsicWidth();
            mPreviewHeight =
                    LongshotScaler.getInstance()
                            .getDescaledLength("LongshotAutoView", "mPreviewHeight", mDrawableHeight);
            mPreviewWidth =
                    LongshotScaler.getInstance()
                            .getDescaledLength("LongshotAutoView", "mPreviewWidth", mDrawableWidth);
            // Uses the new preview height, so it must come after the descale above.
            mPreviewBottomY = Math.round((mScreenHeight - mPreviewHeight) * mPreviewScale);
            AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "updatePreviewDrawableConfig : "
                    + "DrawableWidth=" + mDrawableWidth + ", DrawableHeight=" + mDrawableHeight
                    + ", PreviewWidth=" + mPreviewWidth + ", PreviewHeight" + mPreviewHeight
                    + ", PreviewBottomY=" + mPreviewBottomY);
            // Long Press Auto Scroll
            mMotionHandlerManager
                    .scheduleAutoMode(oriHeight,
                    mPreviewHeight);
            // keep the offset within the bottom of the preview
            if (mOffsetY < mScreenHeight - mPreviewHeight) {
                AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "updatePreviewDrawableConfig :"
                        + " correct offset=" + (mScreenHeight - mPreviewHeight));
                // For example, with screen 2400 and a preview that shrinks to 5000, the lower
                // bound is -2600, so an offset of -3000 is pulled up to -2600.
                onUpdateOffsetY(mScreenHeight - mPreviewHeight);
            }
        }
    }

    /**
     * Ignores null, invalid or identical drawables. The old drawable is detached from this view
     * and unscheduled before the new one takes its place and is configured.
     */
    private void updatePreviewInner(ImageDrawable new_drawable) {
        if (new_drawable != null && !new_drawable.isImageInvalid()
                && new_drawable != mPreviewDrawable) {
            if (mPreviewDrawable != null) {
                mPreviewDrawable.setCallback(null);
                unscheduleDrawable(mPreviewDrawable);
                // Recycles the old drawable only when it is not equal to the new one, so shared
                // image content is not freed while still in use.
                if (!mPreviewDrawable.equals(new_drawable)) {
                    mPreviewDrawable.recycle();
                }
            }
            mPreviewDrawable = new_drawable;
            mPreviewDrawable.setCallback(this);
            updatePreviewDrawableConfig();
        }
    }

    /**
     * Places the shade from one screen's height of preview down to the bottom of the drawing area.
     * With screen 2400, scale 0.5, touch 40 and draw height 1500, it spans 1240 to 1540, and it is
     * empty when the drawing area is exactly one screen tall.
     */
    private void updateShadeRect() {
        if (mDrawRectWidth > 0 && mScreenWidth > 0) {
            float left = 0;
            float right = mDrawRectWidth;
            float top = mScreenHeight * mPreviewScale + mLineTouchWidth;
            float bottom = mDrawRectHeight + mLineTouchWidth;
            mShadeRect.set(left, top, right, bottom);
            AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG,
                    "updateShadeRect : ShadeRect=" + mShadeRect);
        }
    }

    /**
     * Screen height minus the cut position in screen pixels minus the offset. With screen 2400,
     * cut 100, scale 0.5 and offset -3000 this gives 2400 - 200 + 3000 = 5200 before
     * LongshotScaler scaling.
     */
    public int getClippedLongshotHeight() {
        int height = mScreenHeight - Math.round(mCutPosition / mPreviewScale) - mOffsetY;
        height = LongshotScaler.getInstance().getScaledLength("LongshotAutoView", "getClippedLongshotHeight", height);
        AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG, "getClippedLongshotHeight : " + height);
        return height;
    }

    public int getClippedLongshotWidth() {
        int width = mScreenWidth;
        width = LongshotScaler.getInstance().getScaledLength("LongshotAutoView", "getClippedLongshotWidth", width);
        AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG, "getClippedLongshotWidth : " + width);
        return width;
    }

    /**
     * Converts the view-pixel cut position with the longshot scale factor for callers.
     */
    public float getCutPosition() {
        float position = mCutPosition * LongshotScaler.getInstance().getLongshotScale();
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "getCutPosition : " + position);
        return position;
    }

    public int getImageHeight() {
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "getImageHeight : " + mDrawableHeight);
        return mDrawableHeight;
    }

    public MeasureListener getMeasureListener() {
        return mMeasureListener;
    }

    public int getOffsetY() {
        AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG, "getOffsetY : " + mOffsetY);
        return mOffsetY;
    }

    /**
     * Rounded height of the shade area; it is 0 until updateShadeRect has run with a measured
     * width.
     */
    public int getShadeHeight() {
        int height = Math.round(mShadeRect.height());
        AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG, "getShadeHeight : " + height);
        return height;
    }

    /**
     * Visible span from the image's shifted top to one screen's height, in view pixels: with
     * screen 2400, offset -3000 and scale 0.5 it is 2700 before scaling.
     */
    public int getTrimHeight() {
        int height =
                Math.round((mScreenHeight - mOffsetY) * mPreviewScale);
        height =
                LongshotScaler.getInstance().getScaledLength("LongshotAutoView", "getTrimHeight",
                        height);
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "getTrimHeight : " + height);
        return height;
    }

    public float getTrimScale() {
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "getTrimScale : " + mPreviewScale);
        return mPreviewScale;
    }

    public boolean hasScrolled() {
        return mHasScrolled;
    }

    /**
     * With scale 0.5, deviation 1 and bottom bound -3000, an offset of -5998 gives round(-2999 -
     * 1) = -3000, which counts as the bottom even though it is 2 screen pixels short.
     */
    public boolean isAtBottom() {
        int current = Math.round(mPreviewScale * mOffsetY - mScaleDeviation);
        boolean atEnd = current <= mPreviewBottomY;
        AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG, "isAtBottom : PreviewScale=" + mPreviewScale
                + ", OffsetY=" + mOffsetY + ", ScaleDeviation=" + mScaleDeviation
                + ", PreviewBottomY=" + mPreviewBottomY + ", current=" + current);
        AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG, "isAtBottom : return " + atEnd);
        return atEnd;
    }

    /**
     * Mirror of isAtBottom against the top bound 0: with scale 0.5 and deviation 1, offset -2
     * gives round(-1 + 1) = 0 and counts as the top.
     */
    public boolean isAtTop() {
        int current = Math.round(mPreviewScale * mOffsetY + mScaleDeviation);
        boolean atStart = current >= mPreviewTopY;
        AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG, "isAtTop : PreviewScale=" + mPreviewScale
                + ", OffsetY=" + mOffsetY + ", ScaleDeviation=" + mScaleDeviation + ", PreviewTopY="
                + mPreviewTopY);
        AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG, "isAtTop : return " + atStart);
        return atStart;
    }

    /**
     * Guards onDraw: drawing needs a usable drawable and every size derived in onMeasure and
     * updatePreviewDrawableConfig.
     */
    private boolean isPreviewInvalid() {
        return mPreviewDrawable == null || mPreviewDrawable.isImageInvalid()
                || mDrawRectHeight < 0 || mDrawRectWidth < 0 || mScreenHeight < 0 || mScreenWidth < 0
                || mPreviewScale < 0 || mPreviewHeight < 0 || mPreviewWidth < 0;
    }

    /**
     * Lets callers end auto scrolling from outside, which also restores the cached spring setting.
     */
    public void notifyEndAutoMode() {
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "notifyEndAutoMode");
        mMotionHandlerManager.stopAutoMode();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setBackground(null);
    }

    /**
     * Frees the preview drawable and shade bitmap when the view leaves the window; a later draw
     * would need a new drawable through updatePreview.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPreviewDrawable != null) {
            mPreviewDrawable.setCallback(null);
            mPreviewDrawable.recycle();
        }
        mShadeImage = BitmapUtils2.recycleBitmap(mShadeImage);
    }

    /**
     * Paints back to front: preview, shade, mask, cut line. The clip from setDrawRange stays in
     * force for all four steps.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isPreviewInvalid()) {
            return;
        }
        setDrawRange(canvas);
        drawPreview(canvas);
        drawShade(canvas);
        drawMask(canvas);
        drawEVF(canvas);
        // advance auto scrolling once per drawn frame
        if (mAutoScroller != null && !mAutoScroller.isStopped()) {
            // Each drawn frame scrolls one auto step; the step's offset change invalidates again,
            // so scrolling continues frame by frame until the offset stops changing or auto mode
            // is stopped.
            mAutoScroller.next();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "onLayout : " + "changed=" + changed
                + ", left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom);
    }

    /**
     * Derives every size and scale from the measured view and the screen metrics, then
     * reconfigures the drawable and shade area and notifies the measure listener.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reserves the touch band at the top, so a 1540-pixel view with a 40-pixel band leaves
        // 1500 for drawing.
        mDrawRectHeight = getMeasuredHeight() - mLineTouchWidth;
        mDrawRectWidth = getMeasuredWidth();
        DisplayUtils dUtil = DisplayUtils.getInstance();
        DisplayMetrics dm = dUtil.getScreenMetrics(getContext());
        mScreenHeight = dm.heightPixels;
        mScreenWidth = dm.widthPixels;
        // A 540-wide view on a 1080-wide screen gives 0.5; the matrix then scales by 0.5 times the
        // inverse longshot scale.
        mPreviewScale = Integer.valueOf(mDrawRectWidth).floatValue()
                / Integer.valueOf(mScreenWidth).floatValue();
        mDrawScale = 1.0f / LongshotScaler.getInstance().getLongshotScale();
        mScaleMatrix.setScale(mPreviewScale * mDrawScale, mPreviewScale * mDrawScale);
        // With scale 0.5 and a longshot scale of 1, a 1500-pixel drawing area holds 3000 drawable
        // pixels, and the 40-pixel touch band becomes a canvas offset of 80.
        mDrawPreviewHeight = Math.round(mDrawRectHeight / (mPreviewScale * mDrawScale));
        mDrawableCanvasOffset = mLineTouchWidth / (mPreviewScale * mDrawScale);

        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG,
                "onMeasure : DrawRectHeight=" + mDrawRectHeight + ", DrawRectWidth=" + mDrawRectWidth
                + ", ScreenHeight=" + mScreenHeight + ", ScreenWidth=" + mScreenWidth
                + ", PreviewScale=" + mPreviewScale + ", ScaleMatrix=" + mScaleMatrix
                + ", DrawPreviewHeight=" + mDrawPreviewHeight + ", DrawableCanvasOffset="
                + mDrawableCanvasOffset);
        // Set before the drawable is configured, which it allows. A listener that adds itself
        // later through setOnMeasureListener is called back at once.
        mMeasured = true;
        updatePreviewDrawableConfig();
        updateShadeRect();

        if (mMeasureListener != null) {
            mMeasureListener.onMeasured();
        }
    }

    /**
     * Takes the new bitmap only when it differs from the current one and is usable, recycling the
     * old one first; the view is not invalidated here.
     */
    @Override
    public void onUpdateShadeImage(Bitmap shadeImage) {
        if (mShadeImage != shadeImage && BitmapUtils2.isUsable(shadeImage)) {
            BitmapUtils2.recycleBitmap(mShadeImage);
            mShadeImage = shadeImage;
            AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG,
                    "onUpdateShadeImage : " + mShadeImage);
        }
    }

    /**
     * The motion handlers get the event first; the base View handling runs only when none of them
     * consumed it.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        return mMotionHandlerManager.dispatchTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Clearing the flag makes updatePreviewDrawableConfig and setOnMeasureListener wait for the
     * next onMeasure.
     */
    @Override
    public void requestLayout() {
        mMeasured = false;
        super.requestLayout();
    }

    /**
     * Safe to call from any thread: invalidates directly on the main thread and posts otherwise.
     */
    public void requestInvalidate() {
        MainThreads.runOnMainOrElse(this::invalidate, this::postInvalidate);
    }

    public void resetScrolled() {
        mHasScrolled = false;
    }

    public void setCutPositionChangedListener(
            CutPositionListener cutPositionChangedListener) {
        mCutPositionChangedListener = cutPositionChangedListener;
    }

    public void setOnMeasureListener(MeasureListener listener) {
        mMeasureListener = listener;
        if (mMeasured && mMeasureListener != null) {
            mMeasureListener.onMeasured();
        }
    }

    public void setOnScrollListener(ScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setSpringBottom(int position) {
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG,
                "setSpringBottom : " + position);
        this.mSpringBottom = position;
    }

    /**
     * Delay before the spring-back runs after a release or the end of a fling; 0 or less runs it
     * at once.
     */
    public void setSpringDelay(long delay) {
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG,
                "setSpringDelay : " + delay);
        this.mSpringDelay = delay;
    }

    /**
     * While auto scrolling runs, spring stays off and only the requested value is cached, to be
     * applied when AutoMode.stop runs.
     */
    public void setSpringEnabled(boolean enabled) {
        if (!mMotionHandlerManager.isAutoModeRunning()) {
            AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG,
                    "setSpringEnabled : set as " + enabled);
            mSpringEnabled = enabled;
        } else {
            // hold next valid set up
            AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG,
                    "setSpringEnabled : cache during auto mode running. temp=" + enabled);
            mSpringEnabled = false;
        }
        mTempSpringEnabled = enabled;
    }

    public void setSpringTop(int position) {
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG,
                "setSpringTop : " + position);
        this.mSpringTop = position;
    }

    /**
     * Swaps in the new drawable if it is usable and different, then redraws from whatever thread
     * the call came on.
     */
    public void updatePreview(ImageDrawable new_drawable) {
        updatePreviewInner(new_drawable);
        requestInvalidate();
    }

    /**
     * Receives scroll progress from the preview handler and start and end events from both
     * handlers; it is set through setOnScrollListener.
     */
    interface ScrollListener {
        void onAutoModeStopped(boolean changed);

        void onIdle(boolean changed);

        void onReachBottom(boolean changed);

        void onReachTop(boolean changed);

        void onScrollEnd();

        void onScrollStart();

        void onScrolling();
    }

    /**
     * Stepper advanced once per drawn frame from onDraw.
     */
    private interface AutoScroller {
        boolean isStopped();

        void next();
    }

    /**
     * Base for the touch handlers: each wraps a GestureDispatcher that calls back into the
     * subclass's gesture methods, and the manager asks shouldHandleTouchEvent before forwarding
     * events to it.
     */
    private abstract static class MotionHandler extends OperationListener {
        protected final MotionHandlerManager mManager;
        private final GestureDispatcher mMotionDetector;

        /* package */ MotionHandler(Context context, MotionHandlerManager manager) {
            mMotionDetector = new GestureDispatcher(context, this);
            this.mManager = manager;
        }

        /* package */ static boolean isMotionInArea(MotionEvent event, float left, float top,
                float right, float bottom) {
            // The bounds are exclusive, so a touch exactly on an edge is outside the area; a null
            // event is never inside.
            if (event == null) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            return x > left && x < right && y > top && y < bottom;
        }

        /* package */ static boolean isMotionInArea(MotionEvent event, RectF area) {
            // A null area matches nothing.
            if (area != null) {
                return isMotionInArea(event, area.left, area.top, area.right, area.bottom);
            }
            return false;
        }

        /* package */ abstract String getHandlerName();

        /* package */ final boolean onHandleTouchEvent(MotionEvent event) {
            return mMotionDetector.onTouchEvent(event);
        }

        /* package */ abstract boolean shouldHandleTouchEvent(MotionEvent event);
    }

    /**
     * Routes touches between the cut-line and preview handlers and owns the auto-mode lifecycle. A
     * handler in the middle of a gesture registers itself as current so that it keeps receiving
     * events even outside its area.
     */
    private class MotionHandlerManager {
        private final MotionHandler evfHandler;
        private final PreviewMotionHandler previewHandler;
        /**
         * Handler that registered itself mid-gesture; it is read and written under this manager's
         * lock.
         */
        private volatile MotionHandler currentHandler;

        /* package */ MotionHandlerManager(Context context) {
            previewHandler = new PreviewMotionHandler(context, this);
            evfHandler = new EVFMotionHandler(context, this);
        }

        /**
         * Does nothing once auto mode has been stopped, so a scheduled start that fires after an
         * earlier stop is dropped.
         */
        private void startAutoMode() {
            if (previewHandler.mAutoMode.isStopped()) {
                return;
            }
            AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG,
                    "MotionHandlerManager : start auto mode");
            previewHandler.mAutoMode.start();
        }

        /* package */ boolean dispatchTouchEvent(MotionEvent event) {
            // Tries the registered handler first, then the cut-line handler if the touch is on its
            // band, then the preview handler if the touch is inside the preview area.
            boolean handled = false;
            synchronized (this) {
                if (currentHandler != null) {
                    AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG,
                            "MotionHandlerManager : dispatch event to "
                                    + currentHandler.getHandlerName()
                                    + ", event=" + event);
                    handled = currentHandler.onHandleTouchEvent(event);
                }
            }
            // The cut-line handler is asked before the preview handler because its band overlaps
            // the preview area.
            if (!handled && evfHandler.shouldHandleTouchEvent(event)) {
                AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG,
                        "MotionHandlerManager : dispatch event to "
                                + evfHandler.getHandlerName()
                                + ", event=" + event);
                handled = evfHandler.onHandleTouchEvent(event);
            }
            if (!handled && previewHandler.shouldHandleTouchEvent(event)) {
                AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG,
                        "MotionHandlerManager : dispatch event to "
                                + previewHandler.getHandlerName()
                                + ", event=" + event);
                handled = previewHandler.onHandleTouchEvent(event);
            }
            AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG, "MotionHandlerManager : "
                    + "no handler, ignore=" + event);

            // 长按滚动/自动滚动时，出现其它手势操作即中断滚动
            if (handled) {
                stopAutoMode();
            }

            return handled;
        }

        /* package */ void stopAutoMode() {
            // Stops auto mode and tells the scroll listener that it stopped.
            if (!previewHandler.mAutoMode.isStopped() && mOnScrollListener != null) {
                AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG,
                        "MotionHandlerManager : stop auto mode");
                previewHandler.mAutoMode.stop();
                mOnScrollListener.onAutoModeStopped(false);
            }
        }

        /* package */ void scheduleAutoMode(int oriHeight, int previewHeight) {
            // Because a stopped AutoMode is never restarted, auto scrolling runs at most once per
            // view; once it has stopped, new previews schedule nothing.
            if (previewHandler.mAutoMode.isStopped()) {
                return;
            }
            if (previewHeight > oriHeight) {
                AnimController.runAfterPhase(AnimStage.AFTER_END_START_LONGSHOT, this::startAutoMode);
            }
        }

        /* package */ synchronized void registerHandler(MotionHandler handler) {
            // First registrant wins: a second handler cannot take over until the current one
            // unregisters.
            if (currentHandler == null) {
                AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG,
                        "MotionHandlerManager.registerCurrentHandler : "
                                + handler.getHandlerName());
                currentHandler = handler;
            }
        }

        /* package */ synchronized void unregisterHandler(MotionHandler handler) {
            // Clears only if the caller is the registered handler, so a stale release from another
            // handler leaves the current one in place.
            if (currentHandler == handler) {
                AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG,
                        "MotionHandlerManager.unregisterCurrentHandler : "
                                + handler.getHandlerName());
                currentHandler = null;
            }
        }

        /* package */ boolean isAutoModeRunning() {
            return !previewHandler.mAutoMode.isStopped();
        }
    }

    /**
     * Scrolls the preview by drag, fling, spring-back and auto mode, all through
     * trackMotionScroll; mTouchMode records which of these is running and decides whether this
     * handler stays registered.
     */
    private class PreviewMotionHandler extends MotionHandler {
        private static final int TOUCH_MODE_IDLE = 0;
        private static final int TOUCH_MODE_SCROLL = 1;
        private static final int TOUCH_MODE_FLING = 2;
        private static final int TOUCH_MODE_SPRING = 3;
        /**
         * Density-independent distance used by isStill; the constructor converts it to pixels.
         */
        private static final int STILL_DEVIATION = 1;

        final AutoMode mAutoMode;
        private final int mStillDeviation;
        private final FlingRunnable mFlingRunnable;
        private final SpringBackRunnable mSpringRunnable;
        private volatile boolean mTouched = false;
        private boolean mIsFirstScroll = false;
        private volatile int mTouchMode;
        private int mSpringDistance = 0; // 回弹距离

        /* package */ PreviewMotionHandler(Context context, MotionHandlerManager manager) {
            super(context, manager);
            mTouchMode = TOUCH_MODE_IDLE;
            // With display density 3 this is 3 pixels.
            mStillDeviation = Math.round(STILL_DEVIATION
                    * context.getResources().getDisplayMetrics().density);
            mFlingRunnable = new FlingRunnable(context);
            mSpringRunnable = new SpringBackRunnable();
            mAutoMode = new AutoMode();
            // Exposes the auto mode to onDraw, which advances it once per frame.
            mAutoScroller = mAutoMode;
        }

        /**
         * Scales a delta by the preview scale but keeps at least one pixel of movement in its
         * direction: 1 at scale 0.4 stays 1, and -3 at scale 0.5 becomes -1.
         */
        private int getScaledDeltaY(int deltaY, float scale) {
            if (deltaY > 0) {
                return Math.max(1, Math.round(deltaY * scale));
            } else if (deltaY < 0) {
                return Math.min(-1, Math.round(deltaY * scale));
            }
            return 0;
        }

        /**
         * True only when the offset did not move and it sits within mStillDeviation of either
         * bound.
         */
        private boolean isStill(int newOffsetY, int oldOffsetY, int maxOffsetY, int minOffsetY) {
            return newOffsetY == oldOffsetY
                    && (Math.abs(newOffsetY - maxOffsetY) < mStillDeviation
                        || Math.abs(newOffsetY - minOffsetY) < mStillDeviation);
        }

        /**
         * Scroll and fling register this handler so that it keeps the gesture; idle and spring
         * release it. Entering idle also reports onIdle(false).
         */
        private void setTouchMode(int mode) {
            mTouchMode = mode;
            switch (mTouchMode) {
                case TOUCH_MODE_IDLE:
                    mManager.unregisterHandler(this);
                    break;
                case TOUCH_MODE_SCROLL:
                    mManager.registerHandler(this);
                    break;
                case TOUCH_MODE_FLING:
                    mManager.registerHandler(this);
                    break;
                case TOUCH_MODE_SPRING:
                    mManager.unregisterHandler(this);
                    break;
                default:
                    break;
            }
            if (mTouchMode == TOUCH_MODE_IDLE && mOnScrollListener != null) {
                mOnScrollListener.onIdle(false);
            }
        }

        /**
         * Stores the caller for logging, then runs the spring-back now or after mSpringDelay. A
         * delayed run replaces any pending one.
         */
        private void springBack(String caller) {
            mSpringRunnable.setReason(caller);
            if (mSpringDelay > 0L) {
                removeCallbacks(mSpringRunnable);
                postDelayed(mSpringRunnable, mSpringDelay);
            } else {
                mSpringRunnable.run();
            }
        }

        private void trackMotionScroll(String caller, int deltaY) {
            trackMotionScroll(caller, deltaY, false);
        }

        /**
         * Moves the offset by deltaY, clamps it to the scroll bounds plus the allowed overscroll,
         * records how far it overshot in mSpringDistance, then reports the result. Touch and fling
         * deltas are in view pixels; auto-mode deltas are already in mOffsetY units.
         */
        private void trackMotionScroll(String caller, int deltaY, boolean isDeltaYScaled) {

            int maxOffsetY;
            int minOffsetY;
            int maxSpring;
            int minSpring;
            int newOffsetY, oldOffsetY;

            // With spring disabled both allowances are 0, so a move past an edge is clamped
            // exactly to that edge and leaves no spring distance.
            minSpring = mSpringEnabled ? mSpringTop : 0;
            maxSpring = mSpringEnabled ? mSpringBottom : 0;
            // Auto mode works directly in mOffsetY units; the other path works in view pixels and
            // converts back when it stores the result.
            if (isDeltaYScaled) {
                oldOffsetY = mOffsetY;
                newOffsetY = oldOffsetY + deltaY;
            } else {
                oldOffsetY = Math.round(mOffsetY * mPreviewScale);
                newOffsetY = oldOffsetY + getScaledDeltaY(deltaY, mPreviewScale);
            }
            // The +2 shifts the lower bound slightly toward the top. With top 0 and bottom -3000
            // the bounds become 0 and -2998.
            maxOffsetY = Math.max(mPreviewTopY, mPreviewBottomY + 2);
            minOffsetY = Math.min(mPreviewTopY, mPreviewBottomY + 2);
            // In the scaled path the bounds go back to mOffsetY units: -2998 at scale 0.5 becomes
            // -5996.
            if (isDeltaYScaled) {
                maxOffsetY = Math.round(maxOffsetY / mPreviewScale);
                minOffsetY = Math.round(minOffsetY / mPreviewScale);
            }
            if (newOffsetY < minOffsetY) {
                // The variable is reused as the hard limit past the lower bound, equal to the
                // bound minus mSpringBottom: -2998 - 100 = -3098.
                maxSpring = minOffsetY - maxSpring;
                if (newOffsetY < maxSpring) {
                    newOffsetY = endFlingAtEdge(maxSpring);
                }
                if (isDeltaYScaled) {
                    mSpringDistance = minOffsetY - newOffsetY;
                } else {
                    // Stored in mOffsetY units so that the spring-back fling, whose deltas are
                    // scaled again, lands on the edge. At scale 0.5, -3050 against -2998 gives
                    // 104.
                    mSpringDistance = Math.round((minOffsetY - newOffsetY) / mPreviewScale);
                }
                if (AppLog.LogCategory.TRACK.isEnabled()) {
                    Logger2.info(TAG,
                            "trackMotion @ " + caller + " : deltaY=" + deltaY + ", newO="
                            + newOffsetY + ", minO=" + minOffsetY + ", minS=" + maxSpring
                            + ", spring=" + mSpringDistance);
                }
            } else if (newOffsetY > maxOffsetY) {
                // Past the upper bound the hard limit is the bound plus mSpringTop.
                maxSpring = maxOffsetY + minSpring;
                if (newOffsetY > maxSpring) {
                    newOffsetY = endFlingAtEdge(maxSpring);
                }
                if (isDeltaYScaled) {
                    mSpringDistance = maxOffsetY - newOffsetY;
                } else {
                    mSpringDistance = Math.round((maxOffsetY - newOffsetY) / mPreviewScale);
                }
                if (AppLog.LogCategory.TRACK.isEnabled()) {
                    Logger2.info(TAG,
                            "trackMotion @ " + caller + " : deltaY=" + deltaY + ", newO="
                            + newOffsetY + ", maxO=" + maxOffsetY + ", maxS=" + maxSpring
                            + ", spring=" + mSpringDistance);
                }
            } else if (AppLog.LogCategory.TRACK.isEnabled()) {
                // 中间区域
                Logger2.info(TAG,
                        "trackMotion @ " + caller + " : deltaY=" + deltaY + ", newO="
                        + newOffsetY + ", spring=" + mSpringDistance);
            }
            // The offset is written only on a real change, so an unchanged offset issues no
            // invalidate and auto mode stops advancing at an edge.
            if (newOffsetY != oldOffsetY) {
                if (isDeltaYScaled) {
                    onUpdateOffsetY(newOffsetY);
                } else {
                    onUpdateOffsetY(Math.round(newOffsetY / mPreviewScale));
                }
            }
            if (mOnScrollListener != null) {
                boolean unchanged = isStill(newOffsetY, oldOffsetY, maxOffsetY, minOffsetY);
                // Checked in this order: the lower bound, then the upper bound, then plain
                // movement, and only then a still offset away from both edges.
                if (newOffsetY <= minOffsetY) {
                    mOnScrollListener.onReachTop(unchanged);
                } else if (newOffsetY >= maxOffsetY) {
                    mOnScrollListener.onReachBottom(unchanged);
                } else if (newOffsetY != oldOffsetY) {
                    mOnScrollListener.onScrolling();
                } else if (unchanged) {
                    mOnScrollListener.onIdle(true);
                }
            }
        }

        /**
         * Force-finishes the scroller so that the next fling frame sees no further movement and
         * hands over to the spring-back; it returns the edge so the caller can clamp in one step.
         */
        private int endFlingAtEdge(int edge) {
            mFlingRunnable.endFling("endFlingAtEdge");
            return edge;
        }

        /**
         * A new touch stops any fling, which passes through idle and reports onIdle, then
         * registers for scrolling and sets mIsFirstScroll so hasScrolled is marked on the first
         * move.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            mTouched = true;
            mIsFirstScroll = true;
            mFlingRunnable.stop();
            setTouchMode(TOUCH_MODE_SCROLL);
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStart();
            }
            return true;
        }

        /**
         * A fling is started only from an active drag; a zero velocity starts nothing and, if no
         * finger is down, returns the handler to idle.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mTouchMode != TOUCH_MODE_SCROLL) {
                return true;
            }
            if (mFlingRunnable.startFling((int) -velocityY)) {
                setTouchMode(TOUCH_MODE_FLING);
            } else if (!mTouched) {
                setTouchMode(TOUCH_MODE_IDLE);
            }
            return true;
        }

        /**
         * Unless a fling is running, the overshoot left by the drag springs back. The handler then
         * unregisters, though a fling already started keeps running through posted frames.
         */
        @Override
        public boolean onRelease(MotionEvent e) {
            mTouched = false;
            if (TOUCH_MODE_FLING != mTouchMode) {
                springBack("onRelease");
            }
            mManager.unregisterHandler(this);
            return true;
        }

        /**
         * The first scroll of a gesture marks hasScrolled until resetScrolled; only scroll mode
         * moves the offset, with the sign flipped so that the content follows the finger.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mIsFirstScroll) {
                mIsFirstScroll = false;
                mHasScrolled = true;
                AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG,
                        "HasScrolled :" + mHasScrolled);
            }
            if (mTouchMode == TOUCH_MODE_SCROLL) {
                trackMotionScroll("onScroll", (int) (-distanceY));
            }

            return true;
        }

        @Override
        /* package */ String getHandlerName() {
            return "PreviewMotionHandler";
        }

        /**
         * Covers the width and one screen's height of preview plus the touch band; the shade area
         * below does not scroll the preview.
         */
        @Override
        /* package */ boolean shouldHandleTouchEvent(MotionEvent event) {
            return isMotionInArea(event, 0, 0, mDrawRectWidth,
                    Math.round(mScreenHeight * mPreviewScale) + mLineTouchWidth);
        }

        /**
         * 实现AutoScroller接口，自动滚动预览
         */
        private class AutoMode implements AutoScroller {
            /**
             * Negative step in mOffsetY units, so each auto step moves the view toward the lower
             * part of the image.
             */
            private final int scrollStep;
            private volatile boolean stopped = false;
            private volatile boolean started = false;

            /* package */ AutoMode() {
                // The step is computed once from the default refresh rate; later rate changes are
                // only logged in next.
                scrollStep = computeStepForRate(6);
            }

            /**
             * Starts from the divisor (6 here); a refresh-rate code of 2 gives 4, a code of 3
             * gives 3, and landscape divides by 3. The result is divided by the scale factor,
             * floored at 1 and negated, so portrait at the default code with factor 1 yields -6.
             */
            private int computeStep(int stepDivisor, int refreshRate) {
                int scrollStep = stepDivisor;
                switch (refreshRate) {
                    case 2:
                        scrollStep = scrollStep * 2 / 3;
                        break;
                    case 3:
                        scrollStep = scrollStep / 2;
                        break;
                    default:
                        break;
                }
                if (mIsLandscape) {
                    scrollStep /= 3;
                }
                scrollStep = Math.round(Math.max(1, scrollStep) / LongshotScaler.getInstance().getScaleFactor());
                scrollStep = Math.max(1, scrollStep);
                return -scrollStep;
            }

            private int computeStepForRate(int ratePct) {
                DisplayUtils dUtil = DisplayUtils.getInstance();
                int refreshRate = dUtil.getRefreshRateDefault();
                return computeStep(ratePct, refreshRate);
            }

            /* package */ void start() {
                // Runs once: it turns spring off so the scroll stops hard at the edge, takes the
                // first step now, and keeps the screen on until stop.
                if (started) {
                    return;
                }
                AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG,
                        "AutoMode: start, ScrollStep=" + scrollStep);
                started = true;
                stopped = false;
                mSpringEnabled = false;
                next();
                setKeepScreenOn(true);
            }

            /* package */ void stop() {
                // Runs once. It restores the cached spring setting and lets the screen turn off
                // again; start cannot run again afterward because started stays true.
                if (stopped) {
                    return;
                }
                AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG,
                        "AutoMode: stop");
                stopped = true;
                mSpringEnabled = mTempSpringEnabled;
                setKeepScreenOn(false);
            }

            /**
             * No-op before start and after stop; otherwise it moves the offset by one precomputed
             * step.
             */
            @Override
            public void next() {
                if (!started || stopped) {
                    return;
                }
                if (AppLog.LogCategory.TRACK.isEnabled()) {
                    DisplayUtils dUtil = DisplayUtils.getInstance();
                    float rate = dUtil.getDisplayRefreshRate();
                    Logger2.debug(TAG, "AutoMode: refreshRate=" + rate);
                }
                trackMotionScroll("Auto", scrollStep, true);
            }

            @Override
            public boolean isStopped() {
                return stopped;
            }
        }

        /**
         * Drives both touch flings and spring-back animations on the view's message queue, turning
         * the scroller's position changes into deltas for trackMotionScroll.
         */
        private class FlingRunnable implements Runnable {
            private final Scroller scroller;
            private final String tag;
            private int lastY = 0;

            private FlingRunnable(Context context) {
                this(context, "Touch");
            }

            private FlingRunnable(Context context, String tag) {
                super();
                scroller = new Scroller(context);
                this.tag = tag;
            }

            private void cancelPending() {
                removeCallbacks(this);
            }

            private void endFling(String caller) {
                if (AppLog.LogCategory.TRACK.isEnabled()) {
                    Logger2.info(TAG, "endFling @ " + caller);
                }
                scroller.forceFinished(true);
                lastY = 0;
            }

            /**
             * Animates over 250 ms by the negated spring distance; the deltas lastY - y then add
             * up to the distance itself. A distance of 104 yields deltas totalling 104, which are
             * scaled to 52 view pixels at scale 0.5.
             */
            private boolean startFlingBack(int springDistance) {
                if (springDistance == 0) {
                    return false;
                }
                cancelPending();
                lastY = 0;
                scroller.startScroll(0, 0, 0, -springDistance, 250);
                post(this);
                return true;
            }

            /**
             * Any pending frame is removed before a new fling starts, so only one animation is
             * ever posted.
             */
            private boolean startFling(int velocityY) {
                int initialX = 0;
                if (velocityY == 0) {
                    return false;
                }
                cancelPending();
                // A negative velocity starts at Integer.MAX_VALUE so that the position can fall
                // within the 0 to MAX bounds given to fling; a positive one starts at 0.
                int initialY = lastY = velocityY < 0 ? Integer.MAX_VALUE : 0;
                scroller.fling(initialX, initialY, 0, velocityY, 0, Integer.MAX_VALUE, 0,
                        Integer.MAX_VALUE);
                post(this);
                return true;
            }

            /* package */ void stop() {
                // Cancels frames and the scroller, then drops to idle, which unregisters the
                // handler and reports onIdle.
                removeCallbacks(this);
                endFling(tag + "-stop");
                setTouchMode(TOUCH_MODE_IDLE);
            }

            /**
             * Each frame applies the movement since the previous frame and reposts while the
             * scroller runs. At the end it resets and springs back, which after a spring-back
             * animation reports onScrollEnd.
             */
            @Override
            public void run() {
                final Scroller scrollerTmp = scroller;
                boolean more = scrollerTmp.computeScrollOffset();
                final int y = scrollerTmp.getCurrY();
                // Previous minus current, so a falling scroller position moves the offset up by
                // the same amount before scaling.
                int delta = lastY - y;
                trackMotionScroll(tag + "-Fling", delta);
                if (more) {
                    lastY = y;
                    post(this);
                } else {
                    String tmpTag = tag + "-noMore";
                    endFling(tmpTag);
                    springBack(tmpTag);
                }
            }
        }

        /**
         * Decides what follows a release or finished fling: start a spring-back animation when
         * there is overshoot, otherwise go idle, or report the end when the spring itself has
         * finished.
         */
        private class SpringBackRunnable implements Runnable {
            private String reason = null;

            /* package */ SpringBackRunnable() {
            }

            @Override
            public void run() {
                // In spring mode this run is the one that follows the finished spring animation,
                // so it only reports the end of the scroll.
                if (mTouchMode != TOUCH_MODE_SPRING) {
                    if (mFlingRunnable.startFlingBack(mSpringDistance)) {
                        if (AppLog.LogCategory.TRACK.isEnabled()) {
                            Logger2.info(TAG,
                                    "springBack @ " + reason + " : " + mSpringDistance);
                        }
                        setTouchMode(TOUCH_MODE_SPRING);
                    } else if (!mTouched) {
                        setTouchMode(TOUCH_MODE_IDLE);
                        if (mOnScrollListener != null) {
                            mOnScrollListener.onScrollEnd();
                        }
                    }
                } else if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollEnd();
                }
                mSpringDistance = 0; // 终点位置, 复位
            }

            public void setReason(String callback) {
                this.reason = callback;
            }

        }

    }

    /**
     * Moves the cut line when a drag starts on its touch band, keeping the line between the top of
     * the drawing area and half the height of one screen.
     */
    private class EVFMotionHandler extends MotionHandler {
        private boolean mTouched = false;
        /**
         * Unclamped running position; the clamped value goes to mCutPosition, so after dragging
         * past a limit the finger must cover the overshoot before the line moves back.
         */
        private float mMovePosition = 0.0f;

        /* package */ EVFMotionHandler(Context ctx, MotionHandlerManager manager) {
            super(ctx, manager);
        }

        /**
         * At scale 0.5 and offset -1000 the lower limit is 500, placing the line at the top of the
         * drawing area; with screen 2400 the upper limit is 600.
         */
        private void trackMotionScroll(float deltaY) {
            float newPosition = mMovePosition + deltaY;
            mMovePosition = newPosition;
            float positionLimit = -mOffsetY * mPreviewScale;
            if (newPosition < positionLimit) {
                newPosition = positionLimit;
            } else {
                positionLimit = mScreenHeight * mPreviewScale / 2.0f;
                if (newPosition > positionLimit) {
                    newPosition = positionLimit;
                }
            }
            mCutPosition = newPosition;
            AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG,
                    "EVFMotionHandler.trackMotionScroll : newPosition=" + newPosition);
            requestInvalidate();
        }

        /**
         * Starts the drag from the current cut position and registers so that the gesture stays
         * with this handler even off the band.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            mMovePosition = mCutPosition;
            mTouched = true;
            mManager.registerHandler(this);
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStart();
            }
            return true;
        }

        /**
         * Unregisters in every case, but reports the end of the scroll and the new cut position
         * only if this handler saw the matching down.
         */
        @Override
        public boolean onRelease(MotionEvent e) {
            mManager.unregisterHandler(this);
            if (mTouched) {
                mTouched = false;
                AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG,
                        "EVFMotionHandler.onRelease : mCutPosition=" + mCutPosition);
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollEnd();
                }
                if (mCutPositionChangedListener != null) {
                    mCutPositionChangedListener.onCutPositionChanged();
                }
                return true;
            }
            return false;
        }

        /**
         * Moves the line only during a drag this handler started, flipping the sign so the line
         * follows the finger.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mTouched) {
                trackMotionScroll(-distanceY);
            }
            return false;
        }

        @Override
        /* package */ String getHandlerName() {
            return "EVFMotionHandler";
        }

        /**
         * The band spans one touch width above and below the line in view coordinates: a line at
         * 300 in the drawing area with a 40-pixel band sits at 340 and answers between 300 and
         * 380, or anywhere while a drag is in progress.
         */
        @Override
        /* package */ boolean shouldHandleTouchEvent(MotionEvent event) {
            float evfY = mOffsetY * mPreviewScale + mCutPosition + mLineTouchWidth;
            return mTouched || isMotionInArea(event, 0, evfY - mLineTouchWidth, mDrawRectWidth,
                    evfY + mLineTouchWidth);
        }
    }

}
