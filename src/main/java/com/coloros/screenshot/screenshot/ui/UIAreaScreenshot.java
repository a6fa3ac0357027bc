/*
 * Runs the area-screenshot window, which has two paths chosen by mContext.isToJump(). When it is
 * false, the window is built from the cached capture with a canvas fragment and a menu fragment,
 * reports clipped-area changes, and exits through an animation on save, cancel or translate. When
 * it is true, a preview layout is shown instead. The base-class hooks (decor, dialog, content
 * view, prepare, show, update) fill ConcurrentBundle objects with "UpdateDialog" and
 * "UpdateContent" entries and pass them to mContext.updateContent. Starting a longshot calls
 * beginStartingLongshot and then endStaringLongshot. These share AnimController phase flags, the
 * ScreenshotCache bitmaps and the AreaScreenshotHelper suspended flag, which is set while the area
 * window is shown and cleared on hide or dismiss.
 */
package com.coloros.screenshot.screenshot.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.coloros.screenshot.common.anim.AnimController;
import com.coloros.screenshot.common.anim.AnimStage;
import com.coloros.screenshot.common.core.ScreenshotUiEvent;
import com.coloros.screenshot.screenshot.anim.AreaSaveExitAnim;
import com.coloros.screenshot.screenshot.anim.BaseAnimListener;
import com.coloros.screenshot.screenshot.area.AreaForceImmersiveHelper;
import com.coloros.screenshot.screenshot.area.AreaSaveAnimHandler;
import com.coloros.screenshot.screenshot.area.AreaScreenshotHelper;
import com.coloros.screenshot.screenshot.area.AreaScreenshotRender;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.coloros.screenshot.screenshot.fragment.AreaCanvasFragment;
import com.coloros.screenshot.screenshot.fragment.AreaFragmentHost;
import com.coloros.screenshot.screenshot.fragment.AreaFragmentLifecycle;
import com.coloros.screenshot.screenshot.fragment.AreaMenuFragment;
import com.coloros.screenshot.screenshot.guide.SettingsGuideHandler;
import com.coloros.screenshot.screenshot.state.ScreenshotState;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.dialog.DialogConstants;
import com.coloros.screenshot.ui.drawable.ImageDrawable;
import com.coloros.screenshot.ui.drawable.SafeBitmapDrawable;
import com.coloros.screenshot.ui.widget.BackButton;
import com.coloros.screenshot.ui.widget.SettingsButton;
import com.coloros.screenshot.ui.widget.area.AreaFrameLayout;
import com.coloros.screenshot.ui.widget.guide.GuideTipsBaseLayout;
import com.coloros.screenshot.ui.widget.longshot.LongshotDonePageLayout;
import com.lanmenix.talnoren.R;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import app.cache.ScreenshotCache;
import app.event.ReportEvent;
import app.talnoren.BitmapUtils2;
import app.talnoren.ui.ViewFinder;
import app.thread.MainThreads;
import app.guide.PanelGuideController;
import app.security.screenshot.LongshotReject;
import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;
import thread.AppThreads;
import hypnus.HypnusAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with the dialog as its dismiss, key and show listener, and with the fragment
 * host for fragment creation and canvas callbacks, so most public methods here are callbacks
 * rather than direct entry points.
 */
