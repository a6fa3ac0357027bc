/*
 * Shows floating guide tips under anchor views and hides them again, either at once or through an
 * animation. The outer FrameLayout passes add and remove calls to a private manager. The manager
 * keeps one tips view per anchor in a map and adds each tip, plus one shared full-size click
 * overlay, as direct children of this layout. While a tip is up, the settings icon and back button
 * are made unclickable. The layout also reports measure passes to a listener and turns window
 * insets into side margins.
 */
package com.coloros.screenshot.ui.widget.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OplusBezierInterpolator;
import android.widget.FrameLayout;

import com.coloros.screenshot.screenshot.anim.BaseAnimListener;
import com.coloros.screenshot.ui.dialog.ShowGuard;
import com.coloros.screenshot.ui.drag.anim.CaptureFloatUtils;
import com.lanmenix.talnoren.R;

import app.log.AppLog;

import app.talnoren.DisplayUtils;
import app.talnoren.ui.InsetsListener;
import listener.MeasureListener;

import java.util.HashMap;

public class GuideTipsBaseLayout extends FrameLayout implements InsetsListener {

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("GuideTipsBaseLayout");

    /**
     * Keys under which layoutTipsView stores each tip's start offsets with setExtra; both
     * animations read them back.
     */
    private static final int TIPS_ANIM_TRANSLATION_X_KEY = 100;
    private static final int TIPS_ANIM_TRANSLATION_Y_KEY = 101;

    private MeasureListener mMeasureListener = null;
    /**
     * Set after a measure pass so a late listener can be called at once; volatile makes the write
     * visible across threads.
     */
    private volatile boolean mMeasured = false;

    /**
     * Built in the constructor with this layout as its container, so tips and overlay become
     * children of this layout.
     */
    private final FloatingTextViewManager mFloatingTextManager;

    private static final boolean ENABLE_COLOR_TIPS = false;

    public GuideTipsBaseLayout(Context context) {
        this(context, null);
    }

