/*
 * Runs the scroll-capture phase of a long screenshot. onDispatch reads a ReportEvent from each
 * bundle and sends it to a handler. handleInit resets the per-session fields and attaches the
 * preview view and the finish menu to this state. After that, the preview's scroll callbacks
 * update the wasAtTop and wasAtBottom flags and pass status to the StatusController through one
 * reused PreviewDelegate and a fresh StatusTextConditions snapshot. The menu's cancel and done
 * items lead to startCancel or startSave, which end the phase, and REPORT_CLOSE ends it through
 * handleClose.
 */
package com.coloros.screenshot.screenshot.state;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.cache.impl.PreviewCache;
import app.callback.StateListener;
import com.coloros.screenshot.common.anim.AnimController;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.ui.ScreenshotUIs;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.drawable.ImageDrawable;
import com.coloros.screenshot.ui.widget.BaseMenu;
import com.lanmenix.talnoren.R;
import app.event.ReportEvent;
import app.feature.LongShotConfig;
import screenshot.action.GlobalAction;
import app.longshot.LongshotMessage;
import longshot2.StatusController;
import longshot.view.LongshotView;
import app.security.screenshot.LongshotReject;
import screenshot.longshot.LongshotScaler;
import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;
import app.talnoren.ui.ViewFinder;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;

public class RollState extends BaseScreenState implements StateListener {
    /**
     * Set when the preview reaches its top and cleared by onUpdate and resetState; compared with a
     * snapshot taken before each update to detect a change of position.
     */
    private boolean wasAtTop = false;
    private boolean wasAtBottom = false;
    /**
     * One-shot guard for the LOAD statistics event; it is cleared on the first send and set again
     * only by resetState.
     */
    private boolean canSendLoad = true;
    /**
     * Set by onReady; onPrepareMenu copies it into the done item's enabled state, so done stays
     * disabled until REPORT_READY arrives.
     */
    private boolean doneEnabled = false;
    private BaseMenu menu = null;
    /**
     * Read once at construction; handleInit uses it as the bottom spring distance of the preview.
     */
    private final int springLength = resources.getDimensionPixelSize(R.dimen.preview_spring_length);
    private final StatusController longshotController = new StatusController(context);

    public RollState(ScreenshotContext context, String name) {
        super(context, name);
    }

    @Override
    public void onToggle(boolean value) {
        longshotController.setAutoMode(value);
    }

    /**
     * Handles arrival at the top. The previous flags are saved before they are overwritten, so
     * canLoadNextOnTop can see a transition. For example, previous (top=false, bottom=false)
     * becomes (true, bottom from the preview), and (false != true) && !false gives one haptic
     * pulse; a second call while still at the top sees top already true and gives none.
     */
    @Override
    public void onCapture(LongshotView preview, boolean still) {
        boolean hasNextPreview = context.hasNextPreview();
        AppLog.logVerbose(LogCategory.TRACK, tag, "onReachTop : hasNextPreview=" + hasNextPreview + ", still=" + still + ", mLongshotMessage=" + longshotController.getStatusText());
        longshotController.recordScrolled(true);

        boolean wasAtTop = this.wasAtTop;
        boolean wasAtBottom = this.wasAtBottom;
        this.wasAtTop = true;
        this.wasAtBottom = preview.isAtBottom();
        // The spring stays active only while the context reports another preview, so overscroll is
        // allowed only when more content can follow.
        preview.setSpringEnabled(hasNextPreview);

        if (canLoadNextOnTop(wasAtTop, wasAtBottom)) {
            longshotController.performHaptic();
        }
    }

