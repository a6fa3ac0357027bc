/*
 * Shows and hides the area-screenshot menu panel with loaded show and hide animations. A top bar
 * is included when lens translation is enabled. setMenuVisibility clears any running animation,
 * resets the current-animation marker and starts the next animation. Each MenuAnimationListener
 * marks its own animation as current when it starts. When it ends, it runs its end action only if
 * its animation is still current, and otherwise only its cancel action. The menu and the top bar
 * both start GONE after onCreateView.
 */
package com.coloros.screenshot.screenshot.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import com.coloros.screenshot.screenshot.area.AreaForceImmersiveHelper;
import com.lanmenix.talnoren.R;
import app.feature.FeatureFlag;
import app.log.AppLog;
import app.log.NameProvider;
import translate.LensManager;

public class AreaMenuFragment
        extends Fragment
        implements NameProvider {
    private final String TAG = "[TalnoRen]" + AppLog.padTag(getClassName());
    private ViewGroup mMenu;
    private ViewGroup mTopBar;
    private Animation mShowMenuAnimate;
    private Animation mHideMenuAnimate;
    /**
     * Animation that most recently started and has not finished as current; null when none has, or
     * after setMenuVisibility reset it. Guarded by mCurrentMenuAnimLock.
     */
    private volatile Animation mCurrentMenuAnim;
    private final Object mCurrentMenuAnimLock = new Object();

    /**
     * mBindAnimation identifies which animation this listener belongs to when it is compared
     * against mCurrentMenuAnim.
     */
    private class MenuAnimationListener
            implements Animation.AnimationListener {
        private final Animation mBindAnimation;
        private Runnable mOnStart;
        private Runnable mOnEnd;
        private Runnable mOnCancel;

        MenuAnimationListener(Animation bindAnimation) {
            mBindAnimation = bindAnimation;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Ignored when no menu view was found, since every action touches mMenu.
            if (null != mMenu) {
                synchronized (mCurrentMenuAnimLock) {
                    mCurrentMenuAnim = mBindAnimation;
                    if (null != mOnStart) {
                        mOnStart.run();
                    }
                }
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (null != mMenu) {
                synchronized (mCurrentMenuAnimLock) {
                    // If another animation has started since this one, the end step is skipped and
                    // only the cancel action runs. For example, a hide superseded by a show does
                    // not set the menu GONE.
                    if (mCurrentMenuAnim == mBindAnimation) {
                        if (null != mOnEnd) {
                            mOnEnd.run();
                        }
                        // Cleared after the end action, so only the first end callback while this
                        // animation is current runs it.
                        mCurrentMenuAnim = null;
                    } else {
                        if (null != mOnCancel) {
                            mOnCancel.run();
                        }
                    }
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // no-op
        }

        /**
         * The setters return this so that the three actions can be chained when the listener is
         * built; they take the same lock as the callbacks.
         */
        MenuAnimationListener setOnCancel(Runnable r) {
            synchronized (mCurrentMenuAnimLock) {
                mOnCancel = r;
                return this;
            }
        }

        MenuAnimationListener setOnEnd(Runnable r) {
            synchronized (mCurrentMenuAnimLock) {
                mOnEnd = r;
                return this;
            }
        }

        MenuAnimationListener setOnStart(Runnable r) {
            synchronized (mCurrentMenuAnimLock) {
                mOnStart = r;
                return this;
            }
        }
    }

    public AreaMenuFragment() {
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "new AreaMenuFragment");
    }

    /**
     * All three conditions must hold: the feature flag is on, the context is non-null and
     * LensManager reports the lens API enabled. Otherwise no top bar is managed.
     */
    private boolean isTranslateEnabled(Context context) {
        return FeatureFlag.AREA_LENS_TRANSLATE.isEnabled()
                && null != context
                && LensManager.getInstance(context).isLensApiEnabled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_area_screenshot_menu_pannel, container, false);
        final Context ctx = getContext();
        if (null != rootView && null != ctx) {
            if (isTranslateEnabled(ctx)) {
                mTopBar = rootView.findViewById(R.id.top_bar);
            } else {
                // With a null top bar, every later step skips it, and the top-bar view keeps
                // whatever state the layout gives it.
                mTopBar = null;
            }
            mMenu = rootView.findViewById(R.id.menu);
            if (null != mMenu) {
                AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "onCreateView : get AreaScreenshot menu view success.");
                View view = mMenu.findViewById(R.id.nav_bar_space);
                if (null != view) {
                    if (AreaForceImmersiveHelper.isNeverForced()) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
                final ViewGroup menuEntry = mMenu.findViewById(R.id.options);
                if (null != menuEntry) {
                    AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "onCreateView : get AreaScreenshot menu options success.");
                    // Both views start GONE; setMenuVisibility(true) reveals them through the show
                    // animation.
                    mMenu.setVisibility(View.GONE);
                    if (null != mTopBar) {
                        mTopBar.setVisibility(View.GONE);
                    }
                    mShowMenuAnimate = AnimationUtils.loadAnimation(ctx, R.anim.area_screenshot_menu_show);
                    if (null != mShowMenuAnimate) {
                        // During the show animation the views are visible but disabled. They are
                        // enabled only when the animation ends while still current, so taps are
                        // not accepted mid-animation.
                        mShowMenuAnimate.setAnimationListener(new MenuAnimationListener(mShowMenuAnimate)
                                .setOnStart(() -> {
                                    AppLog.logVerbose(AppLog.LogCategory.GESTURE, TAG, "show menu anim start.");
                                    mMenu.setVisibility(View.VISIBLE);
                                    mMenu.setEnabled(false);
                                    if (null != mTopBar) {
                                        mTopBar.setVisibility(View.VISIBLE);
                                        mTopBar.setEnabled(false);
                                    }
                                })
                                .setOnEnd(() -> {
                                    mMenu.setEnabled(true);
                                    mMenu.clearAnimation();
                                    if (null != mTopBar) {
                                        mTopBar.setEnabled(true);
                                        mTopBar.clearAnimation();
                                    }
                                    AppLog.logVerbose(AppLog.LogCategory.GESTURE, TAG, "show menu anim end.");
                                })
                                .setOnCancel(() -> AppLog.logVerbose(AppLog.LogCategory.GESTURE, TAG, "show menu anim canceled.")));
                    }

                    mHideMenuAnimate = AnimationUtils.loadAnimation(ctx, R.anim.area_screenshot_menu_hide);
                    if (null != mHideMenuAnimate) {
                        // The hide animation disables the views at once and sets them GONE only at
                        // its end. A canceled hide only logs, so the views stay visible and
                        // disabled until a later show animation ends.
                        mHideMenuAnimate.setAnimationListener(new MenuAnimationListener(mHideMenuAnimate)
                                .setOnStart(() -> {
                                    AppLog.logVerbose(AppLog.LogCategory.GESTURE, TAG, "hide menu anim start.");
                                    mMenu.setEnabled(false);
                                    if (null != mTopBar) {
                                        mTopBar.setEnabled(false);
                                    }
                                })
                                .setOnEnd(() -> {
                                    mMenu.clearAnimation();
                                    mMenu.setVisibility(View.GONE);
                                    if (null != mTopBar) {
                                        mTopBar.clearAnimation();
                                        mTopBar.setVisibility(View.GONE);
                                    }
                                    AppLog.logVerbose(AppLog.LogCategory.GESTURE, TAG, "hide menu anim end.");
                                })
                                .setOnCancel(() -> AppLog.logVerbose(AppLog.LogCategory.GESTURE, TAG, "hide menu anim canceled.")));
                    }
                    return rootView;
                }
                AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "onCreateView ERROR: fail to get AreaScreenshot menu options.");
            }
        }
        AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "onCreateView ERROR: fail to get AreaScreenshot Menu View.");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Overrides Fragment's options-menu hook to drive this panel. It does nothing before
     * onCreateView has found the menu. On show, the views are made visible before the animation
     * starts so that it can draw; on hide, visibility is left for the hide end step.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        if (null != mMenu) {
            AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "setMenuVisibility : " + visible);
            synchronized (mCurrentMenuAnimLock) {
                mMenu.clearAnimation();
                mCurrentMenuAnim = null;
                if (visible) {
                    AppLog.logVerbose(AppLog.LogCategory.GESTURE, TAG, "start show menu.");
                    mMenu.setVisibility(View.VISIBLE);
                    mMenu.startAnimation(mShowMenuAnimate);
                    if (null != mTopBar) {
                        mTopBar.setVisibility(View.VISIBLE);
                        mTopBar.startAnimation(mShowMenuAnimate);
                    }
                } else {
                    AppLog.logVerbose(AppLog.LogCategory.GESTURE, TAG, "start hide menu.");
                    mMenu.startAnimation(mHideMenuAnimate);
                    if (null != mTopBar) {
                        mTopBar.startAnimation(mHideMenuAnimate);
                    }
                }
            }
        }
    }

    @Override
    public String getClassName() {
        return "AreaMenuFragment";
    }

}
