/*
 * Handles the options menu and follow-up actions while an area screenshot is on screen. Reports
 * reach onDispatch: the init report binds the menu and sometimes the top-bar cancel button, the
 * range-adjusted report rebinds the menu, the edit report finishes the remembered action, and the
 * close report stops the context. A click in onMenuAction records the choice in actionChoice and
 * sets actionPending. Save, send, edit and translate then ask the context to render the area, and
 * their real work runs only when the later REPORT_EDIT report arrives. Cancel and long screenshot
 * send their messages directly.
 */
package com.coloros.screenshot.screenshot.state;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.cache.ScreenshotCache;

import com.coloros.screenshot.screenshot.area.AreaForceImmersiveHelper;
import com.coloros.screenshot.screenshot.area.AreaScreenshotHelper;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.widget.BaseMenu;
import com.lanmenix.talnoren.R;

import app.event.ReportEvent;
import app.feature.FeatureFlag;
import app.guide.PanelGuideController;
import app.security.screenshot.LongshotReject;
import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;
import translate.LensManager;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;

import java.util.Arrays;

public class AreaState extends BaseScreenState {

    public AreaState(ScreenshotContext context, String tag) {
        super(context, tag);
    }

    @Override
    public String getClassName() {
        return "StateArea";
    }

    /**
     * True only when the AREA_LENS_TRANSLATE flag is on, a Context is available and
     * AreaScreenshotHelper reports encrypted area translate support. It is false when the context
     * is null. In prepareMenu a true result hides the translate item outright, without asking
     * LensManager about readiness.
     */
    private boolean isAreaLensEnabled() {
        boolean enabled = false;
        if (FeatureFlag.AREA_LENS_TRANSLATE.isEnabled()) {
            Context context = this.context.getContext();
            enabled = context != null && AreaScreenshotHelper.isEncryptAreaTranslateSupported(context);
        }
        return enabled;
    }

    /**
     * Uses the same feature-flag gate as isAreaLensEnabled, but relies on the LensManager Lens API
     * instead. It decides whether the top-bar cancel button gets a listener and whether the menu's
     * own cancel item is hidden.
     */
    private boolean isTranslateEnabled() {
        boolean enabled = false;
        if (FeatureFlag.AREA_LENS_TRANSLATE.isEnabled()) {
            Context context = this.context.getContext();
            enabled = context != null && LensManager.getInstance(context).isLensApiEnabled();
        }
        return enabled;
    }

    /**
     * Set from every REPORT_AREA_RANGE_ADJUSTED report. While true, the long screenshot item is
     * disabled, the noshot tip is forced to 0 and the noshot prompt is suppressed.
     */
    private boolean rangeAdjusted = false;

    private enum AreaAction {
        EDIT, SEND, SAVE, CANCEL, TRANSLATE, LONGSHOT, NONE
    }

    /**
     * Holds the chosen action across the render round-trip. REPORT_EDIT and REPORT_CLOSE read it
     * later. Each accepted click first resets it to NONE, so a click that does nothing further
     * leaves NONE.
     */
    private AreaAction actionChoice = AreaAction.NONE;

    /**
     * Blocks repeated clicks. Every accepted action sets it. Only the inert items (noshot, noedit,
     * nosend, notranslate) and onInitReported clear it again.
     */
    private boolean actionPending = false;

    @Override
    protected void onDispatch(final ConcurrentBundle event) {
        if (event == null) return;

        ReportEvent type = (ReportEvent) event.get("UpdateContent");
        // A missing report type becomes DEFAULT. No case here matches DEFAULT, so it is passed on
        // to BaseScreenState.
        type = (type != null) ? type : ReportEvent.DEFAULT;
        AppLog.logVerbose(AppLog.LogCategory.UI, tag, "onUpdate " + type);
        switch (type) {
            case REPORT_INIT:
                onInitReported(event);
                break;
            case REPORT_EDIT:
                // REPORT_EDIT follows the render requested by renderArea. CANCEL, LONGSHOT and
                // NONE have no branch, so this report does nothing for them.
                switch (actionChoice) {
                    case SAVE:
                        context.sendEmptyMessage(ScreenshotMessage.REPORT_AREA_SAVE_COMPLETE.getCode());
                        break;
                    case EDIT:
                        startEdit();
                        break;
                    case SEND:
                        startSend();
                        break;
                    case TRANSLATE:
                        onTranslateClick();
                        break;
                }
                break;
            case REPORT_AREA_RANGE_ADJUSTED:
                onRangeAdjusted(event);
                break;
            case REPORT_CLOSE: {
                boolean clearPanels;
                // Panels are kept for NONE, CANCEL and TRANSLATE. For EDIT, SEND, SAVE and
                // LONGSHOT, clearPanels is true when passed to context.stop.
                switch (actionChoice) {
                    case NONE:
                    case CANCEL:
                    case TRANSLATE:
                        clearPanels = false;
                        break;
                    default:
                        clearPanels = true;
                        break;
                }
                context.stop(0, clearPanels);
                break;
            }
            default:
                super.onDispatch(event);
        }
    }

