/*
 * Drives the scrolling long-screenshot preview state. An init report sets up the preview picture,
 * the cut line and the finish menu. Scroll callbacks from the preview and status reports from the
 * capture pipeline then become status text on the preview. onDispatch routes each report by its
 * ReportEvent kind; the limit, error, change and bottom reports at most store a message in
 * mLongshotMessage, which is shown later when the preview sits at the bottom. Scroll-stop,
 * reach-bottom and cut-change events post delayed RollTask runnables on the preview view, each
 * replacing its pending predecessor, and those tasks act only while the context is still in the
 * ROLL state. The done item moves to SAVE and a close report moves to CLOSE; both send the cut's
 * trim bounds in an END_START message.
 */
package com.coloros.screenshot.screenshot.state;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.drawable.ImageDrawable;
import com.coloros.screenshot.ui.picture.CutPicture;
import com.coloros.screenshot.ui.picture.PreviewPicture;
import com.coloros.screenshot.ui.widget.BaseMenu;
import com.coloros.screenshot.ui.widget.MenuLayout;
import com.coloros.screenshot.ui.widget.PictureLayout;
import com.lanmenix.talnoren.R;

import screenshot.action.GlobalAction;
import app.cache.impl.PreviewCache;
import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import app.longshot.LongshotMessage;
import app.security.screenshot.LongshotReject;
import app.event.ReportEvent;
import screenshot.longshot.LongshotScaler;
import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;

/**
 * Listens to finish-menu clicks and preparation, preview scroll callbacks and cut-line moves. The
 * boolean fields are written by the callbacks and read back by the delayed tasks, so a task sees
 * the flags as they are when it runs, not as they were when it was posted.
 */
