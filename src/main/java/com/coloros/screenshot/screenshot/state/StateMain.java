/*
 * Drives the main post-capture edit screen: it reacts to content reports, wires the options menu
 * and settings button of the "Edit" dialog, and turns menu clicks into delete, edit, mark, send or
 * long-shot actions. A single clickLocked flag keeps a second menu click from starting another
 * action; it is set on each handled click and cleared either after a short delay or by a later
 * content report in onDispatch. Long-shot entry resets the shared AnimController, sends
 * LONGSHOT_START, and plays the menu exit animation whose end listener later brings up the
 * "Longshot" dialog. Most send and log actions also record an event when the context has an event
 * session.
 */
package com.coloros.screenshot.screenshot.state;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.coloros.screenshot.common.anim.AnimController;
import com.coloros.screenshot.common.anim.AnimStage;
import com.coloros.screenshot.screenshot.anim.LongshotAnim;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.coloros.screenshot.screenshot.ui.ScreenshotUIs;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.drawable.ImageDrawable;
import com.coloros.screenshot.ui.widget.BaseMenu;
import com.coloros.screenshot.ui.widget.EditLayout;
import com.coloros.screenshot.ui.widget.MenuLayout;
import com.coloros.screenshot.ui.widget.SettingsButton;
import com.oppo.cobox.dataset.Solution;
import com.oppo.cobox.utils.BitmapUtils;
import com.oppo.photoeditor.fragment.FragmentLauncher;
import com.lanmenix.talnoren.R;

import app.log.ConcurrentBundle;
import app.log.AppLog;
import app.log.ShotUtils;
import app.security.screenshot.LongshotReject;
import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import app.cache.ScreenshotCache;
import app.event.ReportEvent;
import statistics.EventType;
import statistics.EventRecorder;
import statistics.EventParams;
import thread.AppThreads;

import java.util.ArrayList;
import java.util.List;

