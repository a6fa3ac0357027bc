/*
 * Shows the finished screenshot preview with its options menu. REPORT_DONE releases the context
 * cache, hides the cut overlay, installs the preview drawable and binds the options menu, with
 * this class as prepare, click and scale listener. REPORT_CLOSE stops the context with panels
 * cleared. Other report types are dropped, because onDispatch has no default branch. Edit and send
 * go through quit and delete posts DELETE_START. Logged events say AreaPreview while the area
 * screenshot UI is showing, and otherwise Done or Longshot. onScaleChanged switches the preview
 * between fit-to-bounds and scrolling, using the image size recorded in bindPreview.
 */
package com.coloros.screenshot.screenshot.state;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.coloros.screenshot.screenshot.ui.ScreenshotUIs;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.drawable.ImageDrawable;
import com.coloros.screenshot.ui.picture.CutPicture;
import com.coloros.screenshot.ui.picture.PreviewPicture;
import com.coloros.screenshot.ui.widget.BaseMenu;
import com.coloros.screenshot.ui.widget.MenuLayout;
import com.coloros.screenshot.ui.widget.PictureLayout;
import com.lanmenix.talnoren.R;

import app.event.ReportEvent;
import app.feature.LongShotConfig;
import app.cache.impl.PreviewCache;
import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;

public class DoneState extends BaseScreenState implements BaseMenu.OnPrepareMenuListener, BaseMenu.ItemClickListener, PreviewPicture.OnScaleListener {

    /**
     * Stays -1 until bindPreview finds a preview view, and is then set from the drawable's
     * intrinsic size. onScaleChanged reads these fields.
     */
    private int imageHeight = -1;

    private int imageWidth = -1;

    /**
     * Read once from resources and applied as the menu layout's margin offset when the done menu
     * is bound.
     */
    private final int finishMarginOffset;

    /**
     * Passed to the preview as its padding offset.
     */
    private final int previewExtendHeight;

    public DoneState(ScreenshotContext context, String tag) {
        super(context, tag);
        finishMarginOffset = resources.getDimensionPixelSize(R.dimen.finish_margin_offset);
        previewExtendHeight = resources.getDimensionPixelSize(R.dimen.preview_extend_height);
    }

    @Override
    public void onDispatch(ConcurrentBundle event) {
        if (event == null) return;
        ReportEvent type = (ReportEvent) event.get("UpdateContent");
        type = (type != null) ? type : ReportEvent.DEFAULT;
        AppLog.logVerbose(AppLog.LogCategory.UI, tag, "onUpdate " + type);
        switch (type) {
            case REPORT_CLOSE:
                onReportClose(event);
                break;
            case REPORT_DONE:
                onReportDone(event);
                break;
        }
    }

    @Override
    public String getClassName() {
        return "StateDone";
    }

    /**
     * Panels are always cleared here, unlike in AreaState, where the chosen action decides.
     */
    private void onReportClose(ConcurrentBundle event) {
        context.stop(0, true);
    }

    private void onReportDone(ConcurrentBundle event) {
        // The cache is released before the dialog check, so this happens even when no dialog is
        // attached.
        context.cacheRelease();
        Dialog2 dialog = (Dialog2) event.get("UpdateDialog");
        if (dialog == null) return;

        PictureLayout picture = (PictureLayout) dialog.onFindViewById(R.id.layout);
        if (picture == null) return;

        CutPicture cutPicture = (CutPicture) picture.findPictureById(R.id.cut);
        if (cutPicture != null) {
            cutPicture.setVisible(false);
        }

        bindPreview(picture, event);

        MenuLayout menuLayout = (MenuLayout) picture.findViewById(R.id.menu);
        if (menuLayout != null) {
            menuLayout.setMarginOffset(finishMarginOffset);
            menuLayout.setPadding(0, 0, 0, 0);

            BaseMenu menu = (BaseMenu) menuLayout.findViewById(R.id.options);
            if (menu != null) {
                menu.setOnPrepareMenuListener(this);
                menu.setOnItemClickListener(this);
                menu.update(R.menu.options);
                menu.setVisibility(View.VISIBLE);
            }
            BaseMenu finishMenu = (BaseMenu) menuLayout.findViewById(R.id.finish);
            if (finishMenu != null) {
                finishMenu.setVisibility(View.GONE);
            }
        }
    }

    private EventType toActionType(String message) {
        String name = message.substring("GLOBAL_".length());
        return EventType.valueOf(name);
    }

