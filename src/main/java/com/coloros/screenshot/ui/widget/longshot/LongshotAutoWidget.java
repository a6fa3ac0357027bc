/*
 * Combines a scrolling auto view, a status TextView and a shade, all inflated from one layout, and
 * exposes them through the LongshotView interface. Most interface methods pass straight to the
 * auto view after a null check. When the auto view is missing they return -1, 0 or false. Scroll
 * events from the auto view reach a single StateListener through a fixed wrapper, which reads the
 * listener under a lock so it can be replaced from another thread. After each layout whose bounds
 * changed, a measure listener on the auto view pins the shade to the bottom of the widget, using
 * the shade height the auto view reports.
 */
package com.coloros.screenshot.ui.widget.longshot;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OplusBezierInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.callback.CutPositionListener;
import app.callback.StateListener;
import app.log.AppLog;
import com.coloros.screenshot.ui.drawable.ImageDrawable;
import com.coloros.screenshot.ui.widget.BaseInsetViewLayout;
import com.lanmenix.talnoren.R;

import longshot.view.LongshotView;

/**
 * Widget that holds the longshot auto view, its status text and its shade.
 */
public class LongshotAutoWidget extends BaseInsetViewLayout implements LongshotView {

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("LongshotAutoWidget");

    /**
     * Status text pulse: the scale grows from 0.8 to 1.1 over 270 ms, then settles to 1.0 over 300
     * ms, so one pulse lasts 570 ms.
     */
    private static final long STATUS_TEXT_ANIM_ENLARGE_DURATION = 270L;
    private static final long STATUS_TEXT_ANIM_REDUCE_DURATION = 300L;
    private static final float STATUS_TEXT_ANIM_ENLARGE_START_SCALE = 0.8f;
    private static final float STATUS_TEXT_ANIM_ENLARGE_END_SCALE = 1.1f;
    private static final float STATUS_TEXT_ANIM_REDUCE_END_SCALE = 1.0f;

    /**
     * Cubic Bezier easing curves, one for each phase of the pulse; the four control-point values
     * go straight to the interpolator.
     */
    private final OplusBezierInterpolator mStatusTextEnlargeInterpolator = new OplusBezierInterpolator(0.33, 0, 0.67, 1, true);
    private final OplusBezierInterpolator mStatusTextReduceInterpolator = new OplusBezierInterpolator(0.23, 0, 0.2, 1, true);