    public GuideTipsBaseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideTipsBaseLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public GuideTipsBaseLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        mFloatingTextManager = new FloatingTextViewManagerImpl(context, this);
    }

    /**
     * A null anchor is logged and ignored; otherwise the tip is created, laid out against the
     * anchor and animated in.
     */
    public void addGuideTips(View anchor, int stringResId) {
        if (anchor == null) {
            AppLog.logDebug(AppLog.LogCategory.GUIDE, TAG, "addGuideTips ERROR: No anchor view.");
            return;
        }
        mFloatingTextManager.addTips(anchor, stringResId);
    }

    /**
     * With immediately true the tip goes at once; otherwise it shrinks first and is removed only
     * when the animation ends.
     */
    public void removeGuideTips(View anchor, boolean immediately) {
        if (anchor == null) {
            AppLog.logDebug(AppLog.LogCategory.GUIDE, TAG, "removeGuideTips ERROR: No anchor view.");
            return;
        }
        mFloatingTextManager.removeTips(anchor, immediately);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Release runs before super and removes every child of this layout, not only tips, then
        // clears the anchor map.
        mFloatingTextManager.release();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The listener fires on every measure pass, not just the first, and only then is the
        // measured flag set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (null != mMeasureListener) {
            mMeasureListener.onMeasured();
        }
        mMeasured = true;
    }

    public void setOnMeasureListener(MeasureListener listener) {
        // A listener set after a measure has already happened is called right away, so it does not
        // wait for the next pass.
        mMeasureListener = listener;
        if (mMeasured && null != mMeasureListener) {
            mMeasureListener.onMeasured();
        }
    }


    private interface FloatingTextViewManager {
        void addTips(View anchorView, int stringResId);

        void removeTips(View anchorView, boolean immediately);

        void release();
    }

    private static class FloatingTextViewManagerImpl implements FloatingTextViewManager {
        private final ViewGroup container;
        private final Context context;
        /**
         * Anchor to its tips view: showTips puts, removeTipsNow removes, and removeTips looks up
         * what to hide; a repeat add on one anchor replaces the entry.
         */
        private final HashMap<View, GuideFloatingTextView> tipsByAnchor;
        // Full-size layer above the content; tapping it dismisses the tips.
        private final FrameLayout overlayLayout;

        /**
         * One duration, read once from resources, serves both the show and the hide animation.
         */
        private final int animDuration;


        FloatingTextViewManagerImpl(Context context, ViewGroup container) {
            this.container = container;
            this.context = context;
            tipsByAnchor = new HashMap<>();
            animDuration = context.getResources()
                    .getInteger(R.integer.guide_text_show_anim_duration);

            // Created once and reused; showTips adds it only when it has no parent.
            overlayLayout = new FrameLayout(context);
            overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void addTips(View anchorView, int stringResId) {
            // Null only when the stored context is null.
            GuideFloatingTextView tips = createTipsView(stringResId);
            if (tips == null) {
                AppLog.logDebug(AppLog.LogCategory.GUIDE, TAG,
                        "addGuideTips ERROR: fail to create tips view.");
                return;
            }
            showTipsAnimated(anchorView, tips);
        }

        @Override
        public void removeTips(View anchorView, boolean immediately) {
            // An anchor without a map entry is logged and ignored, which also covers a second
            // remove after the first has finished.
            GuideFloatingTextView tips = tipsByAnchor.get(anchorView);
            if (tips == null) {
                AppLog.logDebug(AppLog.LogCategory.GUIDE, TAG,
                        "removeGuideTips ERROR: No tips view on anchor.");
                return;
            }
            if (immediately) {
                removeTipsNow(anchorView, tips);
            } else {
                hideTipsAnimated(anchorView, tips);
            }
        }

        @Override
        public void release() {
            removeAllFromContainer();
            tipsByAnchor.clear();
        }

        private GuideFloatingTextView createTipsView(int stringResId) {
            final Context context = getContext();
            if (context != null) {
                GuideFloatingTextView tips = new GuideFloatingTextView(context);
                tips.setText(stringResId);
                tips.setDirection(4);
                tips.setCancelButtonEnabled(false);
                // Two zero specs mean UNSPECIFIED, so the tip takes its natural size, which
                // layoutTipsView reads before the tip is attached.
                tips.measure(0, 0);
                return tips;
            }
            return null;
        }

        /**
         * Places the tip just below the anchor with its arrow over the anchor's horizontal centre,
         * and stores the animation offsets.
         */
        private void layoutTipsView(View anchorView, GuideFloatingTextView tips) {
            final Context context = getContext();
            if (context != null) {
                DisplayMetrics metrics = DisplayUtils.getInstance().getScreenMetrics(context);
                final boolean isRtl = CaptureFloatUtils.isRtl();
                float anchorViewX = anchorView.getX();
                float anchorViewY = anchorView.getY();
                float anchorViewWidth = Integer.valueOf(anchorView.getMeasuredWidth())
                        .floatValue();
                float anchorViewHeight = anchorView.getMeasuredHeight();
                float screenWidth = metrics.widthPixels;
                // Inset of the arrow from the tip's edge, used to line the arrow up with the
                // anchor centre.
                float tailSpace = tips.getUpArrowMarginSpace();

                FrameLayout.LayoutParams parentLp = (FrameLayout.LayoutParams) getContainerLayoutParams();
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.END;
                // The tip's top sits on the anchor's bottom edge.
                lp.topMargin = (int) (anchorViewY + anchorViewHeight);
                if (!isRtl) {
                    // E.g. screen 1080, anchor x 900 and width 100, arrow inset 40: 1080-900-50-40
                    // = 90, so the tip ends 40 px right of the anchor centre at 950; without
                    // fitsSystemWindows the container's inset margin, say 30, is subtracted,
                    // giving 60.
                    lp.rightMargin = Float
                            .valueOf(screenWidth - anchorViewX - anchorViewWidth / 2 - tailSpace)
                            .intValue() - (isFitsSystemWindows() ?
                            0 : parentLp.rightMargin);
                } else {
                    // Mirror of the LTR case measured from the left: 900+50-40 = 910, minus the
                    // container's left margin when it does not fit system windows.
                    lp.leftMargin = Float
                            .valueOf(anchorViewX + anchorViewWidth / 2 - tailSpace).intValue()
                            - (isFitsSystemWindows() ?
                            0 : parentLp.leftMargin);
                }

                tips.setLayoutParams(lp);

                // Offsets that move the tip's centre onto its arrow at the top edge. E.g. width
                // 300, inset 40: 150-40 = 110, or -110 in RTL; height 120 gives -60. Scale uses
                // the default centre pivot, so at scale 0 the tip shrinks onto the arrow point.
                tips.setExtra(TIPS_ANIM_TRANSLATION_X_KEY,
                        Integer.valueOf(
                                (tips.getMeasuredWidth() / 2 - tips.getUpArrowMarginSpace())
                                        * (isRtl ? -1 : 1)).floatValue());
                tips.setExtra(TIPS_ANIM_TRANSLATION_Y_KEY,
                        Integer.valueOf(tips.getMeasuredHeight() / (-2)).floatValue());
            }
        }

        private void removeTipsNow(View anchorView, GuideFloatingTextView tips) {
            // Drops the map entry, the tip and the shared overlay with its listener and guard
            // registration, then makes the two buttons clickable again.
            tipsByAnchor.remove(anchorView);
            removeFromContainer(tips);
            overlayLayout.setOnClickListener(null);
            ShowGuard.unregister(overlayLayout);
            removeFromContainer(overlayLayout);

            View view = container.findViewById(R.id.setting_icon);
            if (view != null) {
                view.setClickable(true);
            }
            view = container.findViewById(R.id.back_button);
            if (view != null) {
                view.setClickable(true);
            }
        }

        private void showTips(View anchorView, GuideFloatingTextView tips) {
            tipsByAnchor.put(anchorView, tips);

            // Kept invisible while its layout params are set and it is added to the container.
            tips.setVisibility(View.INVISIBLE);
            layoutTipsView(anchorView, tips);
            addToContainer(tips);
            tips.bringToFront();

            // Each show replaces the overlay's listener, so a tap hides the tip of the most
            // recently shown anchor, with animation.
            final View.OnClickListener clickOverlayListener = v -> onOverlayClick(anchorView, v);
            if (overlayLayout.getParent() == null) {
                addToContainer(overlayLayout);
            }
            // Putting the overlay above the tip means taps anywhere in the layout reach the
            // overlay.
            overlayLayout.bringToFront();
            overlayLayout.setOnClickListener(clickOverlayListener);
            // The guard callback hides this anchor's tip with animation and reports true.
            ShowGuard.register(overlayLayout, () -> onOverlayDismiss(anchorView));

            // Buttons are looked up by id in the container and skipped when absent; removeTipsNow
            // restores them.
            View view = container.findViewById(R.id.setting_icon);
            if (view != null) {
                view.setClickable(false);
            }
            view = container.findViewById(R.id.back_button);
            if (view != null) {
                view.setClickable(false);
            }
            tips.setVisibility(View.VISIBLE);
        }

        private ObjectAnimator createTipsAnimator(GuideFloatingTextView tips, float fromAlpha,
                float toAlpha, float fromScale, float toScale, float fromTranslationX,
                float toTranslationX, float fromTranslationY, float toTranslationY) {
            PropertyValuesHolder translationX = PropertyValuesHolder
                    .ofFloat(TRANSLATION_X, fromTranslationX, toTranslationX);
            PropertyValuesHolder translationY = PropertyValuesHolder
                    .ofFloat(TRANSLATION_Y, fromTranslationY, toTranslationY);
            PropertyValuesHolder scaleX = PropertyValuesHolder
                    .ofFloat(SCALE_X, fromScale, toScale);
            PropertyValuesHolder scaleY = PropertyValuesHolder
                    .ofFloat(SCALE_Y, fromScale, toScale);
            PropertyValuesHolder alpha = PropertyValuesHolder
                    .ofFloat(ALPHA, fromAlpha, toAlpha);
            // Cubic Bezier with control points (0,0) and (0.33,1).
            OplusBezierInterpolator interpolator = new OplusBezierInterpolator(0.0d, 0.0d, 0.33d, 1.0d,
                    true);

            // Start values are applied before the animator exists, so the view does not show its
            // old state before the first frame.
            tips.setTranslationX(fromTranslationX);
            tips.setScaleX(fromScale);
            tips.setScaleY(fromScale);
            tips.setAlpha(fromAlpha);

            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(tips,
                    translationX, translationY, scaleX, scaleY, alpha);
            anim.setInterpolator(interpolator);
            anim.setDuration(animDuration);
            return anim;
        }

        private void hideTipsAnimated(View anchorView, GuideFloatingTextView tips) {
            // Runs from full size at rest to alpha 0 and scale 0 at the arrow offsets.
            ObjectAnimator disappearAnim = createTipsAnimator(tips, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f,
                    (float) tips.getExtra(TIPS_ANIM_TRANSLATION_X_KEY), 0.0f,
                    (float) tips.getExtra(TIPS_ANIM_TRANSLATION_Y_KEY));

            disappearAnim.addListener(new BaseAnimListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removal waits for the animation end, so the map still holds the tip while it
                    // shrinks.
                    removeTipsNow(anchorView, tips);
                }
            });

            disappearAnim.start();
        }

        private void showTipsAnimated(View anchorView, GuideFloatingTextView tips) {
            showTips(anchorView, tips);

            // Reverse of the hide: starts collapsed at the arrow offsets and grows to full size in
            // place.
            ObjectAnimator appearAnim = createTipsAnimator(tips, 0.0f, 1.0f, 0.0f, 1.0f,
                    (float) tips.getExtra(TIPS_ANIM_TRANSLATION_X_KEY), 0.0f,
                    (float) tips.getExtra(TIPS_ANIM_TRANSLATION_Y_KEY), 0.0f);


            appearAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        // After the show animation the overlay is raised and relaid out again.
                        // updateViewLayout throws IllegalArgumentException when, for example, the
                        // overlay is no longer a child; the tip is then removed at once.
                        container.bringChildToFront(overlayLayout);
                        container.updateViewLayout(overlayLayout, overlayLayout.getLayoutParams());
                    } catch (IllegalArgumentException e) {
                        AppLog.logDebug(AppLog.LogCategory.VIEW, TAG,
                                "startShowTipsAnim.onAnimationEnd ERROR: " + e);
                        ShowGuard.unregister(overlayLayout);
                        removeTips(anchorView, true);
                    }
                }
            });

            appearAnim.start();
        }

        private void onOverlayClick(View anchorView, View v) {
            removeTips(anchorView, false);
        }

        private boolean onOverlayDismiss(View anchorView) {
            removeTips(anchorView, false);
            return true;
        }

        private void addToContainer(View view) {
            container.addView(view);
        }

        private void removeFromContainer(View view) {
            container.removeView(view);
        }

        private void removeAllFromContainer() {
            // The container is the outer layout, so every child is removed, not only tips and the
            // overlay.
            container.removeAllViews();
        }

        private Context getContext() {
            return context;
        }

        private boolean isFitsSystemWindows() {
            return container.getFitsSystemWindows();
        }

        private ViewGroup.LayoutParams getContainerLayoutParams() {
            return container.getLayoutParams();
        }

    }


    @Override
    public void applyInsets(Rect inset) {
        if (!getFitsSystemWindows()) {
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) getLayoutParams();
            layoutParams.leftMargin = inset.left;
            layoutParams.rightMargin = inset.right;
            setLayoutParams(layoutParams);
        }
    }
}