    /**
     * Unlike AreaState, this sends the edit or send message itself rather than wrapping it in
     * ACTION_START.
     */
    private void quit(String caller, ScreenshotMessage message, boolean actionQuit) {
        AppLog.logVerbose(AppLog.LogCategory.UI, tag, caller + " : " + message + "=" + actionQuit);
        context.requestKeyguard();
        ConcurrentBundle data = new ConcurrentBundle();
        data.put("ActionQuit", actionQuit);
        context.sendMessage(message.getCode(), data);
        context.collapseStatusPanels();
        context.hideNavigationBar();
        EventRecorder recorder = context.getEventSession();
        if (recorder != null) {
            EventParams params = new EventParams();
            /*lint -save -e732 -e665*/
            params.put("UIState", getUiStateName());
            params.put("ActionType", getActionTypeName());
            /*lint -restore*/
            recorder.addEvent(toActionType(message.name()), params);
        }
    }

    private void startEdit() {
        quit("startEdit", ScreenshotMessage.GLOBAL_EDIT, true);
    }

    private void startSend() {
        quit("startSend", ScreenshotMessage.GLOBAL_SEND, false);
    }

    private void startDelete() {
        AppLog.logVerbose(AppLog.LogCategory.UI, tag, "startDelete");
        ConcurrentBundle data = new ConcurrentBundle();
        data.put("ActionType", getActionTypeName());
        context.sendMessage(ScreenshotMessage.DELETE_START.getCode(), data);
        EventRecorder recorder = context.getEventSession();
        if (recorder != null) {
            EventParams params = new EventParams();
            /*lint -save -e732 -e665*/
            params.put("UIState", getUiStateName());
            params.put("ActionType", getActionTypeName());
            /*lint -restore*/
            recorder.addEvent(EventType.DELETE, params);
        }
    }

    private void bindPreview(PictureLayout layout, ConcurrentBundle data) {
        if (data == null) return;
        ImageDrawable drawable = (ImageDrawable) data.get("PreviewImage");
        if (drawable == null) return;

        if (drawable.isImageInvalid()) return;

        // A positive TrimSize trims the drawable before it is measured, so imageHeight reflects
        // the trimmed image.
        int trimSize = ShotUtils.asInt(data.get("TrimSize"), 0);
        if (trimSize > 0) {
            drawable.trim(trimSize);
        }
        PreviewPicture picture = (PreviewPicture) layout.findPictureById(R.id.preview);
        if (picture != null) {
            Display display = context.getSharedData().getDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            int scaleDeviation = LongShotConfig.TimingParams.SCALE_DEVIATION.getValue();
            // Example: with a 2400 px display and a deviation of 50, minHeight is 2450. A 6000 px
            // long screenshot enables scaling, while a 2400 px image does not.
            int minHeight = metrics.heightPixels + scaleDeviation;

            imageHeight = drawable.getIntrinsicHeight();
            imageWidth = drawable.getIntrinsicWidth();
            boolean scaleEnabled = (imageHeight > minHeight);

            AppLog.logVerbose(AppLog.LogCategory.UI, tag, "imageHeight=" + imageHeight + ", minHeight=" + minHeight);
            picture.setScaleEnabled(scaleEnabled);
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
            picture.setAspectRatio(0.0F);
            picture.setPreviewDrawable(drawable);

            // Preview cache entries are released only after the final drawable is installed.
            PreviewCache.getInstance().releaseAll();
        }
    }

    @Override
    public void onScaleChanged(PreviewPicture picture, int pivotY) {
        AppLog.logVerbose(AppLog.LogCategory.UI, tag, "onScaleChanged : pivotY=" + pivotY);
        if (picture.isAdjustViewBounds()) {
            float aspect = picture.getScaledAspectRatio();
            if ((aspect <= 0) || ((imageWidth / aspect) < imageHeight)) {
                picture.setAdjustViewBounds(false);
                picture.setScrollEnabled(true);
            } else {
                return;
            }
        } else {
            picture.setAdjustViewBounds(true);
            picture.setScrollEnabled(false);
        }
        picture.setOffsetY(0);
        picture.requestLayout();
        picture.invalidate();
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        AppLog.logVerbose(AppLog.LogCategory.UI, tag, "onPrepareMenu");
        MenuItem item = menu.findItem(R.id.shot);
        if (item != null) {
            item.setVisible(false);
        }
        item = menu.findItem(R.id.noshot);
        if (item != null) {
            item.setVisible(false);
        }
        item = menu.findItem(R.id.mark);
        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    public void onItemClick(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case R.id.edit:
                startEdit();
                break;
            case R.id.send:
                startSend();
                break;
            case R.id.delete:
                startDelete();
                break;
        }
    }

    private String getUiStateName() {
        return ScreenshotUIs.AREA_SCREENSHOT.isShowing() ? "AreaPreview" : "Done";
    }

    private String getActionTypeName() {
        return ScreenshotUIs.AREA_SCREENSHOT.isShowing() ? "AreaPreview" : "Longshot";
    }
}
