/*
 * Runs the dialog shown after a long screenshot finishes. onUIShow either reopens the stashed
 * dialog when coming back from the editor, or stores the preview image and opens a new dialog.
 * onInitDialog, or a later setViewVisibility call, then reveals the done layout. onUIUpdate passes
 * editor commands to the dialog content through mContext.updateContent, except DELETE_EXIT, which
 * plays an exit animation and schedules a delayed delete message. A back press records an event,
 * animates out, dismisses the dialog and stops the context. The flags layoutShown,
 * pendingVisibility, captureHeld and closing carry state between these callbacks.
 */
package com.coloros.screenshot.screenshot.ui;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import app.cache.ScreenshotCache;
import app.event.ReportEvent;
import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import app.talnoren.CaptureTarget;
import app.talnoren.ui.ViewFinder;

import com.coloros.screenshot.common.anim.AnimController;
import com.coloros.screenshot.common.core.ScreenshotUiEvent;
import com.coloros.screenshot.screenshot.anim.AreaSaveExitAnim;
import com.coloros.screenshot.screenshot.anim.BaseAnimListener;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.coloros.screenshot.screenshot.guide.SettingsGuideHandler;
import com.coloros.screenshot.screenshot.state.ScreenshotState;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.dialog.DialogConstants;
import com.coloros.screenshot.ui.drawable.ImageDrawable;
import com.coloros.screenshot.ui.drawable.SafeBitmapDrawable;
import com.coloros.screenshot.ui.widget.BackButton;
import com.coloros.screenshot.ui.widget.SettingsButton;
import com.coloros.screenshot.ui.widget.guide.GuideTipsBaseLayout;
import com.lanmenix.talnoren.R;

import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;

public class UILongshotDone extends ScreenshotUI implements Dialog2.DismissListener, Dialog2.KeyListener {
    private SettingsGuideHandler guideTips;

    /**
     * Set once the done layout is made visible, which turns setViewVisibility into a no-op;
     * showLongshotDone clears it before each new dialog.
     */
    private boolean layoutShown = false;
    /**
     * Records a setViewVisibility call that came before the dialog existed, so onInitDialog can
     * reveal the layout once the dialog is built.
     */
    private boolean pendingVisibility = false;
    /**
     * Set by a REPORT_CLOSE update; while true onUIUpdate drops every update, and onDialogDismiss
     * clears it.
     */
    private boolean closing = false;
    private View decorView;
    private ImageDrawable previewDrawable = null;
    /**
     * True while this UI holds an acquire on ScreenshotCache for the bitmap used as window
     * background; onDialogDismiss releases it once and clears the flag.
     */
    private boolean captureHeld = false;
    private final Context appContext;
    private final int blurColor;

    public UILongshotDone(ScreenshotContext context, String owner) {
        super(context, owner);
        guideTips = new SettingsGuideHandler();
        // The themed context is used once, here, to resolve the blur color passed to showActivity.
        appContext = ShotUtils.wrapWithTheme(context.getContext());
        blurColor = ShotUtils.getColorDefault(appContext, R.color.blur_foreground_color);
    }

    @Override
    public boolean onAdjustVolume(int keyCode) {
        // When this flag is on the volume key is consumed (true is returned), and the volume only
        // changes without UI if ADJUST_VOLUME_NO_UI is also on; when it is off, false lets the
        // caller handle the key.
        boolean configured = FeatureFlag.NO_VOLUME_ON_LONGSHOT.isEnabled();

        AppLog.logVerbose(LogCategory.UI, TAG,
                "onAdjustVolume " + keyCode + " : " + getClassName() + "=" + configured);
        if (configured && FeatureFlag.ADJUST_VOLUME_NO_UI.isEnabled()) {
            mContext.adjustVolume(keyCode);
        }

        return configured;
    }

