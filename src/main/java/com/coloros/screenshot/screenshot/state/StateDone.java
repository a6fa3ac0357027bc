/*
 * Runs the screen shown after a long or area screenshot completes. onDispatch reads the bundle's
 * "UpdateContent" event and either shows the result, closes, or only clears the pending flag.
 * Showing the result releases the cache, schedules the auto-dismiss message, installs the preview
 * drawable and makes this object the options menu's prepare and click listener. Delete, edit and
 * send clicks send messages through the context and record events. The shared actionPending flag
 * then blocks further clicks until a later dispatch, the delayed reset after delete, or the
 * settings button's callback changes it.
 */
package com.coloros.screenshot.screenshot.state;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.cache.impl.PreviewCache;
import com.coloros.screenshot.ui.dialog.Dialog2;
import app.event.ReportEvent;
import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import com.coloros.screenshot.common.anim.AnimController;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.coloros.screenshot.screenshot.ui.ScreenshotUIs;
import com.coloros.screenshot.ui.drawable.ImageDrawable;
import com.coloros.screenshot.ui.picture.CutPicture;
import com.coloros.screenshot.ui.picture.PreviewPicture;
import com.coloros.screenshot.ui.widget.BaseMenu;
import com.coloros.screenshot.ui.widget.MenuLayout;
import com.coloros.screenshot.ui.widget.PictureLayout;
import com.coloros.screenshot.ui.widget.SettingsButton;
import com.lanmenix.talnoren.R;
import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;
import thread.AppThreads;