    /**
     * Handles arrival at the bottom. Unlike the top case, the haptic pulse is deferred to the
     * controller's onDone callback, and the load event is sent from onLoaded.
     */
    @Override
    public void onResult(LongshotView preview, boolean still) {
        boolean hasNextPreview = context.hasNextPreview();
        AppLog.logVerbose(LogCategory.TRACK, tag, "onReachBottom : hasNextPreview=" + hasNextPreview + ", still=" + still + ", mLongshotMessage=" + longshotController.getStatusText());
        longshotController.recordScrolled(true);

        boolean wasAtTop = this.wasAtTop;
        boolean wasAtBottom = this.wasAtBottom;
        this.wasAtTop = preview.isAtTop();
        this.wasAtBottom = true;
        preview.setSpringEnabled(hasNextPreview);

        longshotController.setView(getPreviewDelegate(preview));
        // Conditions use the values captured when the bottom was reached
        longshotController.updateStatus(StatusController.UpdateType.BOTTOM, new StatusTextConditions(preview) {
            @Override
            protected boolean isStill(LongshotView preview) {
                return still;
            }

            @Override
            protected boolean hasNextPreview2() {
                return hasNextPreview;
            }

            @Override
            protected boolean hasNextWhenAtBottom(LongshotView preview, boolean wasStill) {
                // The wasStill argument is ignored here; the captured still from this callback is
                // used.
                return hasNextPreview && still;
            }

            @Override
            protected boolean isLoadingNextWhenAtBottom(LongshotView preview) {
                // Uses the bottom flag from before this call, so loading is reported only when the
                // preview was already at the bottom and another preview exists.
                return wasAtBottom && hasNextPreview;
            }
        }, new StatusController.LoadCallback() {
            @Override
            public void onLoaded() {
                sendLoadEvent(preview);
            }

            @Override
            public void onDone() {
                // Compares the captured previous flags with the field as it stands when onDone
                // runs, which later callbacks may have changed in the meantime.
                if (canLoadNextOnBottom(wasAtTop, wasAtBottom)) {
                    longshotController.performHaptic();
                }
            }
        });
    }

    /**
     * True when the bottom flag has changed from the given snapshot and the snapshot was not at
     * the top. For example, a snapshot of (false, false) with the field now true returns true.
     */
    private boolean canLoadNextOnBottom(boolean wasAtTop, boolean wasAtBottom) {
        return wasAtBottom != this.wasAtBottom && !wasAtTop; // when reach bottom
    }

    /**
     * Mirror of canLoadNextOnBottom for the top flag; a snapshot that was already at the bottom
     * never counts as a new arrival at the top.
     */
    private boolean canLoadNextOnTop(boolean wasAtTop, boolean wasAtBottom) {
        return wasAtTop != this.wasAtTop && !wasAtBottom; // when reach top
    }

    /**
     * A plain scroll updates only the scroll record and the spring; the top and bottom flags stay
     * untouched, so a later edge arrival still compares against the last edge state.
     */
    @Override
    public void onFinish(LongshotView preview) {
        boolean hasNextPreview = context.hasNextPreview();
        AppLog.logVerbose(LogCategory.TRACK, tag, "onScroll : hasNextPreview=" + hasNextPreview + ", mLongshotMessage=" + longshotController.getStatusText());
        longshotController.recordScrolled(true);
        preview.setSpringEnabled(hasNextPreview);
    }

    /**
     * Shows the status text; the delegate is re-pointed first so the controller writes to this
     * preview.
     */
    @Override
    public void onStart(LongshotView preview) {
        AppLog.logVerbose(LogCategory.UI, tag, "onRelease");
        longshotController.setView(getPreviewDelegate(preview));
        longshotController.setTextVisible(true, new StatusTextConditions(preview));
    }

    /**
     * Hides the status text, using the same delegate re-pointing as onStart.
     */
    @Override
    public void onCancel(LongshotView preview) {
        AppLog.logVerbose(LogCategory.UI, tag, "onTouch");
        longshotController.setView(getPreviewDelegate(preview));
        longshotController.setTextVisible(false, new StatusTextConditions(preview));
    }

    /**
     * Clears both edge flags, so the next arrival at the top or bottom counts as a transition and
     * can trigger haptic feedback again.
     */
    @Override
    public void onUpdate(LongshotView preview, boolean still) {
        boolean hasNextPreview = context.hasNextPreview();
        AppLog.logVerbose(LogCategory.TRACK, tag, "onIdle : hasNextPreview=" + hasNextPreview + ", still=" + still + ", mLongshotMessage=" + longshotController.getStatusText());
        longshotController.recordScrolled(true);
        wasAtTop = false;
        wasAtBottom = false;
        preview.setSpringEnabled(hasNextPreview);
        longshotController.setView(getPreviewDelegate(preview));
    }