public class UIAreaScreenshot
        extends ScreenshotUI
        implements ViewFinder,
        Dialog2.DismissListener,
        Dialog2.KeyListener,
        AreaFragmentHost.OnCreateAreaFragmentsListener,
        AreaCanvasFragment.AreaCanvasListener,
        DialogInterface.OnShowListener {
    /**
     * The theme-wrapped context is built once and reused for the colors and the trigger distance
     * read here, and later for the fragment host and the save animation.
     */
    public UIAreaScreenshot(final ScreenshotContext context, final String name) {
        super(context, name);
        mImmersiveHelper = new AreaForceImmersiveHelper(context);
        mThemeContext = ShotUtils.wrapWithTheme(context.getContext());
        final Context themeContext = mThemeContext;
        mBackgroundColor =
                ShotUtils.getColorDefault(themeContext, R.color.blur_foreground_color);
        mIdleBackgroundColor = ShotUtils.getColorDefault(themeContext,
                R.color.area_idle_background_color);
        mAreaAdjustedTriggerDistance = themeContext.getResources()
                .getDimensionPixelSize(R.dimen.area_adjusted_trigger_distance);
    }

    /** get the event session */
    public EventRecorder getEventSession() {
        return mContext.getEventSession();
    }

    /** get the message id shown by this UI */
    protected int getMessage() {
        return ScreenshotUiEvent.SCREENSHOT_AREA_SCREENSHOT_SHOW.ordinal();
    }

    /** get the dialog name */
    protected String getDialogName() {
        return "AreaScreenshot";
    }

    /** initialize the decorate view */
    protected void onInitDecorView(final View decor) {
        super.onInitDecorView(decor);
        // mDecor must be stored before setPreviewBackground runs, because that method dereferences
        // it without a null check.
        mDecor = decor;
        setPreviewBackground();
        // The preview path clears forced immersive mode on the decor, while the area path applies
        // it; showAreaUI later reads isImmersiveForced to pick the window type.
        if (mContext.isToJump()) {
            mImmersiveHelper.clearImmersive(mDecor);
        } else {
            mImmersiveHelper.applyImmersive(mDecor);
        }
    }

    /** initialize the dialog */
    protected void onInitDialog(final Dialog2 dialog) {
        super.onInitDialog(dialog);
        mContext.loadLongshotReject(false);
        // When the dialog has no extra data, a fresh bundle is used only for this update; it is
        // not stored back into the dialog.
        ConcurrentBundle bundle = dialog.getExtraData();
        if (bundle == null) {
            bundle = new ConcurrentBundle();
        }

        bundle.put("UpdateDialog", dialog);
        // The dialog and the preview image are put into the bundle before the report event, so the
        // content sees the same bundle contents on both paths.
        updatePreviewImage(bundle);
        if (mContext.isToJump()) {
            bundle.put("UpdateContent", ReportEvent.REPORT_DONE);
            // On the preview path the done layout is made visible right away, because no area
            // selection step comes first.
            setViewVisibility();
        } else {
            bundle.put("UpdateContent", ReportEvent.REPORT_INIT);
        }

        mContext.updateContent(bundle);
    }

    /** initialize the inner content view */
    protected void onInitContentView(final View root) {
        super.onInitContentView(root);
        // These layouts are looked up only on the area path, so on the preview path they stay null
        // and getWindowView returns null.
        if (!mContext.isToJump()) {
            mUILayout = root.findViewById(R.id.FragmentAreaLayout);
            mBaseLayout = root.findViewById(R.id.FragmentBaseLayout);
            mBackgroundLayout = root.findViewById(R.id.FragmentBackgroundLayout);
            // Backgrounds are cleared here and set again in getWindowView with the idle color and
            // the blurred capture.
            if (mBaseLayout != null) {
                mBaseLayout.setBackground(null);
            }
            if (mBackgroundLayout != null) {
                mBackgroundLayout.setBackground(null);
            }
        }
    }

    /** prepare the UI show */
    protected void onUIPrepare(final ConcurrentBundle bundle) {
        // The flags are added before the super call so that the base class prepare step already
        // sees them in the bundle.
        bundle.put("FromEdit", Boolean.TRUE);
        bundle.put("FromArea", Boolean.TRUE);
        super.onUIPrepare(bundle);
    }

    /** show the UI */
    protected void onUIShow(final ConcurrentBundle bundle) {
        super.onUIShow(bundle);
        mContext.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
        // Preview path: the state moves to DONE, then either the existing dialog is shown again or
        // the preview is built for the first time.
        if (mContext.isToJump()) {
            mContext.changeState(ScreenshotState.DONE);
            Dialog2 dialog = findDialog();
            ConcurrentBundle bundle2;
            // Once a preview has been shown, a later show reuses the found dialog and only resets
            // click state, instead of creating a second preview window.
            if (dialog != null && mIsAlreadyInPreview) {
                dialog.show();
                bundle2 = new ConcurrentBundle();
                bundle2.put("UpdateDialog", dialog);
                bundle2.put("UpdateContent", ReportEvent.REPORT_RESET_CLICK_STATE);
                mContext.updateContent(bundle2);
            } else {
                // The guide handler is bound only when auto longshot is on, matching
                // setViewVisibility, which configures the same handler under the same flag.
                if (FeatureFlag.AUTO_LONGSHOT.isEnabled()) {
                    mGuideHandler.bindContext(mContext);
                }

                mContext.setShortcutsPanelState(true);
                showPreviewUI(bundle);
                mIsAlreadyInPreview = true;
                mContext.showNavigationBar();
            }
        } else {
            // A new lifecycle and host are created on each area show; mHost is what showMenu,
            // hideMenu and triggerStartLongshot use to reach the fragments.
            mHostLifeCycle = new AreaFragmentLifecycle();
            mContext.changeState(ScreenshotState.AREA);

            mHost = mHostLifeCycle.attachAreaHost(mThemeContext, AppThreads.MAIN.getHandler(),
                    this, this);
            showAreaUI(bundle);
        }
    }

    /** update the UI */
    protected void onUIUpdate(ConcurrentBundle bundle) {
        super.onUIUpdate(bundle);
        // After a REPORT_CLOSE event sets mIsClose, every later update is ignored until
        // onDialogDismiss clears the flag.
        if (mIsClose) {
            return;
        }

        // The event is read from the bundle under EVENT_KEY; a value of another type would throw
        // on this cast.
        ReportEvent event = ReportEvent.DEFAULT;
        if (bundle != null) {
            event = (ReportEvent) bundle.get(EVENT_KEY);
        }

        // DELETE_EXIT hides the guide and stops the context after the configured delay, posted on
        // the main handler.
        if (event == ReportEvent.DELETE_EXIT) {
            if (FeatureFlag.AUTO_LONGSHOT.isEnabled()) {
                mGuideHandler.hideGuide(true);
            }

            long delay = LongShotConfig.TimingParams.DELETE_EXIT_DELAY.getValue();
            MainThreads.getHandler().postDelayed(() -> mContext.stop(0, true), delay);
        } else if (event == ReportEvent.REPORT_AREA_SAVE_COMPLETE) {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "REPORT_AREA_SAVE_COMPLETE : start exit after save.");
            // Save completion plays the save animation on the decor and closes with the save
            // reason only when it finishes.
            new AreaSaveAnimHandler(
                    mThemeContext,
                    mDecor,
                    () -> onExitAfterSave()
            ).start();
        } else if (ReportEvent.REPORT_AREA_DISMISS == event) {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "REPORT_AREA_DISMISS : start exit after cancel.");
            // Area dismiss and translate dismiss share the cancel animation but pass different
            // close reasons to mContext.close.
            onCancelDialog(CLOSE_REASON);
        } else if (ReportEvent.REPORT_TRANSLATE_DISMISS == event) {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "REPORT_TRANSLATE_DISMISS : start exit after cancel.");
            onCancelDialog(CLOSE_REASON_AREA);
        } else if (ReportEvent.REPORT_AREA_CLICK_LONGSHOT == event) {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "REPORT_AREA_CLICK_LONGSHOT : click longshot button.");
            triggerStartLongshot();
        } else {
            // Every other event is forwarded to the content together with the current dialog;
            // REPORT_CLOSE is forwarded too, after marking the UI closed.
            if (event == ReportEvent.REPORT_CLOSE) {
                mIsClose = true;
            }
            if (bundle == null) {
                bundle = new ConcurrentBundle();
            }
            // The preview image is refreshed only on the preview path, where the content shows the
            // capture.
            if (mContext.isToJump()) {
                updatePreviewImage(bundle);
            }
            bundle.put("UpdateDialog", findDialog());
            bundle.put("UpdateContent", event);
            mContext.updateContent(bundle);
        }
    }

    /**
     * Adds a copy of the cached capture as a single-image drawable under "PreviewImage". A null
     * bundle or a null bitmap leaves things unchanged.
     */
    private void updatePreviewImage(final ConcurrentBundle bundle) {
        if (bundle != null) {
            Bitmap bitmap = ScreenshotCache.getInstance().getScreenshotBitmap();
            if (bitmap != null) {
                List<Bitmap> images = new ArrayList<>();
                images.add(bitmap);
                bundle.put("PreviewImage",
                        new ImageDrawable(images, null, "Area"));
            }
        }
    }

    /**
     * The area dialog is shown only when the cached capture bitmap is usable; otherwise nothing is
     * shown and the helper is not suspended.
     */
    private void showAreaUI(final ConcurrentBundle bundle) {
        if (BitmapUtils2.isUsable(ScreenshotCache.getInstance().getBitmap())) {
            AppLog.logInfo(AppLog.LogCategory.UI, TAG, "onUIShow : new capture bitmap");

            EventRecorder session = getEventSession();
            if (session != null) {
                session.addEvent(EventType.AREASCREENSHOT, null);
            }

            // The defaults draw system bar backgrounds and layout bounds, and treat the navigation
            // bar as hidden only when it does not occupy the screen.
            app.talnoren.ui.EventType windowType = app.talnoren.ui.EventType.AREA_SCREENSHOT;
            boolean isNavigationBarHide = !AreaScreenshotHelper.getInstance().isNavigationBarOccupying();
            boolean drawsSystemBarBackground = true;
            boolean drawsLayoutBounds = true;
            // With forced immersive mode the window becomes a CAPTURE window with no system bar
            // drawing, and the navigation bar is treated as hidden.
            if (mImmersiveHelper.isImmersiveForced()) {
                windowType = app.talnoren.ui.EventType.CAPTURE;
                drawsSystemBarBackground = false;
                drawsLayoutBounds = false;
                isNavigationBarHide = true;
            }

            int orientation = mContext.getScreenOrientation();
            // The trailing arguments pass this and mHostLifeCycle as listeners, so fragment
            // lifecycle events reach the host created in onUIShow.
            showActivity(this, R.layout.area,
                    1,
                    getDialogName(),
                    DialogConstants.items,
                    windowType, bundle,
                    0, mIdleBackgroundColor,
                    R.style.ScreenshotDialogEnterAnim,
                    false, drawsSystemBarBackground,
                    drawsLayoutBounds, orientation,
                    -2142765056, 0,
                    isNavigationBarHide, false, this, mHostLifeCycle, this);

            // Suspension is set only after the dialog has been requested, and is cleared again in
            // onHideDialog and in onDialogDismiss.
            AreaScreenshotHelper.getInstance().setSuspended(true);
        }
    }

    @Override
    public AreaCanvasFragment onCreateAreaCanvasFragment() {
        // Returns null when no screenshot is cached; otherwise the canvas gets the bitmap, the
        // menu show and hide callbacks, this as its longshot handler, and a supplier for the event
        // session.
        Bitmap bitmap = ScreenshotCache.getInstance().getScreenshotBitmap();
        if (bitmap != null) {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onCreateAreaCanvasFragment : create canvas fragment.");
            AreaCanvasFragment canvas = new AreaCanvasFragment();
            canvas.setSourceScreenshot(bitmap);
            canvas.setDisplayMenuFunction(
                    () -> showMenu(),
                    () -> hideMenu()
            );
            canvas.setLongshotHandler(this);
            canvas.setEventHelper(this::getEventSession);
            // The canvas is registered with the shared renderer so that render results reach this
            // fragment.
            AreaScreenshotRender.getInstance().setRenderListener(canvas);
            return canvas;
        }
        AppLog.logDebug(AppLog.LogCategory.UI, TAG, "onCreateAreaCanvasFragment : fail to get screenshot cache.");
        return null;
    }

    @Override
    public AreaMenuFragment onCreateMenuPanelFragment() {
        return new AreaMenuFragment();
    }

    /**
     * Hides the menu fragment and then updates the area layout background with true; showMenu does
     * the reverse. Both do nothing until mHost exists.
     */
    private void hideMenu() {
        if (mHost != null) {
            AreaMenuFragment menu = mHost.getMenuFragment();
            if (menu != null) {
                menu.setMenuVisibility(false);
            }

            if (mUILayout != null) {
                mUILayout.onUpdateBackground(true);
            }
        }
    }

    private void showMenu() {
        if (mHost != null) {
            AreaMenuFragment menu = mHost.getMenuFragment();
            if (menu != null) {
                menu.setMenuVisibility(true);
            }

            if (mUILayout != null) {
                mUILayout.onUpdateBackground(false);
            }
        }
    }

    /**
     * Uses the done layout when auto longshot is on and the plain longshot layout otherwise, on
     * the blur foreground color rather than the idle color.
     */
    private void showPreviewUI(final ConcurrentBundle bundle) {
        int orientation = mContext.getScreenOrientation();
        int layoutId = R.layout.longshot;
        if (FeatureFlag.AUTO_LONGSHOT.isEnabled()) {
            layoutId = R.layout.longshot_done;
        }
        showActivity(this,
                layoutId,
                1,
                getDialogName(),
                DialogConstants.items,
                app.talnoren.ui.EventType.AREA_PREVIEW, bundle,
                0, mBackgroundColor,
                R.style.ScreenshotDialogEnterAnim, false, true,
                true, orientation,
                -2142765056, 0,
                false, false, this, DialogConstants.windowListener,
                DialogConstants.showListener);
    }

    /**
     * hide the UI
     *
     * @param dialog - the dialog
     */
    protected void onHideDialog(final Dialog2 dialog) {
        super.onHideDialog(dialog);
        // Hiding the dialog releases the helper suspension, resets the state to NONE and brings
        // back the fingerprint icon hidden in onShow.
        AreaScreenshotHelper.getInstance().setSuspended(false);
        mContext.changeState(ScreenshotState.NONE);
        mContext.showFingerprintIcon();
    }

    @Override
    public void onDialogDismiss() {
        mContext.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
        // Clearing mIsClose lets the next session's onUIUpdate calls be processed again.
        mIsClose = false;
        AreaScreenshotHelper.getInstance().setSuspended(false);
        mContext.showFingerprintIcon();
    }

    /** is cancel intercepted */
    public boolean onInterceptCancel() {
        return false;
    }

    /** is dismiss intercepted */
    public boolean onInterceptDismiss() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onBackPressed : " + getClassName());
        // The guide is hidden first so that it does not stay on screen during the cancel
        // animation.
        if (FeatureFlag.AUTO_LONGSHOT.isEnabled()) {
            mGuideHandler.hideGuide(true);
        }
        boolean isBackButton = false;
        // A back button exists only in the preview layout, so a tap is checked only on that path;
        // otherwise the press counts as the back key.
        if (mContext.isToJump()) {
            BackButton back = (BackButton) onFindViewById(R.id.back_button);
            if (back != null) {
                isBackButton = back.isTapped();
            }
        }
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onBackPressed : isBackButton=" + isBackButton);

        EventRecorder session = getEventSession();
        if (session != null) {
            EventParams eventParams = new EventParams();
            // The UI state records which path was active, and the event type tells a back button
            // tap from a back key press.
            eventParams.put("UIState", mContext.isToJump() ? "AreaPreview" : "Area");
            if (isBackButton) {
                session.addEvent(EventType.BACKBUTTON, eventParams);
            } else {
                session.addEvent(EventType.BACKKEY, eventParams);
            }
        }

        // Returns true so the back press is consumed; closing is left to the cancel animation.
        onCancelDialog(CLOSE_REASON);
        return true;
    }

    /**
     * Closes with the given reason when the exit animation ends or is cancelled; without a decor
     * view only a log line is written and close is not called.
     */
    private void onCancelDialog(final String closeReason) {
        if (mDecor != null) {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onCancelDialog : start exit after cancel.");
            AreaSaveExitAnim handler = new AreaSaveExitAnim(mDecor, mContext.getContext());
            handler.startAnimation(new BaseAnimListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mContext.close(closeReason);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mContext.close(closeReason);
                }
            });
        } else {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onCancelDialog : no decor view");
        }
    }

    @Override
    public View onFindViewById(final int id) {
        View target = null;
        // Looks the id up in the current dialog and returns null when no dialog is found.
        ViewFinder dialog = findDialog();
        if (dialog != null) {
            target = dialog.onFindViewById(id);
        }
        return target;
    }

    public void setViewVisibility() {
        ViewFinder dialog = findDialog();
        if (dialog != null) {
            View view = null;
            // The view id to reveal depends on the auto longshot flag and must match the layout
            // chosen in showPreviewUI.
            if (FeatureFlag.AUTO_LONGSHOT.isEnabled()) {
                view = dialog.onFindViewById(R.id.longshot_layout_done);
            } else {
                view = dialog.onFindViewById(R.id.layout);
            }

            if (view != null) {
                view.setVisibility(View.VISIBLE);

                if (FeatureFlag.AUTO_LONGSHOT.isEnabled()) {
                    // Under auto longshot the settings button is initialised, and the guide tips
                    // layout is linked to it only when both views are present before the guide is
                    // requested.
                    if (view instanceof LongshotDonePageLayout) {
                        ((LongshotDonePageLayout) view).extraPadding();
                    }
                    SettingsButton settingsButton = view.findViewById(R.id.setting_icon);
                    if (settingsButton != null) {
                        settingsButton.init(mContext, TAG, "EDIT");
                    }
                    GuideTipsBaseLayout guideView = view.findViewById(R.id.guide_base_layout);
                    if (guideView != null && settingsButton != null) {
                        mGuideHandler.setGuideTipsLayout(guideView).setSettingsButton(settingsButton);
                    }
                    mGuideHandler.requestShow(mContext);
                }
            }
        }
    }

    @Override
    public boolean onAdjustVolume(final int direction) {
        // Returns the no-volume flag as the handled result; the volume is changed without UI only
        // when both flags are on. For example, with the no-volume flag on and the no-UI flag off,
        // the key is consumed but the volume does not change.
        boolean hideVolume = FeatureFlag.NO_VOLUME_ON_LONGSHOT.isEnabled();
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG,
                "onAdjustVolume " + direction + " : " + getClassName() + "=" + hideVolume);
        if (hideVolume && FeatureFlag.ADJUST_VOLUME_NO_UI.isEnabled()) {
            mContext.adjustVolume(direction);
        }
        return hideVolume;
    }

    /** get the class loader */
    public ClassLoader getClassLoader() {
        return mContext.getContext().getClassLoader();
    }

    /** get the class name */
    public String getClassName() {
        return "UIAreaScreenshot";
    }

    /**
     * An unprovisioned device always rejects without a prompt. A provisioned one rejects any value
     * other than ACCEPTED and prompts with that value.
     */
    public boolean isRejectLongshot() {
        boolean result;
        if (mContext.isDeviceProvisioned()) {
            LongshotReject reject = mContext.getLongshotReject();
            result = !LongshotReject.ACCEPTED.equals(reject);
            if (result) {
                mContext.prompt(reject.getValue());
            }
        } else {
            result = true;
        }
        return result;
    }

    public void onShow(final DialogInterface dialog) {
        // The fingerprint icon is hidden while the dialog is showing and shown again in
        // onHideDialog and onDialogDismiss.
        mContext.hideFingerprintIcon();
    }

    @Override
    public void beginStartingLongshot() {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "beginStartingLongshot");
        EventRecorder session = getEventSession();
        if (session != null) {
            EventParams eventParams = new EventParams();
            eventParams.put("Disabled", "false");
            // The enter type depends on whether triggerStartLongshot set the click flag before the
            // canvas called back.
            eventParams.put("EnterType", mIsStartingLongshotByClick ? "AreaLongshotButton" : "Area");
            session.addEvent(EventType.LONGSHOT, eventParams);
        }
        // The guide panel is marked complete only for a longshot started from the area itself, not
        // from the button.
        if (!mIsStartingLongshotByClick) {
            PanelGuideController.completeGuidePanel(mContext.getContext());
        }
        // Without a found dialog, no state changes happen and no LONGSHOT_START message is sent.
        Dialog2 dialog = findDialog();
        if (dialog != null) {
            final long delay;
            // System UI visibility is restored, and the state is reset to NONE, before the
            // longshot takes over.
            mDecor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            mContext.setToClose(false);
            mContext.changeState(ScreenshotState.NONE);
            ConcurrentBundle bundle = dialog.getExtraData();
            updatePreviewImage(bundle);
            // The start is delayed only when no blurred bitmap is cached yet and edit blur is
            // enabled, giving EDIT_START_DELAY; in every other case the delay is 0.
            delay = (ScreenshotCache.getInstance().getBlurBitmap() == null
                    && FeatureFlag.SHOW_EDIT_BLUR.isEnabled()) 
                    ? LongShotConfig.TimingParams.EDIT_START_DELAY.getValue() : 0;
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG,
                    "longshot start dialog name: " + dialog.getName() + " longshot start delay: " + delay);
            // The controller is put into a not-started, not-ended state for the longshot phase;
            // dismissAfterStartLongshot later marks the source animation ended and the phase
            // ready.
            AnimController.getInstance().init();
            AnimController.getInstance().setTargetStarted(false);
            AnimController.getInstance().setSourceAnimEnd(false);
            AnimController.resetPhase(AnimStage.AFTER_END_START_LONGSHOT);
            AnimController.setPhaseReady(AnimStage.AFTER_END_START_LONGSHOT, false);
            // The same bundle that got the preview image is sent; if the dialog had no extra data,
            // it is null here.
            mContext.sendMessageDelayed(ScreenshotMessage.LONGSHOT_START.getCode(), bundle, delay);
        }
    }

    /**
     * The source-end flag and the phase-ready flag are set before the dialog is dismissed, so the
     * controller sees the area window as finished.
     */
    private void dismissAfterStartLongshot() {
        AnimController.getInstance().setSourceAnimEnd(true);
        AnimController.setPhaseReady(AnimStage.AFTER_END_START_LONGSHOT, true);
        dismissDialog();
    }

    @Override
    public void endStaringLongshot() {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "endStaringLongshot");
        Context context = mContext.getContext();
        if (mDecor != null && context != null) {
            AreaSaveExitAnim handler = new AreaSaveExitAnim(mDecor, context);
            int delayTime = context.getResources().getInteger(R.integer.area_start_longshot_exit_anim_duration);
            handler.startAnimation(new BaseAnimListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    dismissAfterStartLongshot();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    dismissAfterStartLongshot();
                }
            }, delayTime);
        } else {
            dismissAfterStartLongshot();
        }
    }

    /**
     * The click flag is set before the canvas is triggered so that beginStartingLongshot, when it
     * runs, records the button as the enter type and skips guide completion.
     */
    private void triggerStartLongshot() {
        if (mHost != null) {
            AreaCanvasFragment canvas = mHost.getCanvasFragment();
            if (canvas != null) {
                mIsStartingLongshotByClick = true;
                canvas.triggerStartLongshot();
            }
        }
    }

    public View getWindowView() {
        // Fills the background layout with the blur foreground color and puts the blurred capture
        // on the base layout when one is cached, then returns the base layout, which is null on
        // the preview path.
        if (mBackgroundLayout != null) {
            mBackgroundLayout.setBackgroundColor(mBackgroundColor);
        }
        Bitmap bitmap = ScreenshotCache.getInstance().getBlurBitmap();
        if (bitmap != null) {
            if (mBaseLayout != null) {
                mBaseLayout.setBackground(new SafeBitmapDrawable(bitmap));
            }
        }
        return mBaseLayout;
    }

    private void onExitAfterSave() {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "REPORT_AREA_SAVE_COMPLETE : end exit after save.");
        // The save close reason differs from both cancel reasons, so the context can tell a saved
        // exit from a cancelled one.
        mContext.close("user_save_area_screenshot");
    }

    /**
     * Called from onInitDecorView after mDecor is assigned; with no blurred bitmap cached, the
     * decor background is left unchanged.
     */
    private void setPreviewBackground() {
        Bitmap bitmap = ScreenshotCache.getInstance().getBlurBitmap();
        if (bitmap != null) {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "setPreviewBackground : set background image for area screenshot view.");
            mDecor.setBackground(new SafeBitmapDrawable(bitmap));
        } else {
            AppLog.logDebug(AppLog.LogCategory.UI, TAG, "setPreviewBackground : fail to get screenshot cache.");
        }
    }

    @Override
    public void onClippedAreaChanged(final RectF current, final int screenWidth, final int screenHeight) {
        boolean isAdjusted = current.width() + mAreaAdjustedTriggerDistance < screenWidth;
        ConcurrentBundle bundle = new ConcurrentBundle();
        bundle.put("AreaRangeAdjusted", isAdjusted);
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "onClippedAreaChanged: current=" + current
                + ", screenWidth=" + screenWidth + ", screenHeight=" + screenHeight + ", isAdjusted=" + isAdjusted);
        mContext.sendMessage(ScreenshotMessage.REPORT_AREA_RANGE_ADJUSTED.getCode(), bundle);
    }

    /**
     * Close reasons passed to mContext.close: the first for back or dismiss cancellation, the
     * second for translate dismissal.
     */
    private static final String CLOSE_REASON = "user_manual_cancel_area_screenshot";
    private static final String CLOSE_REASON_AREA = "start_translate";

    /**
     * Bundle key under which onUIUpdate reads the ReportEvent.
     */
    private static final String EVENT_KEY = "EditUpdate";
    /**
     * Set by REPORT_CLOSE to block further updates, and cleared in onDialogDismiss.
     */
    private boolean mIsClose = false;

    /**
     * True after the first preview show, so later shows reuse the dialog.
     */
    private boolean mIsAlreadyInPreview = false;
    /**
     * Set only in triggerStartLongshot and read in beginStartingLongshot.
     */
    private boolean mIsStartingLongshotByClick = false;

    /**
     * Decor of the current window, used for backgrounds, immersive mode, system UI flags and the
     * exit animations.
     */
    private View mDecor;
    private AreaFrameLayout mUILayout;
    /**
     * Base and background layouts exist only on the area path, where getWindowView sets their
     * backgrounds.
     */
    private ViewGroup mBaseLayout;
    private ViewGroup mBackgroundLayout;
    private int mBackgroundColor;
    private int mIdleBackgroundColor;
    /**
     * Theme-wrapped context used for resources and for the fragment host.
     */
    private final Context mThemeContext;
    /**
     * Fragment host and lifecycle, created in onUIShow on the area path; mHost stays null on the
     * preview path.
     */
    private AreaFragmentHost mHost;
    private AreaFragmentLifecycle mHostLifeCycle;

    /**
     * Guide handler, used only when the auto longshot flag is on.
     */
    private final SettingsGuideHandler mGuideHandler = new SettingsGuideHandler();
    private final AreaForceImmersiveHelper mImmersiveHelper;

    /**
     * Pixel gap that onClippedAreaChanged adds to the clipped width before comparing it with the
     * screen width.
     */
    private final int mAreaAdjustedTriggerDistance;
}