    /**
     * Posts MODIFY_COMPLETE asking for the area image. Translate passes false, which adds the
     * without-save flag; save, send and edit pass true.
     */
    private void renderArea(boolean save) {
        ConcurrentBundle data = new ConcurrentBundle();
        data.put("RenderAreaScreenshot", Boolean.TRUE);
        if (!save) {
            data.put("RenderAreaScreenshotWithoutSave", Boolean.TRUE);
        }
        context.sendMessage(ScreenshotMessage.MODIFY_COMPLETE.getCode(), data);
    }

    private void onRangeAdjusted(ConcurrentBundle event) {
        Dialog2 dialog = (Dialog2) event.get("UpdateDialog");
        if (dialog == null) return;

        // A missing value counts as false, which re-enables long screenshot. The menu is rebound
        // so that update rebuilds it with the new value.
        rangeAdjusted = ShotUtils.asBoolean(event.get("AreaRangeAdjusted"), false);
        bindMenu(dialog);
    }

    private void recordActionEvent(boolean save) {
        EventRecorder recorder = context.getEventSession();
        if (recorder != null) {
            EventParams params = new EventParams();
            params.put("ActionType", save ? "Save" : "Cancel");
            recorder.addEvent(EventType.AREAACTION, params);
        }
    }

    private void onInitReported(ConcurrentBundle event) {
        // Clears the click guard so the new dialog's menu responds.
        actionPending = false;
        Dialog2 dialog = (Dialog2) event.get("UpdateDialog");
        if (dialog == null) return;

        bindMenu(dialog);

        // The top-bar cancel is wired only when translate is enabled, matching prepareMenu, which
        // hides the menu cancel item in that case. Both paths reach onMenuAction with the cancel
        // id.
        if (isTranslateEnabled()) {
            ViewGroup top = (ViewGroup) dialog.onFindViewById(R.id.top_bar);
            if (top != null) {
                ImageView cancel = (ImageView) top.findViewById(R.id.cancel);
                if (cancel != null) {
                    cancel.setOnClickListener(view -> onCancelClick(view));
                }
            }
        }
    }

    private void bindMenu(Dialog2 dialog) {
        BaseMenu menu = (BaseMenu) dialog.onFindViewById(R.id.options);
        if (menu != null) {
            menu.setOnPrepareMenuListener(menu1 -> prepareMenu(menu1));
            menu.setOnItemClickListener(item -> onItemClick(item));
            menu.update(R.menu.area);
        }
    }

    /**
     * Unlike a direct send, this posts ACTION_START with the final message code under EndAction
     * and the ActionQuit flag. It then collapses status panels, hides the navigation bar and logs
     * an event named after the message.
     */
    private void quit(String caller, ScreenshotMessage message, boolean actionQuit) {
        AppLog.logVerbose(AppLog.LogCategory.UI, tag, caller + " : " + message + "=" + actionQuit);
        context.requestKeyguard();
        ConcurrentBundle data = new ConcurrentBundle();
        data.put("ActionQuit", actionQuit);
        data.put("EndAction", message.getCode());
        context.sendMessage(ScreenshotMessage.ACTION_START.getCode(), data);
        context.collapseStatusPanels();
        context.hideNavigationBar();
        EventRecorder recorder = context.getEventSession();
        if (recorder != null) {
            EventParams params = new EventParams();
            /*lint -save -e732 -e665*/
            params.put("UIState", "Area");
            params.put("ActionType", "Area");
            recorder.addEvent(toActionType(message.name()), params);
            /*lint -restore*/
        }
    }

    /**
     * Strips the prefix, so GLOBAL_EDIT becomes EDIT. EventType.valueOf throws
     * IllegalArgumentException if no constant matches, and it fails on names shorter than the
     * prefix.
     */
    private EventType toActionType(String message) {
        String name = message.substring("GLOBAL_".length());
        return EventType.valueOf(name);
    }

    private void startEdit() {
        quit("startEdit", ScreenshotMessage.GLOBAL_EDIT, true);
    }

    private void startSend() {
        quit("startSend", ScreenshotMessage.GLOBAL_SEND, false);
    }

    private void showItem(Menu menu, boolean available, Integer id) {
        context.showMenuItem(menu, id, available, 0);
    }

    /**
     * The inverse of showItem: with deviceProvisioned true, the nosend and noedit items are
     * hidden.
     */
    private void hideItem(Menu menu, boolean available, Integer id) {
        context.showMenuItem(menu, id, !available, 0);
    }

    private void updateTranslateItem(boolean deviceProvisioned, boolean translateEnable, boolean isInLockScreen, Menu menu, boolean available) {
        // Translate shows only when Lens reports ready, the device is provisioned, translate is
        // enabled and the screen is not locked. Any false input hides it.
        available = available && deviceProvisioned && translateEnable && !isInLockScreen;
        context.showMenuItem(menu, R.id.translate, available, 0);
    }