    /**
     * Sends at most one LOAD event per session. The guard is cleared before the recorder is looked
     * up, so when no event session exists the event is dropped and not retried.
     */
    private void sendLoadEvent(LongshotView preview) {
        if (canSendLoadFor(preview)) {
            canSendLoad = false;
            EventRecorder eventSession = context.getEventSession();
            if (eventSession != null) {
                EventParams params = new EventParams();
                // The preview's vertical offset at load time is recorded as text under "Offset".
                params.put("Offset", String.valueOf(preview.getOffsetY()));
                eventSession.addEvent(EventType.LOAD, params);
            }
        }
    }

    private boolean canSendLoadFor(LongshotView preview) {
        return preview.hasScrolled() && canSendLoad;
    }

    @Override
    public String getClassName() {
        return "StateRoll";
    }

    /**
     * A null bundle is ignored. A missing "UpdateContent" falls back to ReportEvent.DEFAULT, which
     * matches no case and reaches the empty default.
     */
    @Override
    public void onDispatch(ConcurrentBundle bundle) {
        if (bundle == null) {
            return;
        }
        ReportEvent event = (ReportEvent) bundle.get("UpdateContent");
        if (event == null) {
            event = ReportEvent.DEFAULT;
        }
        AppLog.logVerbose(LogCategory.UI, tag, "onUpdate " + event);
        switch (event) {
            case REPORT_INIT:
                handleInit(bundle);
                break;
            case REPORT_CONFIG:
                handleConfig(bundle);
                break;
            case REPORT_PREVIEW:
                handlePreview(bundle);
                break;
            case REPORT_READY:
                onReady();
                break;
            case REPORT_BOTTOM:
                reportBottom(bundle);
                break;
            case REPORT_CHANGE:
                reportChange(bundle);
                break;
            case REPORT_LIMIT:
                reportLimit(bundle);
                break;
            case REPORT_ERROR:
                reportError(bundle);
                break;
            case REPORT_CLOSE:
                handleClose(bundle);
                break;
            case REPORT_SUPPORT:
                handleSupport(bundle);
                break;
            default:
        }
    }

    /**
     * The isToClose check makes a repeated close a no-op. Auto mode ends before the trim bounds
     * are read, and the bounds are added to the incoming bundle before END_START is sent with it;
     * only then does the state change to CLOSE.
     */
    private void handleClose(ConcurrentBundle bundle) {
        if (context.isToClose()) {
            AppLog.logVerbose(LogCategory.STATE, tag, "already isToClose");
            return;
        }

        longshotController.endAutoMode();
        context.setToClose(true);

        putTrimBounds(findDialog("Longshot"), bundle);
        context.sendMessage(LongshotMessage.END_START.getValue(), bundle);
        applyDialogFlag(false);
        context.changeState(ScreenshotState.CLOSE);
    }

    private void reportError(ConcurrentBundle bundle) {
        AppLog.logVerbose(LogCategory.UI, tag, "reportError");
        longshotController.recordBottomStatus(StatusController.ReportType.STITCH_ERROR);
    }

    /**
     * A UI change is not recorded as a bottom status while the context's reject reason is
     * SPLIT_WINDOW.
     */
    private void reportChange(ConcurrentBundle bundle) {
        if (context.getLongshotReject() != LongshotReject.SPLIT_WINDOW) {
            AppLog.logVerbose(LogCategory.UI, tag, "reportChange");
            longshotController.recordBottomStatus(StatusController.ReportType.UI_CHANGED);
        }
    }

    private void reportBottom(ConcurrentBundle bundle) {
        AppLog.logVerbose(LogCategory.UI, tag, "reportBottom");
        longshotController.recordBottomStatus(StatusController.ReportType.BOTTOM);
    }

    /**
     * When REPORT_READY arrives before handleInit has set the menu, only the flag changes;
     * onPrepareMenu reads the flag later.
     */
    private void onReady() {
        doneEnabled = true;
        BaseMenu menu = this.menu;
        if (menu != null) {
            menu.update(R.menu.finish);
        }
    }

