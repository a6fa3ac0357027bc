/*
 * Provides a floating layer that looks like the edit screen. It inflates an effect background, a
 * menu area holding an options menu and a finish menu, and a top button panel, and it hides the
 * containers each time it is attached. Two animator factories fade these parts back in: one for
 * the background and one for the menu widgets. Each start listener makes its view visible only as
 * its fade begins. Callers supply the screenshot bitmap, the window insets and the long-shot
 * state; the long-shot state decides which menu items show. Every child reference may be null if
 * the layout lacks it, and each method checks before use.
 */
package com.coloros.screenshot.ui.widget.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.coloros.screenshot.ui.widget.CaptureLayoutFloat;
import com.coloros.screenshot.ui.widget.EffectView;
import com.coloros.screenshot.ui.widget.FinishMenu;
import com.coloros.screenshot.ui.widget.MenuLayout;
import com.coloros.screenshot.ui.widget.OptionsMenu;
import com.coloros.screenshot.ui.widget.guide.GuideTipsBaseLayout;
import com.lanmenix.talnoren.R;

import app.log.AppLog;
import app.log.ShotUtils;

import app.security.screenshot.LongshotReject;

import app.feature.LongShotConfig;

import app.talnoren.BitmapUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom layout to show floating fake edit widgets for Float Capture.
 */
public class FloatFakeEditBackground extends CaptureLayoutFloat {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("FloatFakeEditBackground");
    /**
     * Both durations are scaled once by ShotUtils.scaleByAnimation here and are fixed for the life
     * of this instance.
     */
    private final long mBackgroundDuration;
    private final long mMenuDuration;
    private final Interpolator mMenuInterpolator;
    /**
     * Pixel margin that initMenus passes to the menu layout as its margin offset.
     */
    private final int mOptionsMarginMain;

    private CaptureLayoutFloat mBaseLayout;
    private MenuLayout mMenuLayout;
    private GuideTipsBaseLayout mTopButtonPanel;
    private EffectView mBackground;

    private OptionsMenu mOptionsMenu;
    private FinishMenu mFinishMenu;

    /**
     * Read by onPrepareMenu. Until updateLongshotEnableState runs, the shot item is shown and the
     * reason is 0.
     */
    private boolean mLongshotEnabled = true;
    /**
     * Passed to Resources.getText as a resource id for the noshot item's condensed title.
     */
    private int mCurrentRejectReason = 0;

    public FloatFakeEditBackground(Context context) {
        this(context, null);
    }

    public FloatFakeEditBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatFakeEditBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FloatFakeEditBackground(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mBackgroundDuration = ShotUtils.scaleByAnimation(LongShotConfig.TimingParams.CAPTURE_FLOAT_ENTER_EDIT.getValue());
        mMenuDuration = ShotUtils.scaleByAnimation(LongShotConfig.TimingParams.CAPTURE_FLOAT_MENU.getValue());
        mMenuInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);

        mOptionsMarginMain = context.getResources().getDimensionPixelSize(R.dimen.options_margin_main);