public class StateMain extends BaseScreenState
        implements BaseMenu.ItemClickListener {
    /**
     * Shows either the long-shot item or the blocked item depending on the current long-shot
     * reject status; installed when the edit screen is initialised.
     */
    private final BaseMenu.OnPrepareMenuListener longshotMenuCallback = new LongshotMenuCallback();

    /**
     * Hides both long-shot items; swapped in when a done report reopens the edit page.
     */
    private final BaseMenu.OnPrepareMenuListener shotMenuCallback = new ShotMenuCallback();

    private final Animator.AnimatorListener editEndListener = new EditEndAnimatorListener();

    private final Animator.AnimatorListener longshotEnterListener = new LongshotEnterListener();

    /**
     * True while a menu action is in progress; onItemClick ignores clicks while it is set.
     */
    private boolean clickLocked = false;

    private final LongshotAnim longshotAnimController;

    public StateMain(ScreenshotContext context, String name) {
        super(context, name);
        this.longshotAnimController = new LongshotAnim(context);
    }

    // Strips the "GLOBAL_" prefix from the message name
    private EventType toEventType(String multiName) {
        // For example GLOBAL_EDIT becomes "EDIT" and GLOBAL_SEND becomes "SEND"; a name with no
        // matching EventType constant makes valueOf throw IllegalArgumentException.
        return EventType.valueOf(multiName.substring(7));
    }

    /**
     * Returns the dialog's own extra data unchanged, possibly null, when the cached screenshot
     * cannot be copied or the copy is recycled.
     */
    private ConcurrentBundle buildLongshotExtra(Dialog2 screenDialog) {
        ConcurrentBundle concurrentBundle = screenDialog.getExtraData();
        // Works on a copy so the cached bitmap itself is not handed to the preview drawable.
        Bitmap bitmapBg = ScreenshotCache.getInstance().getBitmap();
        Bitmap bitmap = BitmapUtils.copyBitmap(bitmapBg);
        if (bitmap != null && !bitmap.isRecycled()) {
            List<Bitmap> bitmaps = new ArrayList<>();
            bitmaps.add(bitmap);
            if (concurrentBundle == null) {
                concurrentBundle = new ConcurrentBundle();
            }
            // These flags tell the long-shot start that it was entered from the edit screen.
            concurrentBundle.put("FromEdit", true);
            concurrentBundle.put("EditEnterLongshot", true);
            concurrentBundle.put("PreviewImage", new ImageDrawable(bitmaps, null, "Capture"));
        }
        return concurrentBundle;
    }

    private void setGuideVisibility(int visibility) {
        Dialog2 dialog = findDialog("Edit");
        if (dialog != null) {
            ViewGroup viewGroup = (ViewGroup) dialog.onFindViewById(R.id.guide_base_layout);
            if (viewGroup != null) {
                // Any value other than VISIBLE, including GONE, maps to INVISIBLE, so the guide
                // keeps its space in the layout.
                if (visibility == View.VISIBLE) {
                    viewGroup.setVisibility(View.VISIBLE);
                } else {
                    viewGroup.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void handleReportDone(ConcurrentBundle bundle) {
        // With the flag on, the existing edit page is reused and set to the crop page, and the
        // long-shot items are hidden; otherwise the state moves to DONE and the edit layout is
        // reloaded through updateContent.
        if (FeatureFlag.DONE_ENTER_EDIT.isEnabled()) {
            FragmentLauncher fragmentLauncher = this.context.getEditLauncher();
            if (fragmentLauncher != null) {
                fragmentLauncher.updatePhoto();
                fragmentLauncher.changePage(Solution.Type.CLIP);
            }
            Dialog2 dialog = findDialog("Edit");
            if (dialog == null) {
                return;
            }
            BaseMenu menu = (BaseMenu) dialog.onFindViewById(R.id.options);
            if (menu != null) {
                menu.setOnPrepareMenuListener(this.shotMenuCallback);
                menu.update(R.menu.options);
                menu.setVisibility(View.VISIBLE);
            }
        } else {
            this.context.changeState(ScreenshotState.DONE);
            // The caller's bundle is reused and filled in place, so entries it already held are
            // sent along too.
            if (bundle == null) {
                bundle = new ConcurrentBundle();
            }
            bundle.put("ActionType", "Screenshot");
            bundle.put("UpdateDialog", findDialog("Edit"));
            bundle.put("UpdateContent", ReportEvent.REPORT_DONE);
            bundle.put("UpdateLayout", R.layout.edit);
            this.context.updateContent(bundle);
        }
    }

    /**
     * Wires the freshly created edit dialog; each lookup that finds nothing ends the setup, so
     * later widgets stay unwired.
     */
    private void handleReportInit(ConcurrentBundle bundle) {
        Dialog2 editDialog = (Dialog2) bundle.get("UpdateDialog");
        if (editDialog == null) {
            return;
        }
        FragmentLauncher fragmentLauncher = this.context.getEditLauncher();
        if (fragmentLauncher == null) {
            return;
        }
        EditLayout editLayout = (EditLayout) editDialog.onFindViewById(R.id.layout);
        if (editLayout == null) {
            return;
        }
        editLayout.applyGroove(fragmentLauncher.getGroove());

        BaseMenu menu = (BaseMenu) editDialog.onFindViewById(R.id.options);
        if (menu != null) {
            // The guide overlay follows the options menu, shown or hidden together.
            menu.setOnVisibilityChangedListener(visibility -> setGuideVisibility(visibility));
            menu.setOnPrepareMenuListener(longshotMenuCallback);
            menu.setOnItemClickListener(this);
            menu.update(R.menu.options);
            menu.setVisibility(View.VISIBLE);
        }

        BaseMenu menu2 = (BaseMenu) editDialog.onFindViewById(R.id.finish);
        if (menu2 != null) {
            menu2.setVisibility(View.GONE);
        }

        SettingsButton settingsButton = (SettingsButton) editDialog.onFindViewById(R.id.setting_icon);
        if (settingsButton != null) {
            // Starts unlocked; the button's own state changes write clickLocked directly, without
            // calling setClickLocked, so the button is not updated back.
            settingsButton.setClickState(false);
            settingsButton.setOnClickStateListener(clickState -> setClickState(clickState));
        }
    }

    private void handleReportPreview(ConcurrentBundle concurrentBundle) {
        Dialog2 dialog = (Dialog2) concurrentBundle.get("UpdateDialog");
        if (dialog == null) {
            return;
        }
        EditLayout layout = (EditLayout) dialog.onFindViewById(R.id.layout);
        if (layout == null) {
            return;
        }
        // A missing "SaveFinish" entry counts as false.
        if (ShotUtils.asBoolean(concurrentBundle.get("SaveFinish"), false)) {
            AppLog.logVerbose(AppLog.LogCategory.UI, this.tag, "reportPreview : isSaveFinish");
            updateOptionsMenu(layout);
        } else if (this.context.isEditShowing()) {
            AppLog.logVerbose(AppLog.LogCategory.UI, this.tag, "reportPreview : isEditShowing");
            this.context.setEditShowing(false);
        } else {
            AppLog.logVerbose(AppLog.LogCategory.UI, this.tag, "reportPreview : default");
        }
    }

    private void handleReportStop(ConcurrentBundle bundle) {
        Dialog2 dialog = (Dialog2) bundle.get("UpdateDialog");
        if (dialog == null) {
            return;
        }
        EditLayout layout = (EditLayout) dialog.onFindViewById(R.id.layout);
        if (layout == null) {
            return;
        }
        updateOptionsMenu(layout);
    }

    private void handleReportSupport(ConcurrentBundle bundle) {
        Dialog2 dialog = (Dialog2) bundle.get("UpdateDialog");
        if (dialog == null) {
            return;
        }
        BaseMenu menu = (BaseMenu) dialog.onFindViewById(R.id.options);
        if (menu != null) {
            menu.update(R.menu.options);
        }
    }

    /**
     * Keeps the lock flag and the settings button state in step; use this rather than
     * setClickState when the button should reflect the lock.
     */
    private void setClickLocked(boolean lock) {
        this.clickLocked = lock;
        updateSettingsButton(lock);
    }

    private void updateSettingsButton(boolean lock) {
        Dialog2 screenDialog = findDialog("Edit");
        if (screenDialog == null) {
            return;
        }
        SettingsButton settingsButton = (SettingsButton) screenDialog.onFindViewById(R.id.setting_icon);
        if (settingsButton != null) {
            settingsButton.setClickState(lock);
        }
    }

    /**
     * The message's code goes into "EndAction" and is sent inside ACTION_START, so the end action
     * runs as part of that start; quit is true for edit and false for send.
     */
    private void startAction(String msg, ScreenshotMessage message, boolean quit) {
        AppLog.logVerbose(AppLog.LogCategory.UI, this.tag, msg + " : " + message + "=" + quit);
        this.context.requestKeyguard();
        ConcurrentBundle bundle = new ConcurrentBundle();
        bundle.put("ActionQuit", quit);
        bundle.put("EndAction", message.getCode());
        this.context.sendMessage(ScreenshotMessage.ACTION_START.getCode(), bundle);
        this.context.collapseStatusPanels();
        this.context.hideNavigationBar();
        EventRecorder eventRec = this.context.getEventSession();
        if (eventRec != null) {
            EventParams params = new EventParams();
            params.put("UIState", "Edit");
            params.put("ActionType", "Screenshot");
            // The event type comes from the message name with its prefix removed, so message names
            // must start with "GLOBAL_".
            eventRec.addEvent(toEventType(message.name()), params);
        }
    }

    private void startDelete() {
        AppLog.logVerbose(AppLog.LogCategory.UI, this.tag, "startDelete");
        ConcurrentBundle bundle = new ConcurrentBundle();
        bundle.put("ActionType", "Screenshot");
        this.context.sendMessage(ScreenshotMessage.DELETE_START.getCode(), bundle);
        EventRecorder eventRec = this.context.getEventSession();
        if (eventRec != null) {
            EventParams params = new EventParams();
            params.put("UIState", "Edit");
            params.put("ActionType", "Screenshot");
            eventRec.addEvent(EventType.DELETE, params);
        }
    }

    private void startLongshot() {
        Dialog2 screenDialog = findDialog("Edit");
        if (screenDialog != null) {
            AppLog.logVerbose(AppLog.LogCategory.UI, this.tag, "startLongshot");
            // The shared animation controller is reset and the long-shot phase marked not ready
            // before the message is sent, so the end listener's queued step waits for this new
            // run.
            AnimController.getInstance().init();
            AnimController.getInstance().setTargetStarted(false);
            AnimController.getInstance().setSourceAnimEnd(false);
            AnimController.getInstance().setTargetStarted(false);
            AnimController.resetPhase(AnimStage.AFTER_END_START_LONGSHOT);
            AnimController.setPhaseReady(AnimStage.AFTER_END_START_LONGSHOT, false);
            this.context.setToClose(false);
            ConcurrentBundle buildLongshotExtra = buildLongshotExtra((Dialog2) screenDialog);
            // A zero delay still posts the message rather than handling it inline, so the menu end
            // animation below starts first.
            this.context.sendMessageDelayed(ScreenshotMessage.LONGSHOT_START.getCode(), buildLongshotExtra, 0L);
            // editEndListener continues the hand-over to the long-shot UI when this animation
            // ends.
            this.longshotAnimController.playMenuEndAnim((Dialog2) screenDialog, this.editEndListener);
            EventRecorder eventRecorder = this.context.getEventSession();
            if (eventRecorder != null) {
                EventParams eventParams = new EventParams();
                eventParams.put("Disabled", String.valueOf(false));
                eventParams.put("EnterType", "Edit");
                eventRecorder.addEvent(EventType.LONGSHOT, eventParams);
                return;
            }
            return;
        }
        AppLog.logDebug(AppLog.LogCategory.UI, this.tag, "startLongshot ERROR : can not find EDIT dialog");
    }

    private void startMark() {
        AppLog.logVerbose(AppLog.LogCategory.UI, this.tag, "startMark");
        FragmentLauncher fragmentLauncher = this.context.getEditLauncher();
        if (fragmentLauncher != null) {
            fragmentLauncher.changePage(Solution.Type.DOODLE);
        }
    }

    private void updateOptionsMenu(EditLayout layout) {
        BaseMenu menu = (BaseMenu) layout.findViewById(R.id.options);
        if (menu != null) {
            menu.update(R.menu.options);
        }
    }

    private class EditEndAnimatorListener extends AnimatorListenerAdapter {
        EditEndAnimatorListener() {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Marking the source animation finished lets runWhenReady run its task once the
            // controller's other conditions are met.
            AnimController.getInstance().setSourceAnimEnd(true);
            AnimController.getInstance().runWhenReady(() -> {
                Dialog2 screenDialog = findDialog("Longshot");
                if (screenDialog != null) {
                    final MenuLayout menuLayout = (MenuLayout) screenDialog.onFindViewById(R.id.menu);
                    if (menuLayout != null) {
                        // Insets are cleared before the status animation so the long-shot menu
                        // lays out without the edit screen's values.
                        menuLayout.setUserInsets(null);
                    }
                    longshotAnimController.playStatusAnim(screenDialog, longshotEnterListener);
                }
            });
            // The phase is marked ready only after the task is queued, so the task is in place
            // when the phase becomes ready.
            AnimController.setPhaseReady(AnimStage.AFTER_END_START_LONGSHOT, true);
            // The follow-up step runs only while the edit dialog still exists. With AUTO_LONGSHOT,
            // the edit dialog is dismissed after the configured delay; otherwise at once, as soon as
            // the switch to the longshot UI is ready.
            if (findDialog("Edit") != null) {
                boolean isAutoStartLongShot = FeatureFlag.AUTO_LONGSHOT.isEnabled();
                if (isAutoStartLongShot) {
                    ((ScreenshotContext) context).sendEmptyMessageDelayed(
                            ScreenshotMessage.AUTO_EDIT_DISMISS.getCode(),
                            LongShotConfig.TimingParams.AUTO_LONG_SHOT_SWITCH_DELAY.getValue());
                } else {
                    ScreenshotUIs.EDIT.startUI();
                }
            }
            super.onAnimationEnd(animator);
        }
    }

    private class LongshotEnterListener extends AnimatorListenerAdapter {
        LongshotEnterListener() {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
        }
    }

    private class LongshotMenuCallback implements BaseMenu.OnPrepareMenuListener {
        LongshotMenuCallback() {
        }

        @Override
        public void onPrepareMenu(Menu menu) {
            ((ScreenshotContext) StateMain.this.context).loadLongshotReject(false);
            LongshotReject lr = ((ScreenshotContext) StateMain.this.context).getLongshotReject();
            // Only ACCEPTED shows the long-shot item; any other status shows the blocked item and
            // passes the status value on.
            boolean z = lr == LongshotReject.ACCEPTED;
            StateMain.this.showMenuItem(menu, R.id.shot, z, 0);
            StateMain.this.showMenuItem(menu, R.id.noshot, !z, lr.getValue());
        }
    }

    private class ShotMenuCallback implements BaseMenu.OnPrepareMenuListener {
        ShotMenuCallback() {
        }

        @Override
        public void onPrepareMenu(Menu menu) {
            StateMain.this.showMenuItem(menu, R.id.shot, false, 0);
            StateMain.this.showMenuItem(menu, R.id.noshot, false, 0);
        }
    }

    @Override
    public void onItemClick(MenuItem menuItem) {
        // A second tap while an action is running is dropped and leaves the lock as it is.
        if (clickLocked) {
            AppLog.logVerbose(AppLog.LogCategory.UI, this.tag, "onItemClick : already clicked");
            return;
        }
        // lock marks whether this click starts an action; needsClickStateReset picks whether the
        // lock clears itself after a delay (delete and mark) or waits for a later report in
        // onDispatch (edit, shot and send).
        boolean lock = true;
        boolean needsClickStateReset = true;
        switch (menuItem.getItemId()) {
            case R.id.delete:
                AppLog.logVerbose(AppLog.LogCategory.UI, this.tag, "onItemClick : delete");
                startDelete();
                break;
            case R.id.edit:
                AppLog.logVerbose(AppLog.LogCategory.UI, this.tag, "onItemClick : edit");
                startEdit();
                needsClickStateReset = false;
                break;
            case R.id.mark:
                AppLog.logVerbose(AppLog.LogCategory.UI, this.tag, "onItemClick : mark");
                startMark();
                break;
            case R.id.noshot:
                AppLog.logVerbose(AppLog.LogCategory.UI, this.tag, "onItemClick : noshot");
                // The blocked item only shows its condensed title as a prompt, so nothing is
                // locked.
                showPrompt(menuItem.getTitleCondensed());
                lock = false;
                needsClickStateReset = false;
                break;
            case R.id.shot:
                AppLog.logVerbose(AppLog.LogCategory.UI, this.tag, "onItemClick : shot");
                startLongshot();
                needsClickStateReset = false;
                break;
            case R.id.send:
                AppLog.logVerbose(AppLog.LogCategory.UI, this.tag, "onItemClick : send");
                startSend();
                needsClickStateReset = false;
                break;
            default:
                // Unknown items still call setClickLocked(false), which also refreshes the
                // settings button.
                lock = false;
                needsClickStateReset = false;
                break;
        }
        // Runs for every handled click, so noshot and unknown items clear the lock rather than
        // leave it set.
        setClickLocked(lock);
        if (needsClickStateReset) {
            scheduleClickReset();
        }
    }

    @Override
    public String getClassName() {
        return "StateMain";
    }

    /**
     * Replaces the base dispatch fully; close is handled here by handleReportClose.
     */
    @Override
    public void onDispatch(ConcurrentBundle bundle) {
        if (bundle == null) {
            return;
        }
        ReportEvent actionEvent = (ReportEvent) bundle.get("UpdateContent");
        if (actionEvent == null) {
            actionEvent = ReportEvent.DEFAULT;
        }
        AppLog.logVerbose(AppLog.LogCategory.UI, this.tag, "onUpdate " + actionEvent);
        // Every listed report, including REPORT_RESET_CLICK_STATE which does nothing else, ends by
        // clearing the click lock; DEFAULT and any other value leave the lock as it is.
        boolean clearClickState = true;
        switch (actionEvent) {
            case REPORT_CLOSE:
                handleReportClose(bundle);
                break;
            case REPORT_DONE:
                handleReportDone(bundle);
                break;
            case REPORT_INIT:
                handleReportInit(bundle);
                break;
            case REPORT_PREVIEW:
                handleReportPreview(bundle);
                break;
            case REPORT_STOP:
                handleReportStop(bundle);
                break;
            case REPORT_SUPPORT:
                handleReportSupport(bundle);
                break;
            case REPORT_RESET_CLICK_STATE:
                break;
            default:
                clearClickState = false;
                break;
        }
        if (clearClickState) {
            setClickLocked(false);
        }
    }

    private void scheduleClickReset() {
        // Clears the lock 100 ms later on the main thread's handler, which keeps fast repeat taps
        // on delete or mark from running twice.
        AppThreads.MAIN.getHandler().postDelayed(() -> resetClickState(), 100);
    }

    private void resetClickState() {
        setClickLocked(false);
    }

    /**
     * Sets only the flag and leaves the settings button unchanged; used by the settings button's
     * own listener.
     */
    private void setClickState(boolean locked) {
        this.clickLocked = locked;
    }

    /**
     * The bundle is not read; the context is stopped just as the base close handling does.
     */
    private void handleReportClose(ConcurrentBundle bundle) {
        this.context.stop(0, true);
    }

    private void showMenuItem(Menu menu, int itemId, boolean show, int actualCode) {
        this.context.showMenuItem(menu, itemId, show, actualCode);
    }

    private void showPrompt(CharSequence message) {
        this.context.showPrompt(message);
    }

    private void startEdit() {
        startAction("startEdit", ScreenshotMessage.GLOBAL_EDIT, true);
    }

    private void startSend() {
        startAction("startSend", ScreenshotMessage.GLOBAL_SEND, false);
    }
}