    private void reportLimit(ConcurrentBundle bundle) {
        AppLog.logVerbose(LogCategory.UI, tag, "reportLimit");
        longshotController.recordBottomStatus(StatusController.ReportType.STITCH_LIMIT);
    }

    /**
     * Starts a session. resetState runs first, so the fields are cleared even when a missing
     * image, dialog or layout makes the method return early.
     */
    private void handleInit(ConcurrentBundle bundle) {
        resetState();

        ImageDrawable image = (ImageDrawable) bundle.get("PreviewImage");
        if (image == null) {
            return;
        }

        ViewFinder dialog = (Dialog2) bundle.get("UpdateDialog");
        if (dialog == null) {
            return;
        }
        ViewGroup layoutAuto = (ViewGroup) dialog.onFindViewById(R.id.longshot_layout_auto);
        if (layoutAuto == null) {
            return;
        }

        boolean isEnterLongshotFromEdit = ShotUtils.asBoolean(bundle.get("EditEnterLongshot"), false);

        // The global longshot service is started once the image, dialog and layout are present,
        // before the preview and menu are looked up.
        context.startGlobalService(GlobalAction.LONGSHOT.getActionName(), null);

        LongshotView preview = layoutAuto.findViewById(R.id.longshot_preview);
        if (preview != null) {
            preview.resetScrolled();
            // The top spring is zero and the bottom spring is springLength, so overscroll is
            // possible only past the bottom; it is enabled here and narrowed later by the
            // hasNextPreview checks.
            preview.setSpringTop(0);
            preview.setSpringBottom(springLength);
            preview.setSpringEnabled(true);
            preview.setCutPositionChangedListener(this::onCutPositionChanged);
            preview.setOnScrollListener(this);
            preview.setPreviewDrawable(image);
            longshotController.setView(getPreviewDelegate(preview));
            // setView must come before setAutoMode so that the controller already has a delegate
            // for this preview.
            longshotController.setAutoMode(true);
            preview.requestInvalidate();
        }

        BaseMenu menu = layoutAuto.findViewById(R.id.finish);
        if (menu != null) {
            this.menu = menu;
            menu.setOnItemClickListener(this::onItemClick);
            menu.setOnPrepareMenuListener(this::onPrepareMenu);
            menu.update(R.menu.finish);
            menu.setVisibility(View.VISIBLE);
            // When entering from edit, the menu is made visible but fully transparent and offset
            // by FINISH_OFFSET_Y.
            if (isEnterLongshotFromEdit) {
                menu.setAlpha(0);
                menu.setTranslationY(LongShotConfig.ResourceConfig.FINISH_OFFSET_Y.getDimen());
            }
        }
        // Runs even when the preview or the menu was not found.
        AnimController.getInstance().setTargetStarted(true);
    }

    private void handleConfig(ConcurrentBundle bundle) {
    }

    /**
     * Same dialog and layout lookup as handleInit; it returns quietly if either is missing.
     */
    private void handlePreview(ConcurrentBundle bundle) {
        ViewFinder dialog = (Dialog2) bundle.get("UpdateDialog");
        if (dialog == null) {
            return;
        }
        ViewGroup layoutAuto = (ViewGroup) dialog.onFindViewById(R.id.longshot_layout_auto);
        if (layoutAuto == null) {
            return;
        }
        updatePreview(layoutAuto, bundle);
    }

    /**
     * A null bundle keeps the defaults (supported, prompt 0). Cancel happens when longshot is
     * unsupported or when SINGLE_HAND.check(false) is true. For example, LongshotSupport=false
     * with no LongshotMessage cancels and prompts with SINGLE_HAND's value, because a zero prompt
     * type is replaced.
     */
    private void handleSupport(ConcurrentBundle bundle) {
        int promptType = 0;
        boolean longshotSupport = true;
        if (bundle != null) {
            longshotSupport = ShotUtils.asBoolean(bundle.get("LongshotSupport"), true);
            promptType = ShotUtils.asInt(bundle.get("LongshotMessage"), 0);
        }
        boolean cancel = !longshotSupport ? true : LongshotReject.SINGLE_HAND.check(false);
        if (cancel) {
            startCancel("start drag window");
            if (promptType == 0) {
                promptType = LongshotReject.SINGLE_HAND.getValue();
            }
            context.prompt(promptType);
        }
    }

