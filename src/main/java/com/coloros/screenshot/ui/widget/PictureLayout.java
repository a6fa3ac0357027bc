package com.coloros.screenshot.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.coloros.screenshot.ui.picture.CutPicture;
import com.coloros.screenshot.ui.picture.Picture;
import com.coloros.screenshot.ui.picture.PictureRoot;
import com.coloros.screenshot.ui.picture.PreviewPicture;
import com.lanmenix.talnoren.R;

import app.log.ShotUtils;
import app.talnoren.ui.AlphaModeController;
import app.talnoren.ui.AnimatableProvider;
import app.talnoren.ui.InsetsListener;
import app.talnoren.ui.PhotoAnimatable;

/**
 * Long screenshot page: hosts a picture tree (the scrollable preview R.id.preview and the cut line
 * R.id.cut) drawn behind its child views (menus, buttons). Touches no child takes go to the
 * pictures.
 */
public class PictureLayout extends FrameLayout implements Picture.RootCallback, InsetsListener,
        AnimatableProvider, AlphaModeController {
    private final PictureRoot mRoot;
    private final PreviewPicture mPreview;
    private float mAspectRatio = 0f;

    public PictureLayout(Context context) {
        this(context, null);
    }

    public PictureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mRoot = new PictureRoot(context, attrs, this);
        mPreview = new PreviewPicture(context, attrs);
        mRoot.addChild(mPreview, R.id.preview);
        mRoot.addChild(new CutPicture(context, attrs), R.id.cut);
    }

    @SuppressWarnings("unchecked")
    public <T extends Picture> T findPictureById(int id) {
        return (T) mRoot.findPictureById(id);
    }

    /**
     * Width / height of the page; 0 lets the page fill its parent. When set, the height is limited
     * to width / ratio unless the parent fixes it.
     */
    public void setAspectRatio(float ratio) {
        mAspectRatio = ratio;
        requestLayout();
    }

    public void setExtraPendingSide(int extraSide) {
        mPreview.setExtraPendingSide(extraSide);
    }

    public void startStatusAlphaAnim() {
        mPreview.startStatusAlphaAnim();
    }

    /**
     * Debug view mode: the page turns see-through (debug_alpha).
     */
    @Override
    public void startAlphaMode() {
        setAlpha(ShotUtils.getFloatResource(getContext(), R.dimen.debug_alpha));
    }

    @Override
    public PhotoAnimatable findAnimatable() {
        return mPreview;
    }

    /**
     * The pictures are kept clear of the insets (navigation bar) by their padding.
     */
    @Override
    public void applyInsets(Rect insets) {
        for (int id : new int[] {R.id.preview, R.id.cut}) {
            Picture picture = mRoot.findPictureById(id);
            if (picture != null) {
                picture.setPaddingLeft(insets.left);
                picture.setPaddingTop(insets.top);
                picture.setPaddingRight(insets.right);
                picture.setPaddingBottom(insets.bottom);
            }
        }
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mRoot.dispatchAttachedToWindow(mRoot);
    }

    @Override
    protected void onDetachedFromWindow() {
        mRoot.dispatchDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        return super.onApplyWindowInsets(mRoot.dispatchApplyWindowInsets(insets));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio > 0f && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = Math.round(MeasureSpec.getSize(widthMeasureSpec) / mAspectRatio);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mRoot.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Picture.layout takes (l, t, b, r) and reads width as b - l and height as r - t.
        mRoot.layout(0, 0, right - left, bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mRoot.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mRoot.dispatchTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void startAttemptClaimDrag() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public void startInvalidate() {
        invalidate();
    }

    @Override
    public void startInvalidateDrawable(Drawable dr) {
        invalidate();
    }

    @Override
    public void startPerformHapticFeedback() {
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    @Override
    public void startPost(Runnable action) {
        post(action);
    }

    @Override
    public void startPostDelayed(Runnable action, long delayMillis) {
        postDelayed(action, delayMillis);
    }

    @Override
    public void startRemoveCallbacks(Runnable action) {
        removeCallbacks(action);
    }

    @Override
    public void startRequestLayout() {
        requestLayout();
    }

    @Override
    public void startScheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleDrawable(who, what, when);
    }

    @Override
    public void startUnscheduleDrawable(Drawable who) {
        unscheduleDrawable(who);
    }

    @Override
    public void startUnscheduleDrawable(Drawable who, Runnable what) {
        unscheduleDrawable(who, what);
    }
}