    @Override
    public boolean onBackPressed() {
        AppLog.logVerbose(LogCategory.UI, TAG, "onBackPressed : " + getClassName());
        guideTips.hideGuide(true);
        boolean isBackButton = false;

        // A tap on the dialog's BackButton is recorded as BACKBUTTON; if the dialog or the button
        // is absent, or it was not tapped, the press counts as the hardware back key.
        ViewFinder dialog = findDialog();
        if (dialog != null) {
            BackButton back = (BackButton) dialog.onFindViewById(R.id.back_button);
            if (back != null) {
                isBackButton = back.isTapped();
            }
        }

        AppLog.logVerbose(LogCategory.UI, TAG, "onBackPressed : isBackButton=" + isBackButton);

        EventRecorder recorder = mContext.getEventSession();
        if (recorder != null) {
            EventParams params = new EventParams();
            params.put("UIState", "Longshot");
            if (isBackButton) {
                recorder.addEvent(EventType.BACKBUTTON, params);
            } else {
                recorder.addEvent(EventType.BACKKEY, params);
            }
        }

        // No delay here, so when the animation ends finishLongshot dismisses the dialog and stops
        // the context right away.
        exitWithAnimation(false);

        return true;
    }

    /**
     * Plays AreaSaveExitAnim on the decor view and calls finishLongshot from both cancel and end,
     * so an interrupted animation still finishes the flow; without a decor view only a log line is
     * written.
     */
    private void exitWithAnimation(boolean delay) {
        if (decorView != null) {
            AppLog.logVerbose(LogCategory.UI, TAG, "onCancelDialog : start exit after cancel.");
            AreaSaveExitAnim animation = new AreaSaveExitAnim(decorView, mContext.getContext());
            animation.startAnimation(new BaseAnimListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    finishLongshot(delay);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    finishLongshot(delay);
                }
            });
        } else {
            AppLog.logVerbose(LogCategory.UI, TAG, "onCancelDialog : no decor view");
        }
    }

    @Override
    public void onDialogDismiss() {
        AppLog.logVerbose(LogCategory.UI, TAG, "onDialogDismiss");
        // The background is cleared only when running on the main looper, since Android views must
        // be touched on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Dialog2 dialog2 = findDialog();
            if (dialog2 != null) {
                dialog2.getDecorView().setBackground(null);
            }
        }
        // Gives back the cache acquire taken in setViewVisibility; clearing the flag first keeps a
        // second dismiss from releasing again.
        if (captureHeld) {
            captureHeld = false;
            mContext.releaseCapture();
        }

        mContext.hideNavigationBar();

        // Lets onUIUpdate handle updates again after a close.
        closing = false;
    }

    @Override
    public boolean onInterceptCancel() {
        return false;
    }

    @Override
    public boolean onInterceptDismiss() {
        return false;
    }

    @Override
    public String getClassName() {
        return "UILongshotDone";
    }

    @Override
    protected String getDialogName() {
        return "LongshotDone";
    }

    @Override
    protected void onHideDialog(Dialog2 dialog) {
        super.onHideDialog(dialog);
        // The state is stashed before switching to NONE so that onUIShow can bring it back with
        // restoreState when returning from the editor.
        mContext.stashState();
        mContext.changeState(ScreenshotState.NONE);
    }

    @Override
    protected void onInitContentView(View content) {
        super.onInitContentView(content);

        SettingsButton sb = content.findViewById(R.id.setting_icon);
        if (sb != null) {
            // Guide tips are bound only when both the settings button and the guide layout exist
            // in the content.
            sb.init(mContext, TAG, "EDIT");
        }

        GuideTipsBaseLayout guideTipsLayout = content.findViewById(R.id.guide_base_layout);
        if (guideTipsLayout != null && sb != null) {
            guideTips.setGuideTipsLayout(guideTipsLayout).setSettingsButton(sb);
        }
    }

    @Override
    protected void onInitDecorView(View decor) {
        super.onInitDecorView(decor);
        decorView = decor;
    }

    @Override
    protected void onInitDialog(Dialog2 dialog) {
        super.onInitDialog(dialog);

        ConcurrentBundle bundle = dialog.getExtraData();
        // Extra data may be absent; a fresh bundle still lets the REPORT_INIT update reach the
        // content.
        if (bundle == null) bundle = new ConcurrentBundle();

        Object result = bundle.get("FromEdit");
        // A missing FromEdit entry counts as false.
        boolean fromEdit = result != null ? (boolean) result : false;

        View view = dialog.onFindViewById(R.id.longshot_layout_done);
        // Reveals the layout at once when reopened from the editor, or when setViewVisibility was
        // called before this dialog existed.
        if (fromEdit || pendingVisibility) {
            if (view != null) {
                setViewVisibility();
            }
        }

        bundle.put("UpdateDialog", dialog);
        bundle.put("UpdateContent", ReportEvent.REPORT_INIT);
        mContext.updateContent(bundle);
    }

    @Override
    protected int getMessage() {
        return ScreenshotUiEvent.SCREENSHOT_LONGSHOT_DONE_SHOW.ordinal();
    }

    /**
     * Clears layoutShown so the new dialog's done layout stays hidden until setViewVisibility
     * runs; always returns true.
     */
    private boolean showLongshotDone(ConcurrentBundle bundle) {
        layoutShown = false;
        int orientation = mContext.getScreenOrientation();

        showActivity(this, R.layout.longshot_done, 2, getDialogName(),
                DialogConstants.items, app.talnoren.ui.EventType.LONGSHOT_DONE, bundle, 0,
                blurColor, 0, false, true, true, orientation, -2142765056,
                0,
                false, false,
                this, DialogConstants.windowListener, DialogConstants.showListener);

        return true;
    }

    @Override
    protected void onUIShow(ConcurrentBundle bundle) {
        super.onUIShow(bundle);

        // Read before setToJump(false) below clears it, so this order must stay.
        boolean fromEdit = mContext.isToJump();
        guideTips.bindContext(mContext);
        mContext.stopLongshot();
        mContext.setShortcutsPanelState(true);
        // Each capture target buffer's visibility mirrors whether its bar is currently visible.
        CaptureTarget.STATUS_BAR.getBuffer().setVisible(mContext.isStatusBarVisible());
        CaptureTarget.NAVIGATION_BAR.getBuffer().setVisible(mContext.isNavigationBarVisible());
        CaptureTarget.NotSCALE_NAVIGATION_BAR.getBuffer()
                .setVisible(mContext.isNavigationBarVisible());
        mContext.setEditShowing(false);
        mContext.setToJump(false);

        // From the editor the existing dialog is shown again and its click state reset; otherwise
        // a new dialog is built.
        if (fromEdit) {
            mContext.restoreState();
            Dialog2 dialog = findDialog();
            if (dialog != null) {
                dialog.show();

                ConcurrentBundle data = new ConcurrentBundle();
                data.put("UpdateDialog", dialog);
                data.put("UpdateContent", ReportEvent.REPORT_RESET_CLICK_STATE);
                mContext.updateContent(data);
            }
        } else {
            // isToJump was cleared above, so the check inside updatePreviewImage does not skip
            // here.
            updatePreviewImage(bundle);
            showLongshotDone(bundle);
        }

        mContext.showNavigationBar();
    }

    /**
     * Stores the PreviewImage drawable and trims it by TrimSize when positive; for example
     * TrimSize 120 calls trim(120), while a missing or zero value leaves it untrimmed. Nothing is
     * stored for a null bundle or while a jump is pending.
     */
    private void updatePreviewImage(ConcurrentBundle bundle) {
        if (bundle == null) return;

        if (mContext.isToJump()) return;

        ImageDrawable image = (ImageDrawable) bundle.get("PreviewImage");
        if (image != null) {
            previewDrawable = image;
            int trimSize = ShotUtils.asInt(bundle.get("TrimSize"), 0);
            if (trimSize > 0) {
                previewDrawable.trim(trimSize);
            }
            AppLog.logVerbose(LogCategory.UI, TAG,
                    "updatePreviewImage : mDrawable=" + previewDrawable);
            AppLog.logVerbose(LogCategory.UI, TAG, "updatePreviewImage : trimSize=" + trimSize);
        }
    }

    /**
     * Gives DEFAULT for a null bundle; otherwise the EditUpdate entry, which is null when the key
     * is absent.
     */
    private ReportEvent getCmdUpdate(ConcurrentBundle bundle) {
        if (bundle == null) return ReportEvent.DEFAULT;

        return (ReportEvent) bundle.get("EditUpdate");
    }

    @Override
    protected void onUIUpdate(ConcurrentBundle bundle) {
        super.onUIUpdate(bundle);

        // Ignore all message updates after close been requested.
        if (closing) return;

        updatePreviewImage(bundle);

        ReportEvent cmd = getCmdUpdate(bundle);
        // Delete-exit skips the content update: it hides the guide and animates out, and
        // finishLongshot(true) then posts a delayed LONGSHOT_DELETE message instead of stopping at
        // once.
        if (cmd == ReportEvent.DELETE_EXIT) {
            guideTips.hideGuide(true);
            exitWithAnimation(true);
        } else {
            // REPORT_CLOSE is still sent to the content, but it also sets closing so that every
            // later update is ignored until dismiss.
            if (cmd == ReportEvent.REPORT_CLOSE) {
                closing = true;
            }
            if (bundle == null) {
                bundle = new ConcurrentBundle();
            }
            bundle.put("UpdateDialog", findDialog());
            bundle.put("UpdateContent", cmd);
            mContext.updateContent(bundle);
        }
    }

    /**
     * With delay a LONGSHOT_DELETE message is posted after DELETE_EXIT_DELAY; without it the
     * dialog is dismissed and the context stopped directly.
     */
    private void finishLongshot(boolean delay) {
        if (delay) {
            mContext.sendEmptyMessageDelayed(ScreenshotMessage.LONGSHOT_DELETE.getCode(),
                    LongShotConfig.TimingParams.DELETE_EXIT_DELAY.getValue());
        } else {
            dismissDialog();
            mContext.stop(0, true);
        }
    }

    @Override
    public void setViewVisibility() {
        if (layoutShown) return;

        // Marked pending before the dialog check, so if no dialog exists yet onInitDialog can
        // finish the job.
        pendingVisibility = true;
        Dialog2 dialog = findDialog();
        if (dialog == null) return;

        View content = dialog.getDecorView();
        // The cached bitmap becomes the window background and is held in the cache.
        // captureHeld marks it for release on dismiss.
        if (!captureHeld && content != null) {
            // The cache bitmap is acquired only if one exists; with no bitmap the background stays
            // unchanged and nothing is held.
            ScreenshotCache cache = ScreenshotCache.getInstance();
            Bitmap bitmap = cache.getBitmap();
            if (bitmap != null) {
                content.setBackground(new SafeBitmapDrawable(bitmap));
                cache.acquire();
                captureHeld = true;
            }
        }

        // If the layout view is missing, pendingVisibility stays true and the guide and timer are
        // not started.
        View view = dialog.onFindViewById(R.id.longshot_layout_done);
        if (view != null) {
            AppLog.logVerbose(LogCategory.UI, TAG, "setViewVisibility");
            view.setVisibility(View.VISIBLE);
            layoutShown = true;
            pendingVisibility = false;
            guideTips.requestShow(mContext);
            // Marks the animation target as started once the layout is visible.
            AnimController.getInstance().setTargetStarted(true);

            //启动自动退出计时
            mContext.sendEmptyMessageDelayed(ScreenshotMessage.AUTO_LONGSHOT_DISMISS.getCode(),
                    LongShotConfig.TimingParams.AUTO_LONG_SHOT_SWITCH_DELAY.getValue());
        }
    }

    @Override
    protected void onQuit() {
        // Only delegates to the base class.
        super.onQuit();
    }
}