    /**
     * menu is cleared so that onReady cannot update a menu from an earlier session before
     * handleInit sets the new one.
     */
    private void resetState() {
        wasAtTop = false;
        wasAtBottom = false;
        canSendLoad = true;
        longshotController.recordScrolled(false);
        doneEnabled = false;
        menu = null;
    }

    /**
     * The cancel mark goes into the shared data before the context is stopped, and only when the
     * shared data exists; the LONGSHOT UI is started afterwards.
     */
    private void startCancel(String from) {
        AppLog.logVerbose(LogCategory.UI, tag, "startCancel: " + from);
        SharedData sharedData = context.getSharedData();
        if (sharedData != null) {
            sharedData.setLongshotCancel(true);
        }
        context.stop(0, true);
        ScreenshotUIs.LONGSHOT.startUI();
    }

    /**
     * Auto mode ends even when the state change fails. A false result from changeState means the
     * change to SAVE was refused, so END_START is not sent a second time. On success the trim
     * bounds go out in a new bundle.
     */
    private void startSave() {
        longshotController.endAutoMode();
        boolean result = context.changeState(ScreenshotState.SAVE);
        if (!result) {
            AppLog.logVerbose(LogCategory.UI, tag, "is saving");
            return;
        }
        AppLog.logVerbose(LogCategory.UI, tag, "startSave: " + result);
        ConcurrentBundle bundle = new ConcurrentBundle();
        putTrimBounds(findDialog("Longshot"), bundle);
        context.sendMessage(LongshotMessage.END_START.getValue(), bundle);
    }

    /**
     * Writes the crop of the long image into the bundle. The bundle is left unchanged when the
     * dialog, the bundle or the layout is missing.
     */
    private void putTrimBounds(Dialog2 dialog, ConcurrentBundle bundle) {
        if (dialog == null) {
            return;
        }
        if (bundle == null) {
            return;
        }
        ViewGroup layoutAuto = (ViewGroup) dialog.onFindViewById(R.id.longshot_layout_auto);
        if (layoutAuto == null) {
            return;
        }
        LongshotView preview = (LongshotView) layoutAuto.findViewById(R.id.longshot_preview);
        float scale = preview.getTrimScale();
        int trimTop = Math.round(preview.getCutPosition());
        int trimHeight = preview.getTrimHeight();
        // The amount cut away, in scaled pixels. For example, image height 4000 at scale 0.5 with
        // trim height 1500 gives round(2000 - 1500) = 500.
        int trimSize = Math.round(preview.getImageHeight() * scale - trimHeight);
        bundle.put("TrimTop", trimTop);
        bundle.put("TrimSize", trimSize);
        bundle.put("TrimHeight", trimHeight);
        bundle.put("TrimScale", scale);
        AppLog.logVerbose(LogCategory.UI, tag, "putTrimBounds : trimTop=" + trimTop + ", trimSize=" + trimSize + ", trimHeight=" + trimHeight + ", trimScale=" + scale);
    }