public class StateDone extends BaseScreenState implements PreviewPicture.OnScaleListener,
        BaseMenu.ItemClickListener, BaseMenu.OnPrepareMenuListener {

    /**
     * Intrinsic size of the last installed preview drawable, written in setupPreview and read by
     * onScaleChanged; stays -1 until a preview is installed.
     */
    private int imageHeight = -1;
    private int imageWidth = -1;
    /**
     * While true, onItemClick ignores every click; set by a handled menu item and cleared by
     * onDispatch, postResetPending or the settings button callback.
     */
    private boolean actionPending = false;
    /**
     * Pixel sizes read once at construction; the first is the menu margin used in showDone, the
     * second the preview padding offset used in setupPreview.
     */
    private final int finishMarginOffset;
    private final int previewExtendHeight;

    public StateDone(ScreenshotContext context, String tag) {
        super(context, tag);

        finishMarginOffset = resources.
                getDimensionPixelSize(R.dimen.finish_margin_offset);
        previewExtendHeight = resources.
                getDimensionPixelSize(R.dimen.preview_extend_height);
    }

    /**
     * Returns early while the area-screenshot UI is showing, so no dismiss message is posted then.
     * Otherwise it marks the source animation ended, queues clearing the menu insets for when the
     * animation controller is ready, and posts AUTO_LONGSHOT_DISMISS after the configured switch
     * delay.
     */
    private void scheduleAutoDismiss() {

        if (ScreenshotUIs.AREA_SCREENSHOT.isShowing()) {
            return;
        }

        AnimController.getInstance().setSourceAnimEnd(true);
        AnimController.getInstance().runWhenReady(()->clearLongshotInsets());
        context.sendEmptyMessageDelayed(ScreenshotMessage.AUTO_LONGSHOT_DISMISS.getCode(),
                LongShotConfig.TimingParams.AUTO_LONG_SHOT_SWITCH_DELAY.getValue());
    }


    // Strips the 7-character message prefix to get the event type name
    private EventType parseAction(String type) {
        // With the two names sendAndQuit passes, GLOBAL_EDIT becomes EDIT and GLOBAL_SEND becomes
        // SEND; valueOf throws IllegalArgumentException if the remainder names no EventType
        // constant.
        return EventType.valueOf(type.substring(7));
    }

    /**
     * Resets the user insets of the "LongshotDone" dialog's menu to null, and does nothing if the
     * dialog or the menu cannot be found.
     */
    private void clearLongshotInsets() {

        Dialog2 dialog = findDialog("LongshotDone");
        if (dialog == null) {
            return;
        }

        MenuLayout menuLayout = dialog.onFindViewById(R.id.menu);
        if (menuLayout == null) {
            return;
        }

        menuLayout.setUserInsets(null);
    }

    private void showDone(ConcurrentBundle bundle) {

        // Cache release and dismiss scheduling run before the bundle is inspected, so they still
        // happen when no "UpdateDialog" is present.
        context.cacheRelease();
        scheduleAutoDismiss();

        Dialog2 updateDialog = (Dialog2) bundle.get("UpdateDialog");

        if (updateDialog == null) {
            return;
        }

        PictureLayout pictureLayout =
                updateDialog.onFindViewById(R.id.longshot_preview);
        if (pictureLayout == null) {
            return;
        }

        // The cut picture is hidden before the finished drawable is installed into the same
        // layout.
        CutPicture cutPicture = pictureLayout.findPictureById(R.id.cut);
        if (cutPicture != null) {
            cutPicture.setVisible(false);
        }

        setupPreview(pictureLayout, bundle);

        // The options menu gets this object as both prepare and item-click listener and is shown;
        // the finish menu is hidden. Both steps are skipped if the menu layout is absent.
        MenuLayout menuLayout = pictureLayout.findViewById(R.id.menu);

        if (menuLayout != null) {
            menuLayout.setMarginOffset(finishMarginOffset);
            menuLayout.setPadding(0, 0, 0, 0);
            BaseMenu options = menuLayout.findViewById(R.id.options);
            if (options != null) {
                options.setOnPrepareMenuListener(this);
                options.setOnItemClickListener(this);
                options.update(R.menu.options);
                options.setVisibility(View.VISIBLE);
            }

            BaseMenu finish = menuLayout.findViewById(R.id.finish);
            if (finish != null) {
                finish.setVisibility(View.GONE);
            }
        }

        // The settings button starts unclickable, and its state callback writes straight into
        // actionPending through setClickState, so toggling it can block or allow menu clicks.
        SettingsButton settingsButton = updateDialog.onFindViewById(R.id.setting_icon);
        if (settingsButton != null) {
            settingsButton.setClickState(false);
            settingsButton.setOnClickStateListener(clickState -> setClickState(clickState));
        }
    }

    /**
     * Same as showDone, and additionally tells the animation controller that the target animation
     * has started.
     */
    private void showInit(ConcurrentBundle bundle) {
        showDone(bundle);
        AnimController.getInstance().setTargetStarted(true);
    }

    /**
     * Keeps the flag and the settings button in step: the button's click state always mirrors
     * actionPending.
     */
    private void setActionPending(boolean pending) {
        actionPending = pending;
        updateSettingsClickState(actionPending);
    }

    private void updateSettingsClickState(boolean clickState) {

        // Prefers the long-shot dialog and falls back to the area-screenshot dialog; if neither
        // exists, only the field changes.
        Dialog2 dialog = findDialog("LongshotDone");

        if (dialog == null) {
            dialog = findDialog("AreaScreenshot");
        }

        if (dialog == null) {
            return;
        }

        SettingsButton settingsButton = dialog.onFindViewById(R.id.setting_icon);
        if (settingsButton != null) {
            settingsButton.setClickState(clickState);
        }
    }

    /**
     * Requests the keyguard, then sends the message with "ActionQuit" set to needQuit, collapses
     * the status panels and hides the navigation bar. Edit passes true and send passes false. An
     * event named through parseAction is recorded only when an event session exists.
     */
    private void sendAndQuit(String action, ScreenshotMessage sendMessage,
                             boolean needQuit) {
        AppLog.logVerbose(AppLog.LogCategory.UI, tag, action + " : " + sendMessage + "=" + needQuit);

        context.requestKeyguard();

        ConcurrentBundle concurrentBundle = new ConcurrentBundle();

        concurrentBundle.put("ActionQuit", needQuit);
        context.sendMessage(sendMessage.getCode(), concurrentBundle);
        context.collapseStatusPanels();
        context.hideNavigationBar();

        EventRecorder eventRecorder = context.getEventSession();
        if (eventRecorder != null) {

            EventParams eventParams = new EventParams();
            eventParams.put("UIState", getUiState());
            eventParams.put("ActionType", getActionType());

            eventRecorder.addEvent(parseAction(sendMessage.name()), eventParams);
        }
    }

    /**
     * Unlike sendAndQuit, this puts "ActionType" in the message, records a fixed DELETE event, and
     * does no keyguard or system-bar handling.
     */
    private void deleteAction() {

        AppLog.logVerbose(AppLog.LogCategory.UI, tag, "startDelete");

        ConcurrentBundle concurrentBundle = new ConcurrentBundle();
        concurrentBundle.put("ActionType", getActionType());
        context.sendMessage(ScreenshotMessage.DELETE_START.getCode(), concurrentBundle);

        EventRecorder eventRecorder = context.getEventSession();
        if (eventRecorder != null) {

            EventParams eventParams = new EventParams();
            eventParams.put("UIState", getUiState());
            eventParams.put("ActionType", getActionType());

            eventRecorder.addEvent(EventType.DELETE, eventParams);
        }
    }

    private void setupPreview(PictureLayout pictureLayout, ConcurrentBundle bundle) {
        // Returns without touching the picture when the bundle is null, has no "PreviewImage", or
        // the image is invalid.
        if (bundle == null) {
            return;
        }

        ImageDrawable imageDrawable = (ImageDrawable) bundle.get("PreviewImage");

        if (imageDrawable == null) {
            return;
        }

        if (imageDrawable.isImageInvalid()) {
            return;
        }

        // A missing "TrimSize" falls back to 0, and only a positive value trims the drawable.
        int imageTrimSize = ShotUtils.asInt(bundle.get(
                "TrimSize"), 0);
        if (imageTrimSize > 0) {
            imageDrawable.trim(imageTrimSize);
        }

        PreviewPicture picture = pictureLayout.findPictureById(R.id.preview);

        if (picture != null) {
            Display display = context.getSharedData().getDisplay();

            DisplayMetrics metrics = new DisplayMetrics();

            display.getRealMetrics(metrics);

            final int deviation = LongShotConfig.TimingParams.SCALE_DEVIATION.getValue();

            // Scaling is enabled only for images taller than the display's real height plus
            // SCALE_DEVIATION. For example, a height of 2400 and a deviation of 100 give a
            // minHeight of 2500, so a 3000-pixel image can scale and a 2400-pixel image cannot.
            final int minHeight = metrics.heightPixels + deviation;
            imageHeight = (int) imageDrawable.getIntrinsicHeight();
            imageWidth = (int) imageDrawable.getIntrinsicWidth();
            boolean scaleEnabled = imageHeight > minHeight;
            AppLog.logVerbose(AppLog.LogCategory.UI, tag, "imageHeight=" + imageHeight +
                    ", minHeight=" + minHeight);

            picture.setScaleEnabled(scaleEnabled);

            // The picture starts in fit-to-bounds mode with zero offset, springs and extend
            // height, and scrolling off; it listens for scale changes but not scrolls.
            picture.setOffsetY(0);
            picture.setSpringTop(0);
            picture.setSpringBottom(0);
            picture.setExtendHeight(0);

            picture.setPaddingOffset(previewExtendHeight);

            picture.setAdjustViewBounds(true);

            picture.setOnScaleListener(this);
            picture.setOnScrollListener(null);

            picture.setScrollEnabled(false);

            picture.setPreviewDone();
            picture.setAspectRatio(0);
            picture.setPreviewDrawable(imageDrawable);
            // The preview cache is released only after the drawable has been handed to the
            // picture.
            PreviewCache.getInstance().releaseAll();
        }
    }

    /**
     * Toggles between fit-to-bounds mode with no scrolling and free mode with scrolling; pivotY is
     * only logged. Fit mode is left only when the scaled aspect ratio is 0 or less, or when width
     * divided by ratio is below the image height. For example, with width 1080 and height 5000, a
     * ratio of 0.5 gives 2160, so the view switches; a ratio of 0.2 gives 5400, so it returns
     * unchanged. Free mode always switches back to fit mode. After any switch the offset is reset
     * and layout and drawing are requested.
     */
    @Override
    public void onScaleChanged(PreviewPicture thiz, int pivotY) {
        AppLog.logVerbose(AppLog.LogCategory.UI, tag, "onScaleChanged : pivotY=" + pivotY);
        if (thiz.isAdjustViewBounds()) {
            float aspectRatio = thiz.getScaledAspectRatio();

            if (aspectRatio > 0) {
                float imageHeight = imageWidth / aspectRatio;
                if (imageHeight >= this.imageHeight) {
                    return;
                }
            }
            thiz.setAdjustViewBounds(false);
            thiz.setScrollEnabled(true);
        } else {
            thiz.setAdjustViewBounds(true);
            thiz.setScrollEnabled(false);
        }

        thiz.setOffsetY(0);
        thiz.requestLayout();
        thiz.invalidate();
    }


    @Override
    public void onPrepareMenu(Menu menu) {
        AppLog.logVerbose(AppLog.LogCategory.UI, tag, "onPrepareMenu");

        MenuItem shot = menu.findItem(R.id.shot);
        if (shot != null) {
            shot.setVisible(false);
        }

        MenuItem noshot = menu.findItem(R.id.noshot);
        if (noshot != null) {
            noshot.setVisible(false);
        }


        MenuItem mark = menu.findItem(R.id.mark);
        if (mark != null) {
            mark.setVisible(false);
        }
    }


    @Override
    public void onItemClick(MenuItem item) {
        if (actionPending) {
            AppLog.logVerbose(AppLog.LogCategory.UI, tag, "onItemClick : already clicked");
            return;
        }

        boolean updateState = false;
        boolean resize = false;

        // Only delete, edit and send set updateState. Any other id leaves it false, so
        // setActionPending(false) clears the flag and re-enables the settings button.
        switch (item.getItemId()) {
            case R.id.delete:
                updateState = true;
                resize = true;
                deleteAction();
                break;
            case R.id.edit:
                updateState = true;
                startEdit();
                break;
            case R.id.send:
                updateState = true;
                startSend();
                break;
        }

        setActionPending(updateState);

        // Only delete schedules a reset, 100 ms later. Edit and send stay pending until onDispatch
        // or the settings callback clears the flag.
        if (resize) {
            postResetPending();
        }
    }

    /**
     * The bundle is unused; the context is stopped with 0 and true.
     */
    private void onClose(ConcurrentBundle bundle) {
        context.stop(0, true);
    }

    private void startEdit() {
        sendAndQuit("startEdit", ScreenshotMessage.GLOBAL_EDIT, true);
    }

    private void startSend() {
        sendAndQuit("startSend", ScreenshotMessage.GLOBAL_SEND, false);
    }

    @Override
    public void onDispatch(ConcurrentBundle bundle) {
        // A null bundle is ignored. A missing event becomes DEFAULT, which takes the default
        // branch and leaves the pending flag unchanged.
        if (bundle == null) {
            return;
        }

        ReportEvent content = (ReportEvent) bundle.get("UpdateContent");

        if (content == null) {
            content = ReportEvent.DEFAULT;
        }
        AppLog.logVerbose(AppLog.LogCategory.UI, tag, "onUpdate " + content);

        boolean updateState = false;

        switch (content) {
            case REPORT_INIT:
                showInit(bundle);
                updateState = true;
                break;
            case REPORT_CLOSE:
                onClose(bundle);
                updateState = true;
                break;
            case REPORT_DONE:
                showDone(bundle);
                updateState = true;
                break;
            case REPORT_RESET_CLICK_STATE:
                updateState = true;
                break;
            default:
                updateState = false;
                break;
        }

        // INIT, CLOSE, DONE and RESET_CLICK_STATE all clear the pending flag after their work;
        // RESET_CLICK_STATE does nothing else.
        if (updateState) {
            setActionPending(false);
        }
    }

    private void postResetPending() {
        // Posted on the main thread's handler, so the flag is cleared on that thread after 100 ms.
        AppThreads.MAIN.getHandler().postDelayed(() -> resetPending(), 100);
    }

    /**
     * Both this and getUiState report "AreaPreview" while the area-screenshot UI shows. Otherwise
     * this gives "Longshot" and getUiState gives "Done". The values feed event params and the
     * delete message.
     */
    private String getActionType() {
        if (ScreenshotUIs.AREA_SCREENSHOT.isShowing()) {
            return "AreaPreview";
        }

        return "Longshot";
    }

    private String getUiState() {
        if (ScreenshotUIs.AREA_SCREENSHOT.isShowing()) {
            return "AreaPreview";
        }

        return "Done";
    }

    private void resetPending() {
        setActionPending(false);
    }

    /**
     * Writes the flag directly without updating the settings button, unlike setActionPending.
     */
    private void setClickState(boolean clickState) {
        actionPending = clickState;
    }

    @Override
    public String getClassName() {
        return "StateDone";
    }
}