        // Inflating with this as root and attaching returns this layout itself, so the lookups
        // below search its newly added children.
        View root = LayoutInflater.from(context).inflate(R.layout.capture_screen_layer_fake_edit_layout, this);
        if (root != null) {
            mBaseLayout = root.findViewById(R.id.capture_screen_layer_fake_edit_layout);
            mMenuLayout = root.findViewById(R.id.menu);
            mBackground = root.findViewById(R.id.fake_effect_background);
            mOptionsMenu = root.findViewById(R.id.fake_options);
            mFinishMenu = root.findViewById(R.id.fake_finishes);
            mTopButtonPanel = root.findViewById(R.id.guide_base_layout);
        } else {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "ERROR: fail to find root view");
        }
        // Each missing child is logged on its own and left null; every later use of these fields
        // checks for null first.
        if (mBaseLayout == null) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "ERROR: fail to find base layout");
        }
        if (mMenuLayout == null) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "ERROR: fail to find menu layout");
        }
        if (mBackground == null) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "ERROR: fail to find fake background");
        }
        if (mOptionsMenu == null) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "ERROR: fail to find fake options");
        }
        if (mFinishMenu == null) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "ERROR: fail to find fake finishes");
        }
        if (mTopButtonPanel == null) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "ERROR: fail to find top panel");
        }

        // Must run after the lookups, because it configures the menus found above.
        initMenus();
    }

    /**
     * Fades the effect background from 0 to 1 over the background duration. If the background view
     * is missing, nothing is added and the caller's set ends up empty.
     */
    private void addBackgroundAnimatorToAnimators(List<Animator> animators) {
        if (mBackground != null) {
            Animator animator = ObjectAnimator.ofFloat(mBackground, View.ALPHA, 0f, 1f);
            animator.setDuration(mBackgroundDuration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Alpha is reset before the base layout is made visible, so the first visible
                    // frame is transparent rather than a stale alpha.
                    mBackground.setAlpha(0f);
                    if (mBaseLayout != null) {
                        mBaseLayout.setVisibility(VISIBLE);
                    }
                }
            });
            animators.add(animator);
        }
    }

    /**
     * On start, shows the menu area and exactly one menu: the finish menu for long shot, the
     * options menu otherwise. If either menu is null, the area's alpha still animates but it stays
     * INVISIBLE from onAttachedToWindow.
     */
    private void addMenuAnimatorToAnimators(List<Animator> animators, boolean isLongshot) {
        if (mMenuLayout != null) {
            Animator animator = ObjectAnimator.ofFloat(mMenuLayout, View.ALPHA, 0f, 1f);
            animator.setInterpolator(mMenuInterpolator);
            animator.setDuration(mMenuDuration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (mOptionsMenu != null && mFinishMenu != null) {
                        mMenuLayout.setVisibility(VISIBLE);
                        if (isLongshot) {
                            mOptionsMenu.setVisibility(GONE);
                            mFinishMenu.setVisibility(VISIBLE);
                        } else {
                            mOptionsMenu.setVisibility(VISIBLE);
                            mFinishMenu.setVisibility(GONE);
                        }
                    }
                }
            });
            animators.add(animator);
        }
    }

    /**
     * Same interpolator and duration as the menu fade, so the top panel appears in step with the
     * menu.
     */
    private void addTopPanelAnimatorToAnimators(List<Animator> animators) {
        if (mTopButtonPanel != null) {
            Animator animator = ObjectAnimator.ofFloat(mTopButtonPanel, View.ALPHA, 0f, 1f);
            animator.setInterpolator(mMenuInterpolator);
            animator.setDuration(mMenuDuration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mTopButtonPanel.setVisibility(VISIBLE);
                }
            });
            animators.add(animator);
        }
    }

    /**
     * A set holding only the background fade, or an empty set if the background view is missing.
     */
    private Animator createFakeBackgroundShowAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        addBackgroundAnimatorToAnimators(animators);
        animatorSet.playTogether(animators);
        return animatorSet;
    }

    private Animator createFakeEditWidgetsShowAnimator(boolean isLongshot) {
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        addMenuAnimatorToAnimators(animators, isLongshot);
        // In long-shot mode the top panel is left out and stays INVISIBLE, as set in
        // onAttachedToWindow.
        if (!isLongshot) {
            addTopPanelAnimatorToAnimators(animators);
        }
        animatorSet.playTogether(animators);
        return animatorSet;
    }

    private void initMenus() {
        if (mOptionsMenu != null) {
            // Both menus share one prepare callback, so the shot and noshot rules apply to
            // whichever menu contains those items.
            mOptionsMenu.setOnPrepareMenuListener(this::onPrepareMenu);
            mOptionsMenu.update(R.menu.options);
        }
        if (mFinishMenu != null) {
            mFinishMenu.setOnPrepareMenuListener(this::onPrepareMenu);
            mFinishMenu.update(R.menu.finish);
        }
        if (mMenuLayout != null) {
            mMenuLayout.setMarginOffset(mOptionsMarginMain);
        }
    }

    /**
     * Example: with ACCEPTED, shot is visible and noshot hidden. With any other reject value, shot
     * is hidden and noshot is shown, its condensed title taken from that value.
     */
    private void onPrepareMenu(Menu menu) {
        showMenuItem(menu, R.id.shot, mLongshotEnabled, 0);
        showMenuItem(menu, R.id.noshot, !mLongshotEnabled, mCurrentRejectReason);
    }

    /**
     * A missing item is skipped. The condensed title is set even on a hidden item, and getText
     * returns the null default when the id is 0 or not found.
     */
    private void showMenuItem(Menu menu, int id, boolean visible, int reason) {
        final MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);

            final Resources resources = getResources();
            if (resources != null) {
                item.setTitleCondensed(resources.getText(reason, null));
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Hiding these three views on every attach leaves each one to be revealed by its
        // animator's start listener.
        if (mBaseLayout != null) {
            mBaseLayout.setVisibility(INVISIBLE);
        }
        if (mMenuLayout != null) {
            mMenuLayout.setVisibility(INVISIBLE);
        }
        if (mTopButtonPanel != null) {
            mTopButtonPanel.setVisibility(INVISIBLE);
        }
    }

    /**
     * Insets always go to the base layout and the top panel. The menu layout gets them as user
     * insets only when hasUserInsets is true.
     */
    public void setBackgroundWindowInsets(Rect window, boolean hasUserInsets) {
        if (mBaseLayout != null) {
            mBaseLayout.applyInsets(window);
        }
        if (mTopButtonPanel != null) {
            mTopButtonPanel.applyInsets(window);
        }
        if (mMenuLayout != null && hasUserInsets) {
            mMenuLayout.setUserInsets(window);
        }
    }

    public void setFakeBackground(Bitmap bitmap, int show) {
        // An unusable bitmap is ignored and the previous effect stays in place; show is passed
        // through unchanged.
        if (mBackground != null && BitmapUtils2.isUsable(bitmap)) {
            mBackground.setEffect(bitmap, show);
        }
    }

    public void updateLongshotEnableState(LongshotReject longshotReject) {
        // A null argument counts as accepted with reason 0. Otherwise only ACCEPTED enables long
        // shot, and the reject's value becomes the reason.
        if (longshotReject != null) {
            mLongshotEnabled = longshotReject == LongshotReject.ACCEPTED;
            mCurrentRejectReason = longshotReject.getValue();
        } else {
            mLongshotEnabled = true;
            mCurrentRejectReason = 0;
        }
        // Both menus reload their items after the stored state changes.
        if (mOptionsMenu != null) {
            mOptionsMenu.loadItems();
        }
        if (mFinishMenu != null) {
            mFinishMenu.loadItems();
        }
    }

    /**
     * Builds a new set on every call, so each caller gets its own animator to start.
     */
    public Animator getFakeBackgroundShowAnimator() {
        return createFakeBackgroundShowAnimator();
    }

    public Animator getFakeEditWidgetsShowAnimator(boolean isLongshot) {
        return createFakeEditWidgetsShowAnimator(isLongshot);
    }
}