    /**
     * With "PreviewOnlyUpdateText" true, only the status is refreshed and the drawable may be null
     * or invalid. Otherwise a missing or invalid drawable skips the whole update, including the
     * status.
     */
    private void updatePreview(ViewGroup layoutAuto, ConcurrentBundle bundle) {
        boolean isOnlyUpdateText;
        ImageDrawable drawable;
        if (bundle == null) {
            return;
        }
        // A missing flag counts as false.
        Object item = bundle.get("PreviewOnlyUpdateText");
        if (item != null) {
            isOnlyUpdateText = (Boolean)item;
        } else {
            isOnlyUpdateText = false;
        }
        drawable = (ImageDrawable) bundle.get("PreviewImage");
        if (isOnlyUpdateText == false) {
            if (drawable == null) {
                return;
            }
            if (drawable.isImageInvalid()) {
                return;
            }
        }
        AppLog.logVerbose(LogCategory.UI, tag, "updatePreview : isOnlyUpdateText=" + isOnlyUpdateText + ", drawable=" + drawable);
        LongshotView preview = (LongshotView) layoutAuto.findViewById(R.id.longshot_preview);
        if (preview != null) {
            longshotController.setView(getPreviewDelegate(preview));
            // Unlike onResult, every onDone here gives a haptic pulse, with no transition check;
            // the final true argument is passed only on this path.
            longshotController.updateStatus(StatusController.UpdateType.BOTTOM, new StatusTextConditions(preview), new StatusController.LoadCallback() {
                @Override
                public void onDone() {
                    longshotController.performHaptic();
                }

                @Override
                public void onLoaded() {
                    sendLoadEvent(preview);
                }
            }, true);
            if (!isOnlyUpdateText) {
                // The spring is only ever turned off here, once no further preview exists; turning
                // it back on is left to the scroll callbacks.
                if (!context.hasNextPreview()) {
                    preview.setSpringEnabled(false);
                }
                preview.setPreviewDrawable(drawable);
                // Pending bitmaps are released only after the new drawable is set on the preview.
                PreviewCache.getInstance().releasePendingBitmaps();
            }
        }
    }

    /**
     * Re-points the controller's delegate at the current preview after the cut line moves, finding
     * the preview through the "Longshot" dialog.
     */
    private void onCutPositionChanged() {
        AppLog.logVerbose(LogCategory.UI, tag, "onCutPositionChanged");
        ViewFinder dialog = findDialog("Longshot");
        if (dialog == null) {
            return;
        }
        ViewGroup layoutAuto = (ViewGroup) dialog.onFindViewById(R.id.longshot_layout_auto);
        if (layoutAuto == null) {
            return;
        }
        LongshotView preview = (LongshotView) layoutAuto.findViewById(R.id.longshot_preview);
        if (preview == null) {
            return;
        }
        longshotController.setView(getPreviewDelegate(preview));
    }

    /**
     * One delegate exists per state. The first call creates it and later calls only swap its
     * preview, so the controller keeps receiving the same object.
     */
    private PreviewDelegate previewDelegate;
    private PreviewDelegate getPreviewDelegate(LongshotView preview) {
        PreviewDelegate delegate = this.previewDelegate;
        if (delegate == null) {
            this.previewDelegate = new PreviewDelegate(preview);
        } else {
            delegate.setPreview(preview);
        }
        return this.previewDelegate;
    }

    private void onPrepareMenu(Menu dropDownMenu) {
        MenuItem done = dropDownMenu.findItem(R.id.done);
        if (done != null) {
            done.setEnabled(doneEnabled);
        }
    }