public class RollState2 extends BaseScreenState implements BaseMenu.ItemClickListener,
        PreviewPicture.OnScrollListener, CutPicture.OnCutPositionChangedListener,
        BaseMenu.OnPrepareMenuListener {

    /**
     * Last message from a limit, error, change or bottom report. It is null until one arrives and
     * is cleared by resetState. When the preview is at the bottom, it is shown instead of the
     * default text.
     */
    private CharSequence mLongshotMessage = null;
    /**
     * Pending runnable from scheduleBottomUpdate. It is kept so that a newer reach-bottom event
     * can remove it before posting its own, leaving at most one pending.
     */
    private Runnable mBottomTask = null;
    /**
     * Pending LengthStatusTask, replaced the same way by scheduleIdleUpdate.
     */
    private Runnable mIdleTask = null;
    /**
     * BottomStatusTask posted by LengthStatusTask one second after the length is shown. It is
     * replaced the same way, so only the latest length display schedules a restore.
     */
    private Runnable mStatusTask = null;

    /**
     * Edge flags. onScrolling, onReachTop and onReachBottom set them, and onScrollStopped clears
     * both. The reach callbacks snapshot the old values first so that an edge change can be
     * detected.
     */
    private boolean mAtTop = false;
    private boolean mAtBottom = false;
    /**
     * Gate that lets loadNextPreview record at most one LOAD event until resetState sets it back
     * to true.
     */
    private boolean mCanLoad = true;
    /**
     * Set by every scroll callback; makes showDefaultStatus pick the edit text over the run text.
     */
    private boolean mScrolled = false;

    /**
     * Becomes true on a READY report; onPrepareMenu copies it onto the done item's enabled state.
     */
    private boolean mReadyToFinish = false;
    /**
     * Intrinsic height of the last preview drawable. updatePreview2 compares the new height with
     * it to tell whether the stitched image has grown.
     */
    private int mLastImageHeight = 0;
    /**
     * Finish menu found in reportInit. It stays null until then, so enableFinish before init only
     * sets the flag.
     */
    private BaseMenu mFinishMenu = null;

    /**
     * Pixel sizes read once at construction; reportInit applies them to the menu and the preview.
     */
    private final int mFinishMarginOffset = resources.getDimensionPixelSize(
            R.dimen.finish_margin_offset);
    private final int mPreviewExtendHeight = resources.getDimensionPixelSize(
            R.dimen.preview_extend_height);
    private final int mPreviewSpringLength = resources.getDimensionPixelSize(
            R.dimen.preview_spring_length);
    private final int mPreviewPaddingExtra = resources.getDimensionPixelSize(
            R.dimen.preview_padding_extra);

    /**
     * Status texts: the run text is shown before any scroll, the edit text after one, and the load
     * text while more preview content is awaited.
     */
    private final CharSequence mRunText = resources.getText(R.string.longshot_run);
    private final CharSequence mLoadText = resources.getText(R.string.longshot_load);
    private final CharSequence mEditText = resources.getText(R.string.shot_edit);

    public RollState2(ScreenshotContext context, String tag) {
        super(context, tag);
    }

    /**
     * Width over height of the display's real metrics. For example, 1080 by 2400 gives 0.45.
     * reportInit passes the result to the layout as its aspect ratio.
     */
    private float getPreviewAspectRatio() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = context.getSharedData().getDisplay();
        display.getRealMetrics(metrics);
        return (float) metrics.widthPixels / metrics.heightPixels;
    }

    /**
     * True only when the preview reports a changed status text, it has been scrolled, and no LOAD
     * event has been recorded since the last reset.
     */
    private boolean shouldLoad(PreviewPicture picture) {
        do {
            if (!picture.isStatusTextChanged()) {
                break;
            }
            if (!picture.hasScrolled()) {
                break;
            }
            if (mCanLoad) {
                return true;
            }
        } while (false);
        return false;
    }

    /**
     * Decides haptic feedback in PendingReachTask. It is true when the status text changed.
     * Otherwise it is true when the bottom flag now differs from its value before the event and
     * the preview was not at the top before. For example, prevTop false, prevBottom false and
     * mAtBottom true gives true, while prevTop true gives false.
     */
    private boolean shouldUpdateStatus(PreviewPicture picture, boolean prevTop, boolean prevBottom) {
        do {
            if (picture.isStatusTextChanged()) {
                return true;
            }
            if (prevBottom != mAtBottom) {
                if (prevTop) {
                    break;
                }
                return true;
            }
        } while (false);
        return false;
    }

    /**
     * Puts the cut geometry into the bundle. TrimTop is the rounded cut position, TrimHeight is
     * the drawn height minus the scaled Y offset, and TrimSize is the scaled image height minus
     * TrimHeight. For example, with scale 0.5, offset 200, draw height 1200 and image height 4000,
     * TrimHeight is 1100 and TrimSize is 2000 - 1100 = 900. If the dialog, bundle, layout, preview
     * or cut is missing, the bundle is left unchanged.
     */
    private void putTrimBounds(Dialog2 dialog, ConcurrentBundle bundle) {
        do {
            if (dialog == null) {
                break;
            }
            if (bundle == null) {
                break;
            }
            PictureLayout layout = (PictureLayout) dialog.onFindViewById(R.id.layout);
            if (layout == null) {
                break;
            }
            PreviewPicture picture = (PreviewPicture) layout.findPictureById(R.id.preview);
            if (picture == null) {
                break;
            }
            CutPicture cut = (CutPicture) layout.findPictureById(R.id.cut);
            if (cut == null) {
                break;
            }
            float scale = picture.getDrawScale();
            int offset = picture.getOffsetY();
            int top = Math.round(cut.getCutPosition());
            int drawHeight = Math.round(picture.getDrawHeight() - offset * scale);
            int bottom = Math.round(picture.getImageHeight() * scale - drawHeight);
            bundle.put("TrimTop", top);
            bundle.put("TrimSize", bottom);
            bundle.put("TrimHeight", drawHeight);
            bundle.put("TrimScale", scale);
            AppLog.logVerbose(AppLog.LogCategory.UI, tag, "putTrimBounds"
                    + " : trimTop=" + top
                    + ", trimSize=" + bottom
                    + ", trimHeight=" + drawHeight
                    + ", trimScale=" + scale);
        } while (false);
    }

    /**
     * Sets the flag before re-applying the finish menu resource, so a preparation pass triggered
     * by the update reads the new value.
     */
    private void enableFinish() {
        mReadyToFinish = true;
        BaseMenu menu = mFinishMenu;
        if (menu != null) {
            menu.update(R.menu.finish);
        }
    }

    /**
     * Returns every per-run flag and the stored message to its initial value. reportInit calls
     * this first, so nothing from an earlier long shot carries into a new one.
     */
    private void resetState() {
        mLongshotMessage = null;
        mAtTop = false;
        mAtBottom = false;
        mCanLoad = true;
        mScrolled = false;
        mReadyToFinish = false;
        mFinishMenu = null;
        mLastImageHeight = 0;
    }

    /**
     * With the long GUI debug flag on, drops any queued DEBUG_COMPLETE and sends DEBUG_START,
     * restarting the debug cycle after init.
     */
    private void restartDebug() {
        if (FeatureFlag.DEBUG_GUI_LONG.isEnabled()) {
            context.removeMessage(ScreenshotMessage.DEBUG_COMPLETE.getCode());
            context.sendEmptyMessage(ScreenshotMessage.DEBUG_START.getCode());
        }
    }

    /**
     * changeState returns false when the switch to SAVE does not happen, which is logged as
     * already saving. The trim bounds are gathered and END_START is sent only when the switch
     * succeeds.
     */
    private void startSave() {
        boolean success = context.changeState(ScreenshotState.SAVE);
        do {
            if (!success) {
                AppLog.logVerbose(AppLog.LogCategory.UI, tag, "is saving");
                break;
            }
            AppLog.logVerbose(AppLog.LogCategory.UI, tag, "startSave: " + success);
            ConcurrentBundle bundle = new ConcurrentBundle();
            putTrimBounds(findDialog("Longshot"), bundle);
            context.sendMessage(LongshotMessage.END_START.getValue(), bundle);
        } while (false);
    }

    /**
     * Replaces any pending bottom task with a new PendingReachTask. The new task carries the flags
     * captured at this event and runs 400 ms later on the preview view. Repeated reach-bottom
     * events inside that window keep only the last one.
     */
    private void scheduleBottomUpdate(PreviewPicture picture, boolean next, boolean still,
                                      boolean prevTop, boolean prevBottom) {
        if (mBottomTask != null) {
            picture.removeCallbacks(mBottomTask);
        }
        mBottomTask = new PendingReachTask(picture, context, next, still, prevTop, prevBottom);
        int timeOut = 400;
        picture.postDelayed(mBottomTask, timeOut);
    }

    /**
     * The edit text is used once the user has scrolled; before that, the run text is used.
     */
    private void showDefaultStatus(PreviewPicture picture) {
        CharSequence status = mScrolled ? mEditText : mRunText;
        picture.setStatusText(status);
    }

    /**
     * Debounces the length display. Each cut move or scroll stop removes the pending
     * LengthStatusTask and posts a fresh one 400 ms out.
     */
    private void scheduleIdleUpdate(PreviewPicture picture) {
        if (mIdleTask != null) {
            picture.removeCallbacks(mIdleTask);
        }
        mIdleTask = new LengthStatusTask(picture, context);
        int timeOut = 400;
        picture.postDelayed(mIdleTask, timeOut);
    }

    /**
     * Always shows the load text. When shouldLoad passes, mCanLoad is cleared before the recorder
     * lookup, so the LOAD event with the current Y offset is logged at most once per init, even
     * when no recorder exists.
     */
    private void loadNextPreview(PreviewPicture picture) {
        picture.setStatusText(mLoadText);
        do {
            if (!shouldLoad(picture)) {
                break;
            }
            mCanLoad = false;
            EventRecorder recorder = context.getEventSession();
            if (recorder == null) {
                break;
            }
            EventParams params = new EventParams();
            params.put("Offset", String.valueOf(picture.getOffsetY()));
            recorder.addEvent(EventType.LOAD, params);
        } while (false);
    }

    /**
     * Applies a preview report. A PreviewOnlyUpdateText of true skips the drawable checks and
     * replacement and only refreshes the status. Otherwise, a missing or invalid drawable ends the
     * update with nothing changed.
     */
    private void updatePreview2(PictureLayout layout, ConcurrentBundle bundle) {
        do {
            if (bundle == null) {
                break;
            }
            Object textOnly = bundle.get("PreviewOnlyUpdateText");
            boolean isPreviewUpdateText = false;
            if (textOnly != null) {
                isPreviewUpdateText = (boolean) textOnly;
            }
            ImageDrawable drawable = (ImageDrawable) bundle.get("PreviewImage");
            if (!isPreviewUpdateText) {
                if (drawable == null) {
                    break;
                }
                if (drawable.isImageInvalid()) {
                    break;
                }
            }
            PreviewPicture picture = (PreviewPicture) layout.findPictureById(R.id.preview);
            do {
                if (picture == null) {
                    break;
                }
                // With no drawable, as in a text-only report, h falls back to the previous height,
                // so the report never counts as growth.
                int h = drawable != null ? drawable.getIntrinsicHeight() : mLastImageHeight;
                do {
                    if (isPreviewUpdateText) {
                        break;
                    }
                    // The spring is turned off once no further preview is expected.
                    if (!context.hasNextPreview()) {
                        picture.setSpringEnabled(false);
                    }
                    picture.setPreviewDrawable(drawable);
                    PreviewCache cache = PreviewCache.getInstance();
                    // Pending bitmaps in the preview cache are released only after the new
                    // drawable is installed.
                    cache.releasePendingBitmaps();
                } while (false);
                // Chooses the status. Off the bottom, the default text is shown. At the bottom
                // with more previews coming and no growth (for example, h 3000 against a previous
                // 3000), loading continues. Otherwise the stored message is shown with haptic
                // feedback, or the default text if there is none.
                do {
                    if (!picture.isAtBottom()) {
                        showDefaultStatus(picture);
                        break;
                    }
                    // More content is coming and the image has not grown yet: keep loading
                    if (context.hasNextPreview() && h <= mLastImageHeight) {
                        loadNextPreview(picture);
                        break;
                    }
                    CharSequence message = mLongshotMessage;
                    if (message == null) {
                        showDefaultStatus(picture);
                        break;
                    }
                    picture.setStatusText(message);
                    picture.performHapticFeedback();
                } while (false);
                // Stored after the status choice, so the growth check above compares against the
                // previous height.
                mLastImageHeight = h;
            } while (false);
        } while (false);
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        // The done item stays disabled until a READY report arrives; a menu without that item is
        // left alone.
        MenuItem item = menu.findItem(R.id.done);
        do {
            if (item == null) {
                break;
            }
            item.setEnabled(mReadyToFinish);
        } while (false);
    }

    @Override
    public void onItemClick(MenuItem menuItem) {
        // Cancel marks the long shot as cancelled in shared data when that data exists, and stops
        // the context either way. Done goes through startSave.
        int id = menuItem.getItemId();
        switch (id) {
            case R.id.cancel:
                SharedData shared = context.getSharedData();
                do {
                    if (shared != null) {
                        shared.setLongshotCancel(true);
                    }
                    context.stop(0, true);
                } while (false);
                break;
            case R.id.done:
                startSave();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCutPositionChanged() {
        // Cut-line moves reschedule the length display. A missing dialog, layout or preview is
        // ignored.
        Dialog2 dialog = findDialog("Longshot");
        do {
            if (dialog == null) {
                break;
            }
            PictureLayout layout = (PictureLayout) dialog.onFindViewById(R.id.layout);
            do {
                if (layout == null) {
                    break;
                }
                PreviewPicture picture = (PreviewPicture) layout.findPictureById(R.id.preview);
                do {
                    if (picture == null) {
                        break;
                    }
                    scheduleIdleUpdate(picture);
                } while (false);
            } while (false);
        } while (false);
    }

    @Override
    public void onScrolling(PreviewPicture picture) {
        // While scrolling, the edge flags are refreshed and the spring follows whether more
        // previews are expected. The status text is cleared only between the edges, so an edge's
        // text stays visible.
        boolean hasNextPreview = context.hasNextPreview();
        AppLog.logVerbose(AppLog.LogCategory.TRACK, tag, "onScroll"
                + " : hasNextPreview=" + hasNextPreview
                + ", mLongshotMessage=" + mLongshotMessage);
        mScrolled = true;
        mAtTop = picture.isAtTop();
        mAtBottom = picture.isAtBottom();
        picture.setSpringEnabled(hasNextPreview);
        do {
            if (mAtTop) {
                break;
            }
            if (mAtBottom) {
                break;
            }
            picture.setStatusText(null);
        } while (false);
    }

    @Override
    public void onScrollStopped(PreviewPicture picture, boolean next) {
        boolean hasNextPreview = context.hasNextPreview();
        AppLog.logVerbose(AppLog.LogCategory.TRACK, tag, "onIdle"
                + " : hasNextPreview=" + hasNextPreview
                + ", still=" + next
                + ", mLongshotMessage=" + mLongshotMessage);
        // A scroll stop clears both edge flags and leaves the status to the debounced length task.
        mScrolled = true;
        mAtTop = false;
        mAtBottom = false;
        picture.setSpringEnabled(hasNextPreview);
        scheduleIdleUpdate(picture);
    }

    @Override
    public void onReachTop(PreviewPicture picture, boolean still) {
        boolean hasNextPreview = context.hasNextPreview();
        AppLog.logVerbose(AppLog.LogCategory.TRACK, tag, "onReachTop"
                + " : hasNextPreview=" + hasNextPreview
                + ", still=" + still
                + ", mLongshotMessage=" + mLongshotMessage);
        mScrolled = true;
        // Flags are snapshotted before mAtTop is forced true, so shouldScheduleTop can see whether
        // the top was newly reached.
        boolean prevTop = mAtTop;
        boolean prevBottom = mAtBottom;
        mAtTop = true;
        mAtBottom = picture.isAtBottom();
        picture.setSpringEnabled(hasNextPreview);
        do {
            if (!shouldScheduleTop(picture, prevTop, prevBottom)) {
                break;
            }
            picture.performHapticFeedback();
        } while (false);
    }

    /**
     * True when the top flag changed during this event and the preview was not at the bottom
     * before it. Because onReachTop always sets mAtTop true, this means a fresh arrival at the top
     * from the middle, for example prevTop false and prevBottom false.
     */
    private boolean shouldScheduleTop(PreviewPicture picture, boolean prevTop, boolean prevBottom) {
        do {
            if (prevTop == mAtTop) {
                break;
            }
            if (prevBottom) {
                break;
            }
            return true;
        } while (false);
        return false;
    }

    @Override
    public void onReachBottom(PreviewPicture picture, boolean still) {
        boolean hasNextPreview = context.hasNextPreview();
        AppLog.logVerbose(AppLog.LogCategory.TRACK, tag, "onReachBottom"
                + " : hasNextPreview=" + hasNextPreview
                + ", still=" + still
                + ", mLongshotMessage=" + mLongshotMessage);
        mScrolled = true;
        // All bottom status work is deferred to PendingReachTask with a snapshot of the flags from
        // before the event.
        boolean prevTop = mAtTop;
        boolean prevBottom = mAtBottom;
        mAtTop = picture.isAtTop();
        mAtBottom = true;
        picture.setSpringEnabled(hasNextPreview);
        scheduleBottomUpdate(picture, hasNextPreview, still, prevTop, prevBottom);
    }


    @Override
    public void onDispatch(ConcurrentBundle bundle) {
        do {
            if (bundle == null) {
                break;
            }
            ReportEvent info = (ReportEvent) bundle.get("UpdateContent");
            if (info == null) {
                info = ReportEvent.DEFAULT;
            }
            AppLog.logVerbose(AppLog.LogCategory.UI, tag, "onUpdate " + info);
            switch (info) {
                case REPORT_BOTTOM:
                    reportBottom(bundle);
                    break;
                case REPORT_CHANGE:
                    reportChange(bundle);
                    break;
                case REPORT_CLOSE:
                    reportClose(bundle);
                    break;
                case REPORT_CONFIG:
                    reportConfig(bundle);
                    break;
                case REPORT_ERROR:
                    reportError(bundle);
                    break;
                case REPORT_INIT:
                    reportInit(bundle);
                    break;
                case REPORT_LIMIT:
                    reportLimit(bundle);
                    break;
                case REPORT_PREVIEW:
                    reportPreview(bundle);
                    break;
                case REPORT_SUPPORT:
                    reportSupport(bundle);
                    break;
                case REPORT_READY:
                    enableFinish();
                    break;
                default:
                    break;
            }
        } while (false);
    }

    /**
     * Support and config reports are accepted but change nothing in this state.
     */
    private void reportSupport(ConcurrentBundle bundle) {
    }

    private void reportConfig(ConcurrentBundle bundle) {
    }

    /**
     * Preview reports need the UpdateDialog object from the bundle. A missing dialog or layout
     * drops the report.
     */
    private void reportPreview(ConcurrentBundle bundle) {
        Dialog2 update = (Dialog2) bundle.get("UpdateDialog");
        do {
            if (update == null) {
                break;
            }
            PictureLayout layout = (PictureLayout) update.onFindViewById(R.id.layout);
            do {
                if (layout == null) {
                    break;
                }
                updatePreview2(layout, bundle);
            } while (false);
        } while (false);
    }

    /**
     * Resets the state even when the bundle has no drawable. The setup below runs only when the
     * drawable, the update dialog and its layout are all present.
     */
    private void reportInit(ConcurrentBundle bundle) {
        resetState();
        ImageDrawable drawable = (ImageDrawable) bundle.get("PreviewImage");
        do {
            if (drawable == null) {
                break;
            }
            Dialog2 update = (Dialog2) bundle.get("UpdateDialog");
            do {
                if (update == null) {
                    break;
                }
                PictureLayout layout = (PictureLayout) update.onFindViewById(R.id.layout);
                do {
                    if (layout == null) {
                        break;
                    }
                    if (FeatureFlag.DEBUG_GUI_LONG.isEnabled()) {
                        layout.startAlphaMode();
                    }
                    // Read with a false fallback. When true, the status alpha and the finish
                    // menu's start look are adjusted below.
                    boolean editEnterLongshot = ShotUtils.asBoolean(
                            bundle.get("EditEnterLongshot"), false);
                    context.startGlobalService(GlobalAction.LONGSHOT.getActionName(), null);
                    // Starts the global long-shot service action, then matches the layout to the
                    // display's aspect ratio.
                    layout.setAspectRatio(getPreviewAspectRatio());
                    CutPicture cut = (CutPicture) layout.findPictureById(R.id.cut);
                    do {
                        if (cut == null) {
                            break;
                        }
                        cut.setOnCutPositionChangedListener(this);
                        cut.setVisible(true);
                    } while (false);
                    MenuLayout menu = (MenuLayout) layout.findViewById(R.id.menu);
                    do {
                        if (menu == null) {
                            break;
                        }
                        // The same resource offset is used as the menu's margin offset and its top
                        // padding.
                        menu.setMarginOffset(mFinishMarginOffset);
                        menu.setPadding(0, mFinishMarginOffset, 0, 0);
                    } while (false);
                    PreviewPicture picture = (PreviewPicture) layout.findPictureById(R.id.preview);
                    do {
                        if (picture == null) {
                            break;
                        }
                        // Seeds the height comparison, so the first preview report measures growth
                        // against the initial drawable.
                        mLastImageHeight = drawable.getIntrinsicHeight();
                        if (FeatureFlag.DEBUG_GUI_ALL.isEnabled()) {
                            picture.setSpringDelay(2000L);
                        }
                        if (FeatureFlag.SHOW_BORDER_ALIGN_DASH.isEnabled()) {
                            picture.setBorderAlignDash(true);
                        }
                        if (FeatureFlag.SHOW_BORDER_CLIP_ONLY.isEnabled()) {
                            picture.setBorderClipOnly(true);
                        }
                        // Resets the preview for a new run: the offset, spring top, scrolled
                        // marker and padding offset go to zero, and the spring bottom and extend
                        // height come from resources. This state then becomes the scroll listener,
                        // with the load text showing.
                        picture.setOffsetY(0);
                        picture.setSpringTop(0);
                        picture.resetScrolled();
                        picture.setPaddingOffset(0);
                        picture.setSpringBottom(mPreviewSpringLength);
                        picture.setExtendHeight(mPreviewExtendHeight);
                        picture.setOnScaleListener(null);
                        picture.setOnScrollListener(this);
                        picture.setScrollEnabled(true);
                        picture.setAdjustViewBounds(false);
                        picture.setStatusText(mLoadText);
                        picture.setPaddingExtra(mPreviewPaddingExtra);
                        picture.setSpringEnabled(true);
                        picture.setPreviewDrawable(drawable);
                        picture.setStatusAlpha(editEnterLongshot);
                        picture.requestLayout();
                        picture.invalidate();
                    } while (false);
                    // The options menu is hidden. The finish menu is shown and wired back to this
                    // state for clicks and preparation.
                    BaseMenu optionMenu = (BaseMenu) layout.findViewById(R.id.options);
                    do {
                        if (optionMenu == null) {
                            break;
                        }
                        optionMenu.setVisibility(View.GONE);
                    } while (false);
                    BaseMenu finishMenu = (BaseMenu) layout.findViewById(R.id.finish);
                    do {
                        if (finishMenu == null) {
                            break;
                        }
                        mFinishMenu = finishMenu;
                        finishMenu.setOnItemClickListener(this);
                        finishMenu.setOnPrepareMenuListener(this);
                        finishMenu.update(R.menu.finish);
                        finishMenu.setVisibility(View.VISIBLE);
                        // When entered from edit, the finish menu starts fully transparent and
                        // translated by the configured offset.
                        if (editEnterLongshot) {
                            finishMenu.setAlpha(0f);
                            finishMenu.setTranslationY(
                                    LongShotConfig.ResourceConfig.FINISH_OFFSET_Y.getDimen());
                        }
                    } while (false);
                    restartDebug();
                    // The animation controller is told the target UI is ready only after the whole
                    // layout setup has run.
                    com.coloros.screenshot.common.anim.AnimController.getInstance().setTargetUiInitReady(true);
                } while (false);
            } while (false);
        } while (false);
    }

    @Override
    protected void onEnter() {
        do {
            if (FeatureFlag.DEBUG_GUI_LONG.isEnabled()) {
                context.sendEmptyMessage(ScreenshotMessage.DEBUG_COMPLETE.getCode());
            }
        } while (false);
    }

    /**
     * Only stores the message. It reaches the screen when a task or preview update finds the
     * preview at the bottom.
     */
    private void reportLimit(ConcurrentBundle bundle) {
        mLongshotMessage = resources.getString(R.string.stitch_limit);
        AppLog.logVerbose(AppLog.LogCategory.UI, tag, "reportLimit : " + mLongshotMessage);
    }

    private void reportError(ConcurrentBundle bundle) {
        mLongshotMessage = resources.getString(R.string.stitch_error);
        AppLog.logVerbose(AppLog.LogCategory.UI, tag, "reportError : " + mLongshotMessage);
    }

    /**
     * The isToClose guard makes closing one-shot. The flag is set before END_START is sent, and
     * END_START reuses the incoming bundle with the trim bounds added. The dialog flag is then
     * dropped and the state moves to CLOSE.
     */
    private void reportClose(ConcurrentBundle bundle) {
        do {
            if (context.isToClose()) {
                AppLog.logVerbose(AppLog.LogCategory.STATE, tag, "already isToClose");
                break;
            }
            context.setToClose(true);
            putTrimBounds(findDialog("Longshot"), bundle);
            context.sendMessage(LongshotMessage.END_START.getValue(), bundle);
            applyDialogFlag(false);
            context.changeState(ScreenshotState.CLOSE);
        } while (false);
    }

    /**
     * With a SPLIT_WINDOW rejection, the report is ignored and any earlier message stays in place.
     */
    private void reportChange(ConcurrentBundle bundle) {
        do {
            if (context.getLongshotReject() == LongshotReject.SPLIT_WINDOW) {
                break;
            }
            mLongshotMessage = resources.getString(R.string.top_activity_changed);
            AppLog.logVerbose(AppLog.LogCategory.UI, tag, "reportChange : " + mLongshotMessage);
        } while (false);
    }

    private void reportBottom(ConcurrentBundle bundle) {
        mLongshotMessage = resources.getString(R.string.reach_bottom);
        AppLog.logVerbose(AppLog.LogCategory.UI, tag, "reportBottom : " + mLongshotMessage);
    }

    @Override
    public String getClassName() {
        return "StateRoll";
    }

    /**
     * Base for the delayed status tasks. run acts only while the context is still in ROLL, so
     * tasks that fire after the state changes do nothing.
     */
    private abstract class RollTask implements Runnable {
        protected final PreviewPicture picture;
        protected final ScreenshotContext context;

        public RollTask(PreviewPicture picture, ScreenshotContext context) {
            this.picture = picture;
            this.context = context;
        }

        @Override
        public void run() {
            ScreenshotState state = context.getState();
            do {
                if (!ScreenshotState.ROLL.equals(state)) {
                    break;
                }
                applyPendingStatus();
            } while (false);
        }

        protected abstract void applyPendingStatus();
    }

    /**
     * Runs 400 ms after a reach-bottom event. With more previews expected, a still preview gets
     * the default text and a moving one starts loading. With no more expected, the stored message,
     * if any, is shown. Haptic feedback follows shouldUpdateStatus, which compares the snapshotted
     * flags with mAtBottom as it is when the task runs.
     */
    private class PendingReachTask extends RollTask {
        private final boolean hasNextPreview;
        private final boolean still;
        private final boolean prevAtTop;
        private final boolean prevAtBottom;

        public PendingReachTask(PreviewPicture picture, ScreenshotContext context,
                                boolean next, boolean still, boolean prevTop, boolean prevBottom) {
            super(picture, context);
            this.hasNextPreview = next;
            this.still = still;
            this.prevAtTop = prevTop;
            this.prevAtBottom = prevBottom;
        }

        @Override
        protected void applyPendingStatus() {
            do {
                if (this.hasNextPreview) {
                    if (still) {
                        showDefaultStatus(picture);
                    } else {
                        loadNextPreview(picture);
                    }
                    break;
                }
                CharSequence message = mLongshotMessage;
                do {
                    if (message == null) {
                        break;
                    }
                    picture.setStatusText(message);
                    do {
                        if (!shouldUpdateStatus(picture, prevAtTop, prevAtBottom)) {
                            break;
                        }
                        picture.performHapticFeedback();
                    } while (false);
                } while (false);
            } while (false);
        }
    }

    private class LengthStatusTask extends RollTask {

        public LengthStatusTask(PreviewPicture picture, ScreenshotContext context) {
            super(picture, context);
        }

        /**
         * Rounded cut position from the Longshot dialog, or 0 when the dialog, layout or cut
         * cannot be found.
         */
        private int getCutPosition() {
            int position = 0;
            Dialog2 dialog = findDialog("Longshot");
            do {
                if (dialog == null) {
                    break;
                }
                PictureLayout layout = (PictureLayout) dialog.onFindViewById(R.id.layout);
                do {
                    if (layout == null) {
                        break;
                    }
                    CutPicture cut = (CutPicture) layout.findPictureById(R.id.cut);
                    do {
                        if (cut == null) {
                            break;
                        }
                        position = Math.round(cut.getCutPosition());
                    } while (false);
                } while (false);
            } while (false);
            return position;
        }

        @Override
        protected void applyPendingStatus() {
            int w = picture.getImageWidth();
            int drawHeight = picture.getDrawHeight();
            int cutPosition = getCutPosition();

            float scale = picture.getDrawScale();
            int offset = picture.getOffsetY();
            // Height in image pixels below the cut. For example, draw height 1600, cut 100, scale
            // 0.5 and offset 400 give 1500 / 0.5 - 400 = 2600.
            int h = Math.round((drawHeight - cutPosition) / scale - offset);

            // While scaling is active but not yet ready, both sizes are divided by the long-shot
            // scale, with the int cast truncating. For example, a scale of 0.5 turns 2600 into
            // 5200.
            LongshotScaler scaler = LongshotScaler.getInstance();
            do {
                if (!scaler.isScaleActive()) {
                    break;
                }
                if (scaler.isReady()) {
                    break;
                }
                w = (int) (w / scaler.getLongshotScale());
                h = (int) (h / scaler.getLongshotScale());
            } while (false);

            AppLog.logInfo(AppLog.LogCategory.VIEW, tag, "UpdateLengthStatus"
                    + " : w=" + w
                    + ", h=" + h);
            picture.setStatusText(picture.getContext().getString(
                    R.string.length, Integer.toString(w), Integer.toString(h)));
            // After showing the length, schedules the BottomStatusTask one second later, replacing
            // any pending one.
            do {
                if (mStatusTask == null) {
                    break;
                }
                picture.removeCallbacks(mStatusTask);
            } while (false);
            mStatusTask = new BottomStatusTask(picture, context);
            int timeOut = 1000;
            picture.postDelayed(mStatusTask, timeOut);
        }
    }

    /**
     * Restores the status after the length display: the default text off the bottom, and the
     * stored message at the bottom, or the default text when none is stored. It gives no haptic
     * feedback.
     */
    private class BottomStatusTask extends RollTask {

        public BottomStatusTask(PreviewPicture picture, ScreenshotContext context) {
            super(picture, context);
        }

        @Override
        protected void applyPendingStatus() {
            do {
                if (!picture.isAtBottom()) {
                    showDefaultStatus(picture);
                    break;
                }
                CharSequence last = mLongshotMessage;
                if (last == null) {
                    showDefaultStatus(picture);
                    break;
                }
                picture.setStatusText(last);
            } while (false);
        }
    }
}