    /**
     * Guards mOnScrollListener so that a callback never runs between its null check and a
     * concurrent replacement in setOnScrollListener.
     */
    private final Object mOnScrollListenerLock = new Object();
    /**
     * Adapts auto view scroll events to the StateListener. Each callback calls a differently named
     * listener method; for example, onScrollEnd calls onStart and onReachBottom calls onCapture.
     * Each passes this widget rather than the inner view, and does nothing when no listener is
     * set.
     */
    private final LongshotAutoView.ScrollListener mOnScrollListenerWrapper = new LongshotAutoView.ScrollListener() {
        @Override
        public void onAutoModeStopped(boolean isNeedAnim) {
            synchronized (mOnScrollListenerLock) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onToggle(isNeedAnim);
                }
            }
        }

        @Override
        public void onScrollStart() {
            synchronized (mOnScrollListenerLock) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onCancel(LongshotAutoWidget.this);
                }
            }
        }

        @Override
        public void onReachTop(final boolean isAuto) {
            synchronized (mOnScrollListenerLock) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onResult(LongshotAutoWidget.this, isAuto);
                }
            }
        }

        @Override
        public void onScrolling() {
            synchronized (mOnScrollListenerLock) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onFinish(LongshotAutoWidget.this);
                }
            }
        }

        @Override
        public void onScrollEnd() {
            synchronized (mOnScrollListenerLock) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onStart(LongshotAutoWidget.this);
                }
            }
        }

        @Override
        public void onReachBottom(boolean isUserAuto) {
            synchronized (mOnScrollListenerLock) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onCapture(LongshotAutoWidget.this, isUserAuto);
                }
            }
        }

        @Override
        public void onIdle(boolean autoRunning) {
            synchronized (mOnScrollListenerLock) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onUpdate(LongshotAutoWidget.this, autoRunning);
                }
            }
        }
    };

    private LongshotAutoView mAutoView;
    private TextView mStatusText;
    private LongshotAutoShade mShade;
    /**
     * Counts layout passes whose bounds changed. Each measure listener captures the count when it
     * is created, so only the newest listener clears itself.
     */
    private int mLayoutCount = 0;
    /**
     * Written only under mOnScrollListenerLock; volatile makes the latest value visible to reads
     * on any thread.
     */
    private volatile StateListener mOnScrollListener = null;

    public LongshotAutoWidget(Context context) {
        this(context, null);
    }

    public LongshotAutoWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongshotAutoWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The other constructors all end here. The three children are looked up once and may stay null
     * if the layout lacks them, which the check helpers guard against later.
     */
    public LongshotAutoWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.longshot_auto_widget, this);
        if (root != null) {
            mAutoView = (LongshotAutoView) root.findViewById(R.id.longshot_auto_view);
            mStatusText = (TextView) root.findViewById(R.id.longshot_status_text);
            mShade = (LongshotAutoShade) root.findViewById(R.id.longshot_auto_shade);
        }
        if (checkAutoView("constructor")) {
            // The auto view always reports to the fixed wrapper, so replacing the outer listener
            // later needs no call into the auto view.
            mAutoView.setOnScrollListener(mOnScrollListenerWrapper);
            //the shade gets its image updates from the auto view
            if (checkShade("constructor")) {
                // The shade is wired only when the auto view exists, because the auto view is its
                // source.
                mShade.setOnUpdateShadeImageListener(mAutoView);
            }
        }
    }

    /**
     * Each check helper returns whether its child exists, and when it does not, logs the message
     * with the caller's name in front.
     */
    private boolean checkAutoView(final String func) {
        boolean available = mAutoView != null;
        if (!available) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, func + "mAutoView is null");
        }
        return available;
    }

    private boolean checkShade(final String func) {
        boolean available = mShade != null;
        if (!available) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, func + "mShade is null");
        }
        return available;
    }

    private boolean checkStatusView(final String func) {
        boolean available = mStatusText != null;
        if (!available) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, func + "mStatusText is null");
        }
        return available;
    }

    /**
     * Two ObjectAnimators on SCALE_X and SCALE_Y run one after the other. The reduce phase starts
     * at 1.1, the value the enlarge phase ends on; changing one of these constants alone would
     * make the text jump between phases.
     */
    private void playStatusTextAnim() {
        if (!checkStatusView("playStatusTextAnim")) {
            return;
        }
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "playStatusTextAnim");
        // Enlarge animation
        PropertyValuesHolder enlargeScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X,
                STATUS_TEXT_ANIM_ENLARGE_START_SCALE, STATUS_TEXT_ANIM_ENLARGE_END_SCALE);
        PropertyValuesHolder enlargeScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y,
                STATUS_TEXT_ANIM_ENLARGE_START_SCALE, STATUS_TEXT_ANIM_ENLARGE_END_SCALE);
        ObjectAnimator enlargeAnim = ObjectAnimator.ofPropertyValuesHolder(mStatusText, enlargeScaleX, enlargeScaleY);
        enlargeAnim.setInterpolator(mStatusTextEnlargeInterpolator);
        enlargeAnim.setDuration(STATUS_TEXT_ANIM_ENLARGE_DURATION);
        // Reduce animation
        PropertyValuesHolder reduceScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X,
                STATUS_TEXT_ANIM_ENLARGE_END_SCALE, STATUS_TEXT_ANIM_REDUCE_END_SCALE);
        PropertyValuesHolder reduceScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y,
                STATUS_TEXT_ANIM_ENLARGE_END_SCALE, STATUS_TEXT_ANIM_REDUCE_END_SCALE);
        ObjectAnimator reduceAnim = ObjectAnimator.ofPropertyValuesHolder(mStatusText, reduceScaleX, reduceScaleY);
        reduceAnim.setInterpolator(mStatusTextReduceInterpolator);
        reduceAnim.setDuration(STATUS_TEXT_ANIM_REDUCE_DURATION);
        // start animation
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(enlargeAnim, reduceAnim);
        animatorSet.start();
    }

    /**
     * The size and scale getters return -1 (or -1f) when the auto view is missing.
     */
    @Override
    public int getClippedLongshotHeight() {
        if (checkAutoView("getClippedLongshotHeight")) {
            return mAutoView.getClippedLongshotHeight();
        }
        return -1;
    }

    @Override
    public int getClippedLongshotWidth() {
        if (checkAutoView("getClippedLongshotWidth")) {
            return mAutoView.getClippedLongshotWidth();
        }
        return -1;
    }

    @Override
    public float getCutPosition() {
        if (checkAutoView("getCutPosition")) {
            return mAutoView.getCutPosition();
        }
        return -1f;
    }

    @Override
    public int getImageHeight() {
        if (checkAutoView("getImageHeight")) {
            return mAutoView.getImageHeight();
        }
        return -1;
    }

    /**
     * Unlike the size getters, the offset falls back to 0, so a missing auto view reads as no
     * offset.
     */
    @Override
    public int getOffsetY() {
        if (checkAutoView("getOffsetY")) {
            return mAutoView.getOffsetY();
        }
        return 0;
    }

    @Override
    public int getTrimHeight() {
        if (checkAutoView("getTrimHeight")) {
            return mAutoView.getTrimHeight();
        }
        return -1;
    }

    @Override
    public float getTrimScale() {
        if (checkAutoView("getTrimScale")) {
            return mAutoView.getTrimScale();
        }
        return -1f;
    }

    /**
     * The state queries fall back to false when the auto view is missing.
     */
    @Override
    public boolean hasScrolled() {
        if (checkAutoView("hasScrolled")) {
            return mAutoView.hasScrolled();
        }
        return false;
    }

    @Override
    public boolean isAtBottom() {
        if (checkAutoView("isAtBottom")) {
            return mAutoView.isAtBottom();
        }
        return false;
    }

    @Override
    public boolean isAtTop() {
        if (checkAutoView("isAtTop")) {
            return mAutoView.isAtTop();
        }
        return false;
    }

    /**
     * Ends auto mode in the auto view. When doAnim is set, it then vibrates and pulses the status
     * text; the feedback runs even if the auto view is missing.
     */
    @Override
    public void notifyEndAutoMode(boolean doAnim) {
        if (checkAutoView("isAtBottom")) {
            mAutoView.notifyEndAutoMode();
        }
        if (doAnim) {
            performHapticFeedback();
            playStatusTextAnim();
        }
    }

    /**
     * Clears the background on each attach, including one set from XML or before attachment.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //remove background
        setBackground(null);
    }

    /**
     * Work happens only when the bounds changed. The auto view's shade height is known only after
     * the auto view measures, so placement waits for a measure listener. widgetHeight is captured
     * now, from this layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "onLayout : changed=" + changed + ", left=" + left
                + ", top=" + top + ", right=" + right + ", bottom=" + bottom);
        if (changed) {
            mLayoutCount++;
            AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "onLayout : mLayoutCount=" + mLayoutCount);
            int widgetHeight = getMeasuredHeight();
            final int layoutCount = mLayoutCount;
            if (checkAutoView("onLayout") && checkStatusView("onLayout")) {
                // Each changed layout installs a new listener in place of the previous one.
                mAutoView.setOnMeasureListener(() -> {
                    // Checked again because the listener runs later, during the auto view's
                    // measure pass.
                    if (checkAutoView("setOnMeasureListener") && checkStatusView("setOnMeasureListener")) {
                        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "onLayout-AfterAutoViewMeasure : layout shade and status text");
                        int shadeHeight = mAutoView.getShadeHeight();
                        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "onLayout-AfterAutoViewMeasure : widgetHeight=" + widgetHeight
                                + ", shadeHeight=" + shadeHeight);
                        FrameLayout.LayoutParams shadeLayoutParam = (FrameLayout.LayoutParams) mShade.getLayoutParams();
                        // Pins the shade's bottom to the widget's bottom. For example, a widget
                        // 2000 px tall and a shade 300 px tall give a top margin of 1700.
                        shadeLayoutParam.topMargin = widgetHeight - shadeHeight;
                        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "onLayout-AfterAutoViewMeasure : shade topMargin=" + shadeLayoutParam.topMargin);
                        mShade.setLayoutParams(shadeLayoutParam);
                        // Clears the listener only if no later changed layout has happened;
                        // otherwise this would remove the newer listener, which holds the newer
                        // widget height.
                        if (layoutCount == mLayoutCount) {
                            AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "onLayout-AfterAutoViewMeasure : clear measure listener in auto view");
                            mAutoView.setOnMeasureListener(null);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureHeight = getMeasuredHeight();
        int measureWidth = getMeasuredWidth();
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "onMeasure : getMeasuredHeight=" + measureHeight + ", getMeasuredWidth=" + measureWidth);
    }

    @Override
    public void performHapticFeedback() {
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "performHapticFeedback");
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    /**
     * Queues the runnable on this view's message queue after delay milliseconds. removeExecute
     * cancels it by the same reference.
     */
    @Override
    public void postExecute(Runnable r, long delay) {
        AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG, "postExecute :" + r);
        postDelayed(r, delay);
    }

    @Override
    public void removeExecute(Runnable r) {
        removeCallbacks(r);
    }

    /**
     * The status text uses postInvalidate, which can be called off the UI thread; the auto view
     * uses its own invalidation method.
     */
    @Override
    public void requestInvalidate() {
        if (checkAutoView("requestInvalidate")) {
            mAutoView.requestInvalidate();
        }
        if (checkStatusView("requestInvalidate")) {
            mStatusText.postInvalidate();
        }
    }

    @Override
    public void resetScrolled() {
        if (checkAutoView("resetScrolled")) {
            mAutoView.resetScrolled();
        }
    }

    @Override
    public void setCutPositionChangedListener(CutPositionListener listener) {
        if (checkAutoView("setCutPositionChangedListener")) {
            mAutoView.setCutPositionChangedListener(listener);
        }
    }

    /**
     * The provider is passed straight to the shade, and is ignored when the shade is missing.
     */
    public void setOnGetBlurBackground(LongshotAutoWidget.BlurBackgroundProvider provider) {
        if (checkShade("setOnGetBlurBackground")) {
            mShade.setOnGetBlurBackground(provider);
        }
    }

    /**
     * Changes where all forwarded scroll events go. Null stops forwarding without detaching the
     * wrapper from the auto view.
     */
    @Override
    public void setOnScrollListener(StateListener listener) {
        synchronized (mOnScrollListenerLock) {
            mOnScrollListener = listener;
        }
    }

    /**
     * The drawable is handed to the auto view's updatePreview.
     */
    @Override
    public void setPreviewDrawable(ImageDrawable d) {
        if (checkAutoView("setPreviewDrawable")) {
            mAutoView.updatePreview(d);
        }
    }

    /**
     * The spring settings are passed on to the auto view unchanged and are dropped if it is
     * missing.
     */
    @Override
    public void setSpringBottom(int offset) {
        if (checkAutoView("setSpringBottom")) {
            mAutoView.setSpringBottom(offset);
        }
    }

    public void setSpringDelay(long delay) {
        if (checkAutoView("setSpringDelay")) {
            mAutoView.setSpringDelay(delay);
        }
    }

    @Override
    public void setSpringEnabled(boolean enabled) {
        if (checkAutoView("setSpringEnabled")) {
            mAutoView.setSpringEnabled(enabled);
        }
    }

    @Override
    public void setSpringTop(int offset) {
        if (checkAutoView("setSpringTop")) {
            mAutoView.setSpringTop(offset);
        }
    }

    @Override
    public void setStatusText(CharSequence c) {
        if (checkStatusView("setStatusText")) {
            mStatusText.setText(c);
        }
    }

    /**
     * Supplies the background color and blurred bitmap that the shade receives through
     * setOnGetBlurBackground.
     */
    public interface BlurBackgroundProvider {
        int getBackgroundColor();

        Bitmap getBlurBitmap();
    }
}