    /**
     * Item ids other than cancel and done are ignored.
     */
    private void onItemClick(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.cancel: {
                AppLog.logVerbose(LogCategory.UI, tag, "onItemClick : cancel");
                startCancel("click cancel");
                break;
            }
            case R.id.done: {
                AppLog.logVerbose(LogCategory.UI, tag, "onItemClick : done");
                startSave();
                break;
            }
        }
    }

    /**
     * Adapter that forwards each StatusController.StatusView call to whichever preview was set
     * last.
     */
    private class PreviewDelegate implements StatusController.StatusView {
        private LongshotView preview;
        PreviewDelegate(LongshotView preview) {
            setPreview(preview);
        }
        void setPreview(LongshotView preview) {
            this.preview = preview;
        }
        @Override
        public void notifyEndAutoMode(boolean endAutoModeFromClick) {
            this.preview.notifyEndAutoMode(endAutoModeFromClick);
        }
        @Override
        public void performHapticFeedback() {
            preview.performHapticFeedback();
        }
        @Override
        public void postExecute(Runnable action, long delayMillis) {
            preview.postExecute(action, delayMillis);
        }
        @Override
        public void removeExecute(Runnable action) {
            preview.removeExecute(action);
        }
        @Override
        public void setStatusText(CharSequence statusText) {
            preview.setStatusText(statusText);
        }
    }

    /**
     * A snapshot of the scroll conditions, taken once in the constructor through refresh().
     * Callers change the result by overriding the protected hooks, as onResult does.
     */
    class StatusTextConditions implements StatusController.ScrollState {
        private final LongshotView preview;
        private boolean isStill;
        private boolean hasNextPreview;
        private boolean isAtBottomWhenIdle;
        private boolean isLoadingNextWhenAtBottom;
        private boolean hasNextWhenAtBottom;
        private int longshotWidth;
        private int longshotHeight;
        StatusTextConditions(LongshotView preview) {
            this.preview = preview;
            refresh();
        }
        @Override
        public void refresh()
        {
            // The order matters: hasNextPreview is assigned before isAtBottomWhenIdle and
            // isLoadingNextWhenAtBottom read the field, and isStill is computed before it is
            // passed to hasNextWhenAtBottom.
            isStill = isStill(preview);
            hasNextPreview = hasNextPreview2();
            isAtBottomWhenIdle = isAtBottomWhenIdle(preview);
            isLoadingNextWhenAtBottom = isLoadingNextWhenAtBottom(preview);
            hasNextWhenAtBottom = hasNextWhenAtBottom(preview, isStill);
            longshotWidth = getLongshotWidth(preview);
            longshotHeight = getLongshotHeight(preview);
            AppLog.logVerbose(LogCategory.TRACK, tag, "StatusTextConditions : IsStill=" + isStill + ", HasNextPreview=" + hasNextPreview + ", IsAtBottomWhenIdle=" + isAtBottomWhenIdle + ", IsLoadingNextWhenAtBottom=" + isLoadingNextWhenAtBottom + ", HasNextWhenAtBottom=" + hasNextWhenAtBottom + ", LongshotWidth=" + longshotWidth + ", LongshotHeight=" + longshotHeight);
        }
        @Override
        public final int getWidth()
        {
            int w = this.longshotWidth;
            LongshotScaler longshotScaler = LongshotScaler.getInstance();
            // While scaling is active but not ready, the clipped width is divided by the scale
            // factor and truncated. For example, 540 at scale 0.5 gives 1080; otherwise the stored
            // width is returned.
            return longshotScaler.isScaleActive() && !longshotScaler.isReady() ? (int) (w / longshotScaler.getLongshotScale()): w;
        }
        @Override
        public final int getHeight()
        {
            int h = this.longshotHeight;
            LongshotScaler longshotScaler = LongshotScaler.getInstance();
            // Same scaling rule as getWidth, applied to the stored height.
            return longshotScaler.isScaleActive() && !longshotScaler.isReady() ? (int) (h / longshotScaler.getLongshotScale()): h;
        }
        @Override
        public final boolean isEditable() {
            return hasNextWhenAtBottom;
        }
        @Override
        public final boolean isReachBottom() {
            return isAtBottomWhenIdle;
        }
        @Override
        public final boolean isLoading() {
            return isLoadingNextWhenAtBottom;
        }
        /**
         * By default the preview counts as still whenever it is not at the bottom.
         */
        protected boolean isStill(LongshotView preview) {
            return !preview.isAtBottom();
        }
        protected boolean hasNextPreview2() {
            return context.hasNextPreview();
        }
        /**
         * Idle at the bottom means the preview is at the bottom with no further preview; it is the
         * complement of isLoadingNextWhenAtBottom while the preview is at the bottom.
         */
        protected boolean isAtBottomWhenIdle(LongshotView preview) {
            return preview.isAtBottom() && !hasNextPreview;
        }
        protected boolean isLoadingNextWhenAtBottom(LongshotView preview) {
            return preview.isAtBottom() && hasNextPreview;
        }
        protected boolean hasNextWhenAtBottom(LongshotView preview, boolean wasStill) {
            return hasNextPreview && wasStill;
        }
        protected int getLongshotWidth(LongshotView preview) {
            return preview.getClippedLongshotWidth();
        }
        protected int getLongshotHeight(LongshotView preview) {
            return preview.getClippedLongshotHeight();
        }
    }
}