    private void prepareMenu(Menu menu) {
        boolean deviceProvisioned = context.isDeviceProvisioned();
        boolean translateEnable = isTranslateEnabled();
        boolean isInLockScreen = AreaForceImmersiveHelper.isInLockScreen(tag, context);
        boolean areaLensEnable = isAreaLensEnabled();

        // The reject reason is reloaded before it is read, so each menu preparation sees the
        // current long screenshot status.
        context.loadLongshotReject(false);
        LongshotReject reject = context.getLongshotReject();

        // Longshot Accepted only
        boolean longshotEnabled = (reject == LongshotReject.ACCEPTED);
        // Example: reject ACCEPTED, range not adjusted and device provisioned shows shot and hides
        // noshot. If any of these fails, noshot shows instead, with the reject's value as its tip,
        // or 0 once the range was adjusted.
        boolean canLongshot = longshotEnabled && !rangeAdjusted && deviceProvisioned;

        context.showMenuItem(menu, R.id.shot, canLongshot, 0);
        boolean noshotAvailable = !canLongshot;
        int tips = rangeAdjusted ? 0 : reject.getValue();
        context.showMenuItem(menu, R.id.noshot, noshotAvailable, tips);

        //menu item enter area translate should not be disabled
        context.showMenuItem(menu, R.id.notranslate, false, 0);

        //menu item cancel should be disabled when translate enabled
        context.showMenuItem(menu, R.id.cancel, !translateEnable, 0);

        Arrays.asList(R.id.send, R.id.edit).forEach(id -> showItem(menu, deviceProvisioned, id));
        Arrays.asList(R.id.nosend, R.id.noedit).forEach(id -> hideItem(menu, deviceProvisioned, id));

        if (areaLensEnable) {
            context.showMenuItem(menu, R.id.translate, false, 0);
        } else {
            final Context ctx = context.getContext();
            if (ctx != null) {
                // The translate item's visibility is set in the checkReadyState callback, not
                // here. When the context is null, the item is left as the menu update produced it.
                LensManager.getInstance(ctx).checkReadyState(available -> updateTranslateItem(deviceProvisioned, translateEnable, isInLockScreen, menu, available));
            }
        }
    }

    private void onItemClick(MenuItem item) {
        final int id = item.getItemId();
        CharSequence title = item.getTitleCondensed();
        onMenuAction(id, title);
    }

    private void onCancelClick(View v) {
        onMenuAction(R.id.cancel, null);
    }

    private void onMenuAction(int id, CharSequence title) {
        // Drops clicks while an earlier action is still in flight.
        if (actionPending) return;
        actionPending = true;
        actionChoice = AreaAction.NONE;
        switch (id) {
            case R.id.noshot: {
                // The prompt text is the item's condensed title. It is skipped when the title is
                // empty or the range was adjusted.
                if (!rangeAdjusted && !TextUtils.isEmpty(title)) {
                    context.showPrompt(title);
                }
                actionPending = false;
                break;
            }
            case R.id.shot: {
                actionChoice = AreaAction.LONGSHOT;
                onLongshotClick();
                break;
            }
            case R.id.send: {
                actionChoice = AreaAction.SEND;
                onSaveRequested();
                break;
            }
            case R.id.edit: {
                actionChoice = AreaAction.EDIT;
                onSaveRequested();
                break;
            }
            case R.id.noedit:
            case R.id.nosend:
            case R.id.notranslate:
                actionPending = false;
                break;
            case R.id.save: {
                recordActionEvent(true);
                actionChoice = AreaAction.SAVE;
                onSaveRequested();
                break;
            }
            case R.id.cancel: {
                recordActionEvent(false);
                actionChoice = AreaAction.CANCEL;
                // Cancel needs no rendered image, so the dismiss message is sent at once.
                context.sendEmptyMessage(ScreenshotMessage.REPORT_AREA_DISMISS.getCode());
                break;
            }
            case R.id.translate: {
                actionChoice = AreaAction.TRANSLATE;
                renderArea(false);
                break;
            }
            default:
                AppLog.logDebug(AppLog.LogCategory.UI, tag, "onItemClick : WTF? impossible item.");
                break;
        }
    }

    private void onLongshotClick() {
        context.sendEmptyMessage(ScreenshotMessage.REPORT_AREA_CLICK_LONGSHOT.getCode());
    }

    private void onSaveRequested() {
        renderArea(true);
    }

    /**
     * Runs from REPORT_EDIT after a translate render. It flags the panel guide for next time, then
     * hands the bitmap held in ScreenshotCache to LensManager.translate. It returns early, with
     * nothing recorded, when no Context is available.
     */
    private void onTranslateClick() {
        Context appContext = context.getContext();
        if (appContext == null) return;

        PanelGuideController.recordShouldShowGuideInNextTime(true);

        LensManager.getInstance(appContext).translate(ScreenshotCache.getInstance().getBitmap(), null);

        EventRecorder session = context.getEventSession();
        if (session != null) {
            EventParams params = new EventParams();
            params.put("UIState", "Area");
            params.put("ActionType", "Area");
            params.put("TranslateSupplier", "GoogleLens");
            session.addEvent(EventType.TRANSLATE_BUTTON, params);
        }
    }
}
