/*
 * Drives the floating thumbnail shown after a screenshot: it positions the preview, its border and
 * two round action icons, then turns taps and drags into edit, share, long-shot or exit actions.
 * onUIShow re-shows or opens the capture dialog and precomputes the scale and offsets used by the
 * click animation. onInitDialog finds the views, applies navigation-bar insets, runs
 * layoutFloatViews, wires listeners and starts the enter animation. The touch listener fixes a
 * drag as horizontal or vertical once it passes the touch slop; horizontal drags slide the
 * thumbnail toward exit, downward drags pull toward share and upward drags toward long shot, and
 * release either completes the action or springs back. Animator listeners pass each outcome on as
 * messages to the screenshot context, and a UI timer dismisses the float unless a guide is
 * running.
 */
package com.coloros.screenshot.screenshot.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.cache.ScreenshotCache;
import app.talnoren.ui.ViewFinder;
import app.talnoren.DisplayUtils;
import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import hypnus.HypnusAction;
import app.security.screenshot.LongshotReject;
import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.Logger2;
import app.log.ShotUtils;

import com.coloros.screenshot.common.anim.AnimController;
import com.coloros.screenshot.common.anim.AnimStage;
import com.coloros.screenshot.common.core.ScreenshotUiEvent;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.anim.FloatAnimManager;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.coloros.screenshot.screenshot.guide.FloatingGuideHandler;
import com.coloros.screenshot.screenshot.state.ScreenshotState;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.dialog.DialogConstants;
import com.coloros.screenshot.ui.drag.BorderView;
import com.coloros.screenshot.ui.drag.CornerLineView;
import com.coloros.screenshot.ui.drag.CustomRoundImage;
import com.coloros.screenshot.ui.drag.RoundIcon;
import com.coloros.screenshot.ui.drag.anim.CaptureFloatUtils;
import com.coloros.screenshot.ui.drawable.ImageDrawable;
import com.coloros.screenshot.ui.widget.BackButton;
import com.coloros.screenshot.ui.widget.BaseMenu;
import com.coloros.screenshot.ui.widget.CaptureLayoutFloat;
import com.coloros.screenshot.ui.widget.EffectView;
import com.coloros.screenshot.ui.widget.FinishMenu;
import com.coloros.screenshot.ui.widget.MenuLayout;
import com.coloros.screenshot.ui.widget.OptionsMenu;
import com.coloros.screenshot.ui.widget.SettingsButton;
import com.coloros.screenshot.ui.widget.guide.GuideFloatingTextView;
import com.coloros.screenshot.ui.widget.guide.GuideTipsBaseLayout;
import com.lanmenix.talnoren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides dialog key and dismiss callbacks, this object is handed to the guide handler through
 * setCallback, which lets it call scheduleAction, onGuideHidden and onGuideCancelled back into
 * this class.
 */
public class UICaptureFloat extends ScreenshotUI implements Dialog2.KeyListener, Dialog2.DismissListener, FloatingGuideHandler.GuideAnimCallback {
    /**
     * The four preview dimensions are read from theme-wrapped resources and used only by
     * prepareExtractAnimation to size the enlarged preview.
     */
    private int previewPaddingTop;
    private int previewPaddingBottom;
    private int previewBorderWidth;
    private int previewPaddingOffset;
    private int optionsMargin;
    /**
     * True while a ScreenshotCache acquire from onInitDialog is outstanding; onDialogDismiss
     * releases through the context and clears it, so each acquire is paired with exactly one
     * release.
     */
    private boolean isCaptureHeld = false;
    /**
     * Defaults to true and is refreshed in onInitDialog; when false, bindDialogViews attaches no
     * touch or click listener to the thumbnail, so only the background layout reacts.
     */
    private boolean isDeviceProvisioned = true;
    /**
     * Set by onUITimer when the float dismisses itself; ExitAnimatorListener then starts the
     * commit service, and isStatsReported limits that to once per show. onUIShow clears both.
     */
    private boolean isTimeout = false;
    private boolean isStatsReported = false;
    /**
     * Set by lockClick when edit or exit begins so further taps are ignored until the next
     * onUIShow unlocks it.
     */
    private boolean isClickLocked = false;
    /**
     * Makes onAdjustVolume claim volume keys once startLongShot has run; cleared at each onUIShow.
     */
    private boolean isLongShotStarted = false;
    private boolean isTouchMoved;
    /**
     * Haptic latches: X covers the blocked upward pull, Y the share threshold and Z the long-shot
     * threshold, each firing once until reset on touch down, touch up or crossing back.
     */
    private boolean isHapticX;
    private boolean isHapticY;
    private boolean isHapticZ;
    /**
     * False only while the matching icon's threshold animation has started and not yet been undone
     * with reset().
     */
    private boolean isShareIconReset = true;
    private boolean isLongIconReset = true;
    /**
     * Names passed to showActivity; "Edit" and "Longshot" are also the names findDialogByName
     * looks up elsewhere in this class.
     */
    private List<String> menuItems = new ArrayList<>();
    /**
     * Filled in onInitDialog with the navigation bar height on the edge the bar occupies, then
     * shared with the context, layout and menu.
     */
    private Rect windowInsets = new Rect();

    public UICaptureFloat(ScreenshotContext context, String tag) {
        super(context, tag);
        Context ctx = context.getContext();
        // Preview paddings come from theme-wrapped resources, while the options margin and debug
        // alpha use the plain context resources.
        resources = ShotUtils.wrapWithTheme(context.getContext()).getResources();
        optionsMargin = ctx.getResources().getDimensionPixelSize(R.dimen.options_margin_main);
        // Created here so a manager exists before any dialog; onInitDialog replaces it with a
        // fresh instance on each initialization.
        animHelper = new FloatAnimManager(context);
        debugAlpha = ShotUtils.getFloatResource(ctx, R.dimen.debug_alpha);
        previewPaddingTop = resources.getDimensionPixelSize(R.dimen.preview_padding_top);
        previewPaddingBottom = resources.getDimensionPixelSize(R.dimen.preview_padding_bottom);
        previewBorderWidth = resources.getDimensionPixelSize(R.dimen.preview_border_width);
        previewPaddingOffset = resources.getDimensionPixelSize(R.dimen.preview_padding_offset);

        menuItems.add("Debug");
        menuItems.add("Delete");
        menuItems.add("Edit");
        menuItems.add("Longshot");
        menuItems.add("Wait");
    }

    /**
     * Records a FLOATACTION event carrying the given action type; does nothing when the context
     * has no event session.
     */
    private void reportAction(String action) {
        EventRecorder eventRecorder = mContext.getEventSession();
        if (eventRecorder != null) {
            EventParams params = new EventParams();
            params.put("ActionType", action);
            eventRecorder.addEvent(EventType.FLOATACTION, params);
        }
    }

    /**
     * Applied to the decor view in onInitDecorView only when DEBUG_GUI_CAP is enabled.
     */
    private float debugAlpha;
    /**
     * Refreshed on every layoutFloatViews call; the drag code combines it with isRtlLayout to
     * decide which horizontal direction dismisses.
     */
    private boolean isRtl;
    private Resources resources;

    @Override
    protected String getDialogName() {
        // Passed to showActivity as the name of the dialog this UI opens.
        return "Capture";
    }


    /**
     * imageParams and borderParams are per-gesture copies rebuilt at ACTION_DOWN from the
     * originals captured in bindDialogViews; drags and update listeners write only to the copies,
     * so the originals stay the reference position.
     */
    private FrameLayout.LayoutParams imageParams, originImageParams;
    private FrameLayout.LayoutParams borderParams, originBorderParams;
    private RoundIcon shareIcon;
    private RoundIcon longShotIcon;
    private CustomRoundImage captureImage;
    private BorderView borderView;

    /**
     * Zero until bindDialogViews runs, in which case any movement at all counts as a drag.
     */
    private float touchSlop;//移动超过该值才认为是滑动操作

    /**
     * Real screen width from layoutFloatViews; handleLandscapeRelease compares the border's right
     * edge against it.
     */
    private int screenWidth;

    /**
     * Obtained in bindDialogViews or lazily in the touch listener, and recycled then nulled in
     * onDialogDismiss.
     */
    private VelocityTracker velocityTracker;
    /**
     * Exclusive with isVerticalMove: checkMoveDirection sets only one of them per gesture, and
     * both are cleared on touch down and up.
     */
    private boolean isHorizontalMove = false;
    /**
     * Signed vertical pull from the last move, positive downward toward share and negative upward
     * toward long shot; in the blocked or share-guide branches it holds a tenth of the finger
     * travel.
     */
    private float pullDistance;
    /**
     * The four translations come from prepareExtractAnimation and are handed to startClick for
     * edit and long-shot animations.
     */
    private int imageTranslateX;
    private int imageTranslateY;
    private int borderTranslateX;
    private int borderTranslateY;
    /**
     * Loaded from the same dimension as maxMoveDistance; drag travel beyond it is damped to one
     * fifth in doPortraitMove.
     */
    private int maxPullDistance;
    private boolean isVerticalMove = false;
    /**
     * touchPoint holds the latest raw pointer position and originTouchPoint the raw position at
     * ACTION_DOWN; all drag distances are their difference.
     */
    private PointF touchPoint = new PointF();
    private PointF originTouchPoint = new PointF();

    /**
     * Each listener is allocated once and reused for every run of its animation, so the cancel
     * flag in BaseAnimatorListener carries between runs.
     */
    private Animator.AnimatorListener enterListener = new EnterAnimatorListener();
    private Animator.AnimatorListener exitListener = new ExitAnimatorListener();
    private Animator.AnimatorListener clickAnimListener = new ClickAnimatorListener();
    private Animator.AnimatorListener longShotAnimListener = new LongShotAnimatorListener();
    private Animator.AnimatorListener returnAnimListener = new ReturnAnimatorListener();
    private Animator.AnimatorListener shareAnimListener = new ShareAnimatorListener();
    private Animator.AnimatorListener longIconAnimListener = new LongIconAnimatorListener();

    /**
     * Holds the result of CaptureFloatUtils.isLeftPosition from onInitDialog; its true default
     * applies until then.
     */
    private boolean isRtlLayout = true;

    /**
     * Pull distance at which share or long shot triggers, and also how far layoutFloatViews parks
     * each icon beyond its resting margin.
     */
    private int maxMoveDistance;
    private EffectView effectView;
    /**
     * Looked up in prepareExtractAnimation; startLongShot uses its own local lookup of the same
     * view instead.
     */
    private MenuLayout menuLayout = null;
    private SettingsButton settingsButton;
    private BackButton backButton;

    private FloatAnimManager animHelper;
    private CornerLineView cornerLineView;

    /**
     * 动画播放相关的属性
     **/
    private int elevationOffset;
    /**
     * Ratio of the target preview height to the thumbnail's measured height, computed in
     * prepareExtractAnimation and zero until it has run.
     */
    private float imageScale;
    /**
     * Icon top margins set in layoutFloatViews: Up and Down bound the share icon's travel, the
     * long-icon pair bound the long-shot icon's travel, and the pull animations move between each
     * pair.
     */
    private int iconTopMarginUp;
    private int iconTopMarginDown;
    private int longIconTopMargin;
    private int longIconTopMarginEnd;

    private MenuPrepareListener menuPrepareListener = new MenuPrepareListener();
    private FloatingGuideHandler guideHandler = new FloatingGuideHandler();

    @Override
    protected int getMessage() {
        // Ordinal of the UI event this screen responds to.
        return ScreenshotUiEvent.SCREENSHOT_CAPTURE_SHOW.ordinal();
    }

    /**
     * Fed ScreenshotMessage names from finishAction: GLOBAL_SEND loses seven characters to become
     * SEND. Enum.valueOf throws IllegalArgumentException when no EventType has the remaining name,
     * and substring throws for names under seven characters.
     */
    private EventType parseEventType(String action) {
        // drop the 7-character prefix of the message name
        return EventType.valueOf(action.substring(7));
    }

    /**
     * Must run after layoutFloatViews, as onInitDialog does, because the originals captured here
     * are the params that method just positioned; it returns early when the dialog or either view
     * is missing.
     */
    private void bindDialogViews() {
        ViewFinder finder = findDialog();
        if (finder == null || captureImage == null || borderView == null)
            return;
        touchSlop = ViewConfiguration.get(mContext.getContext()).getScaledTouchSlop();
        originImageParams = (FrameLayout.LayoutParams) captureImage.getLayoutParams();
        originBorderParams = (FrameLayout.LayoutParams) borderView.getLayoutParams();
        // Touch and click on the thumbnail are wired only on provisioned devices, while the
        // background layout below always gets the click listener.
        if (isDeviceProvisioned) {
            captureImage.setOnTouchListener(touchListener);
            captureImage.setOnClickListener(clickListener);
            velocityTracker = VelocityTracker.obtain();
        }
        CaptureLayoutFloat layout = (CaptureLayoutFloat) finder.onFindViewById(R.id.layout);
        if (layout != null) {
            // Background taps share the thumbnail's click listener, which tells them apart by view
            // id.
            layout.setOnClickListener(clickListener);
        }
    }

    private void showPrompt(CharSequence msg) {
        mContext.showPrompt(msg);
    }

    private void hidePrompt() {
        mContext.hidePrompt();
    }

    private void showMenuItem(Menu menu, int itemId, boolean visible, int textId) {
        mContext.showMenuItem(menu, itemId, visible, textId);
    }

    /**
     * Starts from the dialog's extra data, which may be null, and adds a PreviewImage drawable
     * wrapping the cached bitmap when one exists; it returns null only when there is neither a
     * dialog bundle nor a bitmap.
     */
    private ConcurrentBundle buildExtraData(Dialog2 dialog) {
        ConcurrentBundle extra = null;
        if (dialog != null) {
            extra = dialog.getExtraData();
        }
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "init extra data is null:" + (extra == null));
        Bitmap bitmap = ScreenshotCache.getInstance().getBitmap();
        if (bitmap != null) {
            List<Bitmap> bitmaps = new ArrayList<Bitmap>();
            bitmaps.add(bitmap);
            if (extra == null) {
                extra = new ConcurrentBundle();
            }
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG,
                    "initExtraData: bitmap=(" + bitmap.getWidth() + ", " + bitmap.getHeight() + "), valid=" + !bitmap.isRecycled() + ", " + bitmap);
            extra.put("PreviewImage", new ImageDrawable(bitmaps, null, "Capture"));
        }
        return extra;
    }

    /**
     * Any reject state other than ACCEPTED counts as rejected, blocking the upward pull and the
     * long-shot path.
     */
    private boolean isLongshotRejected() {
        if (mContext.getLongshotReject() != LongshotReject.ACCEPTED) {
            return true;
        }
        return false;
    }

    /**
     * Pushes both copies to their views and keeps the guide overlay aligned with them; a null
     * argument makes it a no-op.
     */
    private void applyLayoutParams(FrameLayout.LayoutParams imageParams, FrameLayout.LayoutParams borderParams) {
        if (imageParams == null || borderParams == null) {
            return;
        }
        captureImage.setLayoutParams(imageParams);
        borderView.setLayoutParams(borderParams);
        guideHandler.updateLayout(imageParams, borderParams);
    }

    /**
     * isTouchMoved is left alone here; the touch listener clears it separately at ACTION_DOWN.
     */
    private void resetTouchState() {
        isHapticY = false;
        isHorizontalMove = false;
        isVerticalMove = false;
        isHapticZ = false;
        isHapticX = false;
    }

    /**
     * A pending jump re-shows the existing dialog and restarts the dismiss timer, consuming the
     * flag; otherwise every dialog is dismissed and a new capture activity opens only when the
     * cached bitmap exists and is not recycled. onUIShow ignores the result.
     */
    private boolean showCaptureDialog(ConcurrentBundle extras) {
        if (mContext.isToJump()) {
            mContext.setToJump(false);
            Dialog2 dialog = findDialog();
            if (dialog != null) {
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onUIShow : isToJump");
                dialog.show();
                startDismissTimer(extras);
                return true;
            } else {
                AppLog.logError(AppLog.LogCategory.UI, TAG, "onUIShow : no capture dialog");
                return false;
            }
        } else {
            dismissDialogs();
            Bitmap bitmap = ScreenshotCache.getInstance().getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                AppLog.logError(AppLog.LogCategory.UI, TAG, "onUIShow : new capture bitmap");
                int screenOrientation = mContext.getScreenOrientation();
                mContext.getSharedData().getDisplay().getMetrics(new DisplayMetrics());
                // Opens the capture layout under getDialogName() with the menu names and incoming
                // extras, passing this object as a listener.
                showActivity(this, R.layout.capture_layout, 1, getDialogName(),
                        menuItems, app.talnoren.ui.EventType.CAPTURE, extras, 0, 0, 0,
                        false, false, false, screenOrientation, Integer.MIN_VALUE, 0,
                        true, true, this,
                        DialogConstants.windowListener, DialogConstants.showListener);
                return true;
            } else {
                AppLog.logError(AppLog.LogCategory.UI, TAG, "onUIShow : no capture bitmap");
                return false;
            }
        }
    }

    /**
     * Cancels the timer, asks the context to start the ending action with the message code and
     * quit flag, collapses status panels and hides the navigation bar, then records an event typed
     * from the message name.
     */
    private void finishAction(String action, ScreenshotMessage message, boolean isSend) {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, action + " : " + message + "=" + isSend);
        cancelTimer();
        ConcurrentBundle extrasSend = new ConcurrentBundle();
        extrasSend.put("ActionQuit", isSend);
        extrasSend.put("EndAction", message.getCode());
        mContext.sendMessage(ScreenshotMessage.ACTION_START.getCode(), extrasSend);
        mContext.collapseStatusPanels();
        mContext.hideNavigationBar();
        EventRecorder eventRecorder = mContext.getEventSession();
        if (eventRecorder != null) {
            EventParams params = new EventParams();
            params.put("UIState", "Capture");
            params.put("ActionType", "Screenshot");
            eventRecorder.addEvent(parseEventType(message.name()), params);
        }
    }

    /**
     * Always returns true, so back presses are consumed while the exit animation runs.
     */
    private boolean cancelDialog() {
        AppLog.logInfo(AppLog.LogCategory.UI, TAG, "cancelDialog");
        cancelTimer();
        startDismiss(null);
        return true;
    }

    @Override
    public boolean onAdjustVolume(int direction) {
        // Volume keys are taken either when NO_VOLUME_ON_OTHER is enabled or once a long shot has
        // started.
        boolean allow = FeatureFlag.NO_VOLUME_ON_OTHER.isEnabled();
        boolean isLongshotIntercept = isLongShotStarted;
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onAdjustVolume " + direction + " : " + getClassName() + "=" + allow
                + ", mLongShotStart= " + isLongshotIntercept);
        //in long shot process,handle volume key event
        return allow || isLongshotIntercept;
    }

    @Override
    public boolean onInterceptDismiss() {
        return false;
    }

    @Override
    public boolean onInterceptCancel() {
        return false;
    }

    /**
     * Records BACKKEY with the Capture state before animating the exit through cancelDialog.
     */
    @Override
    public boolean onBackPressed() {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onBackPressed : " + getClassName());
        EventRecorder eventRecorder = mContext.getEventSession();
        if (eventRecorder != null) {
            EventParams eventParams = new EventParams();
            eventParams.put("UIState", "Capture");
            eventRecorder.addEvent(EventType.BACKKEY, eventParams);
        }
        return cancelDialog();
    }

    /**
     * No timer starts while the long-shot guide is visible; otherwise the CAPTURE_FLOAT_TIMEOUT
     * value, passed through ShotUtils.scaleByAnimation, sets when onUITimer fires.
     */
    private void startDismissTimer(ConcurrentBundle extra) {
        if (!guideHandler.isLongGuideVisible()) {
            startTimer(extra, ShotUtils.scaleByAnimation(LongShotConfig.TimingParams.CAPTURE_FLOAT_TIMEOUT.getValue()));
        }
    }

    /**
     * Ignored while the share guide is visible. It locks clicks and, with a dialog present, sends
     * EDIT_START and plays the click animation whose listener later schedules FLOAT_DELAY_DISMISS.
     */
    private void startEdit() {
        if (guideHandler.isShareGuideVisible()) {
            return;
        }
        lockClick();
        AppLog.logInfo(AppLog.LogCategory.UI, TAG, "startEdit");
        EventRecorder eventRecorder = mContext.getEventSession();
        if (eventRecorder != null) {
            EventParams params = new EventParams();
            params.put("UIState", "Capture");
            params.put("ActionType", "Screenshot");
            eventRecorder.addEvent(EventType.EDIT, params);
        }
        reportAction("Slide");
        Dialog2 dialog = findDialog();
        if (dialog != null) {
            mContext.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
            cancelTimer();
            mContext.setToClose(false);
            // EDIT_START is delayed by EDIT_START_DELAY only when no blur bitmap is cached and
            // SHOW_EDIT_BLUR is enabled; otherwise the delay is zero.
            long delay = (ScreenshotCache.getInstance().getBlurBitmap() == null && FeatureFlag.SHOW_EDIT_BLUR.isEnabled())
                    ? LongShotConfig.TimingParams.EDIT_START_DELAY.getValue() : 0;
            mContext.sendMessageDelayed(ScreenshotMessage.EDIT_START.getCode(), buildExtraData(dialog), delay);
            animHelper.startClick(menuLayout, captureImage, borderView, effectView, settingsButton, backButton, cornerLineView, imageScale, imageTranslateX, imageTranslateY, borderTranslateX, borderTranslateY, clickAnimListener, false);
        }
    }

    /**
     * Reached from LongIconAnimatorListener after the pull-up animation. It hides the long-shot
     * icon, marks the long shot started, swaps the options menu for the finish menu with done
     * enabled, sends LONGSHOT_START and plays the click animation with the long-shot flag set.
     */
    private void startLongShot() {
        longShotIcon.setVisibility(View.GONE);
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "startLongShot");
        isLongShotStarted = true;
        EventRecorder eventRecorder = mContext.getEventSession();
        if (eventRecorder != null) {
            EventParams params = new EventParams();
            params.put("Disabled", "false");
            params.put("EnterType", "Capture");
            eventRecorder.addEvent(EventType.LONGSHOT, params);
        }
        Dialog2 dialog = findDialog();
        if (dialog != null) {
            mContext.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
            // This local lookup, not the menuLayout field, is what startClick receives below.
            MenuLayout menuLayout = (MenuLayout) dialog.onFindViewById(R.id.menu);
            if (menuLayout != null) {
                menuLayout.setMarginOffset(optionsMargin);
                BaseMenu optionsMenu = (OptionsMenu) menuLayout.findViewById(R.id.options);
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "options is: " + optionsMenu);
                if (optionsMenu != null) {
                    optionsMenu.setVisibility(View.GONE);
                }
                FinishMenu finishMenu = (FinishMenu) menuLayout.findViewById(R.id.finishs);
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "finishs is: " + finishMenu);
                if (finishMenu != null) {
                    View finishView = finishMenu.findViewById(R.id.done);
                    AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "finishs done view: " + finishView);
                    if (finishView != null) {
                        finishView.setEnabled(true);
                    }
                    finishMenu.setVisibility(View.VISIBLE);
                }
            }
            cancelTimer();
            mContext.setToClose(false);
            long delay = (ScreenshotCache.getInstance().getBlurBitmap() == null && FeatureFlag.SHOW_EDIT_BLUR.isEnabled()) ? LongShotConfig.TimingParams.EDIT_START_DELAY.getValue() : 0;
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "longshot start dialog name: " + dialog.getName() + " longshot start delay: " + delay);
            mContext.sendMessageDelayed(ScreenshotMessage.LONGSHOT_START.getCode(), buildExtraData(dialog), delay);
            animHelper.startClick(menuLayout, captureImage, borderView, effectView, settingsButton, backButton, cornerLineView, imageScale, imageTranslateX, imageTranslateY, borderTranslateX, borderTranslateY, longShotAnimListener, true);
        }
    }

    /**
     * Places thumbnail, border and both icons against the chosen screen side and records the icon
     * margins and distances the drag code uses; it needs all four views found by onInitDialog.
     */
    private void layoutFloatViews() {
        Resources resources = mContext.getResources();
        Point point = CaptureFloatUtils.getRealScreenSize(mContext.getContext());

        final boolean isLeftPosition = CaptureFloatUtils.isLeftPosition(mContext.getContext());
        final boolean isHeteromorphic = CaptureFloatUtils.isFeatureEnabled(mContext.getContext());
        boolean isNavigationBarVisible = mContext.isNavigationBarVisible();
        boolean isLandscape = mContext.isLandscape();
        isRtl = CaptureFloatUtils.isRtl();
        EventRecorder eventRecorder = mContext.getEventSession();
        if (eventRecorder != null) {
            EventParams params = new EventParams();
            params.put("Position", isLeftPosition ? "Left" : "Right");
            eventRecorder.addEvent(EventType.FLOATSTARTPOSTION, params);
        }
        screenWidth = point.x;
        int screenHeight = point.y;
        // Padding is the navigation bar height in landscape, offset the status bar height in
        // landscape on heteromorphic screens. Left-positioned floats get offset in LTR and padding
        // in RTL, right-positioned ones the reverse.
        int padding = isLandscape ? mContext.getNavigationbarHeight(isNavigationBarVisible) : 0;
        int offset = (isLandscape && isHeteromorphic) ? mContext.getStatusbarHeight(true) : 0;
        int margin_left;
        int margin_right;
        if (isRtl) {
            margin_left = isLeftPosition ? padding : offset;
            margin_right = isLeftPosition ? padding : offset;
        } else {
            margin_left = isLeftPosition ? offset : padding;
            margin_right = isLeftPosition ? offset : padding;
        }
        float marginSide = resources.getDimensionPixelSize(R.dimen.float_margin_side);
        float floatWidth = resources.getDimensionPixelSize(R.dimen.float_width);
        float bgWidth = resources.getDimensionPixelSize(R.dimen.float_bg_width);
        float bgMarginSide = resources.getDimensionPixelSize(R.dimen.float_bg_margin_side);
        int iconLongShotSize = resources.getDimensionPixelSize(R.dimen.float_share_long_size);


        FrameLayout.LayoutParams imageLP = (FrameLayout.LayoutParams) captureImage.getLayoutParams();
        FrameLayout.LayoutParams borderLP = (FrameLayout.LayoutParams) borderView.getLayoutParams();
        FrameLayout.LayoutParams shareIconLP = (FrameLayout.LayoutParams) shareIcon.getLayoutParams();
        FrameLayout.LayoutParams longshotIconLP = (FrameLayout.LayoutParams) longShotIcon.getLayoutParams();

        // Centers an icon within the float width: float 270, icon 90 and side margin 24 give (270
        // - 90) / 2 + 24 = 114.
        int marginIcon = (int) ((floatWidth - iconLongShotSize) / 2.0f + marginSide);

        // Background and image heights keep the screen aspect: a 1080x2400 screen with a 270 px
        // float width gives imageHeight 600, and portrait marginTop is 2400 * 0.51 = 1224.
        int height = (int) (screenHeight * (bgWidth / screenWidth));
        float BGHeight = height;
        int imageHeight = (int) (screenHeight * (floatWidth / screenWidth));
        int marginTop = (int) (screenHeight * 0.51);

        if (isLandscape) {
            // In landscape the thumbnail is centered vertically instead of sitting just below
            // mid-screen.
            marginTop = (int) ((screenHeight - imageHeight) * 0.5);
        }
        int iconMoveOffset = mContext.getResources().getDimensionPixelSize(R.dimen.float_icon_move);
        maxMoveDistance = mContext.getResources().getDimensionPixelSize(R.dimen.float_max_distance);
        maxPullDistance = mContext.getResources().getDimensionPixelSize(R.dimen.float_max_distance);

        elevationOffset = mContext.getResources().getDimensionPixelSize(R.dimen.float_elevation);
        // The share icon sits elevationOffset above the image and its Down margin is
        // iconMoveOffset higher; the long-shot icon sits below the background and moves
        // iconMoveOffset further down.
        iconTopMarginUp = marginTop - elevationOffset;
        iconTopMarginDown = iconTopMarginUp - iconMoveOffset;
        longIconTopMargin = (int) (BGHeight + marginTop - elevationOffset);
        longIconTopMarginEnd = longIconTopMargin + iconMoveOffset;

        // Icons start maxMoveDistance beyond their resting margins, share above and long shot
        // below, before any drag.
        shareIconLP.topMargin = iconTopMarginUp - maxMoveDistance;
        longshotIconLP.topMargin = longIconTopMargin + maxMoveDistance;
        imageLP.topMargin = marginTop;
        // Shifts the border up by half its stroke so the stroke straddles the image's top edge.
        borderLP.topMargin = (int) (marginTop - mContext.getResources().getDimension(R.dimen.float_image_border_width) / 2.0f);

        if (isLeftPosition) {
            AppLog.logVerbose(AppLog.LogCategory.ANIM, TAG, "status bar height:" + margin_left);
            imageLP.setMarginStart((int) (marginSide + margin_left));
            borderLP.setMarginStart((int) (bgMarginSide + margin_left));
            shareIconLP.setMarginStart(marginIcon + margin_left);
            longshotIconLP.setMarginStart(marginIcon + margin_left);
        } else {
            // Right-side start margins count in from the screen width: width 1080, side margin 24,
            // float 270 and no nav padding give 1080 - 24 - 270 = 786.
            imageLP.setMarginStart(screenWidth - ((int) marginSide) - ((int) floatWidth) - margin_right);
            borderLP.setMarginStart(screenWidth - ((int) bgMarginSide) - ((int) bgWidth) - margin_right);
            shareIconLP.setMarginStart(screenWidth - marginIcon - iconLongShotSize - margin_right);
            longshotIconLP.setMarginStart(screenWidth - marginIcon - iconLongShotSize - margin_right);
        }

        captureImage.setLayoutParams(imageLP);
        borderView.setLayoutParams(borderLP);
        shareIcon.setLayoutParams(shareIconLP);
        longShotIcon.setLayoutParams(longshotIconLP);

        // Icons become visible at scale zero, so they appear only as a drag scales them up.
        setShareIconProgress(0);
        setLongIconProgress(0);

        shareIcon.setVisibility(View.VISIBLE);
        longShotIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Writes the navigation bar height only on the edge matching the current rotation and leaves
     * the rest untouched, so callers clear the rect first; it does nothing without shared data.
     */
    private void loadWindowInsets(Rect insets) {
        SharedData sharedData = mContext.getSharedData();
        if (sharedData != null) {
            int navbar = sharedData.getNavigationbarHeight();
            switch (mContext.getScreenRotation()) {
                case Surface.ROTATION_0:
                    insets.bottom = navbar;
                    break;

                case Surface.ROTATION_90:
                    insets.right = navbar;
                    break;

                case Surface.ROTATION_180:
                    insets.top = navbar;
                    break;

                case Surface.ROTATION_270:
                    insets.left = navbar;
                    break;
            }
        }
    }

    private void lockClick() {
        isClickLocked = true;
        // Locking also hides any long-shot reject prompt still on screen.
        hidePrompt();
    }

    private void unlockClick() {
        isClickLocked = false;
    }

    private void startSend() {
        // Share completes through GLOBAL_SEND with the quit flag set.
        finishAction("startSend", ScreenshotMessage.GLOBAL_SEND, true);
    }

    /**
     * With a dialog, plays the exit animation and lets ExitAnimatorListener dismiss; without one,
     * dismisses at once with the given extras.
     */
    private void startDismiss(ConcurrentBundle extras) {
        Dialog2 dialog = findDialog();
        if (dialog != null) {
            guideHandler.completeShowGuideText(false);
            animHelper.playExit(dialog, exitListener);
        } else {
            dismiss(extras, false);
        }
    }

    private void startExit() {
        // Ignored while the share guide is visible; otherwise records EXIT and runs the same
        // dismiss path as back and timeout.
        if (guideHandler.isShareGuideVisible()) {
            return;
        }
        lockClick();
        AppLog.logInfo(AppLog.LogCategory.UI, TAG, "startExit");
        cancelTimer();
        EventRecorder eventRecorder = mContext.getEventSession();
        if (eventRecorder != null) {
            EventParams params = new EventParams();
            eventRecorder.addEvent(EventType.EXIT, params);
        }
        startDismiss(null);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Edit and exit set the lock, so a second tap during their animations does nothing.
            if (isClickLocked) {
                AppLog.logInfo(AppLog.LogCategory.UI, TAG, "onClick is starting");
                return;
            }
            // While a guide is enabled every tap goes to the guide handler; otherwise a thumbnail
            // tap edits, and a background tap exits unless the guide handler consumes it as a back
            // press.
            if (guideHandler.isGuideEnabled()) {
                guideHandler.onClickScreen();
            } else {
                int id = v.getId();
                if (id == R.id.float_capture_photo) {
                    startEdit();
                } else if (id == R.id.layout) {
                    if (!guideHandler.handleBackPressed()) {
                        startExit();
                    }
                }
            }
        }
    };
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false in guide mode or before views exist leaves the event to default
            // handling.
            if (captureImage == null || guideHandler.isGuideEnabled()) {
                return false;
            }
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    resetTouchState();
                    isTouchMoved = false;
                    // Fresh copies per gesture mean each drag is measured from the original layout
                    // even if a previous gesture or animation moved the copies.
                    if (originImageParams != null && originBorderParams != null) {
                        //初始化参数
                        imageParams = new FrameLayout.LayoutParams(originImageParams);
                        borderParams = new FrameLayout.LayoutParams(originBorderParams);
                    }
                    originTouchPoint.set(event.getRawX(), event.getRawY());
                    // Touching stops the auto-dismiss; the release paths that keep the float
                    // restart it.
                    cancelTimer();
                    AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "DOWN originView = " + touchPoint + ", originTouch = " + originTouchPoint);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchPoint = new PointF(event.getRawX(), event.getRawY());
                    // Movement beyond slop on either axis marks a drag, and the flag then stays
                    // set until the next ACTION_DOWN.
                    if (Math.abs(touchPoint.y - originTouchPoint.y) > touchSlop || Math.abs(touchPoint.x - originTouchPoint.x) > touchSlop) {
                        isTouchMoved = true;
                    }
                    if (isTouchMoved) {
                        // The first call fixes the direction; later calls return early, so a drag
                        // cannot switch axes midway.
                        checkMoveDirection(touchPoint, originTouchPoint);
                        if (isHorizontalMove) {
                            doLandscapeMove();
                        } else if (isVerticalMove) {
                            doPortraitMove();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // An ACTION_UP with no direction does nothing here, leaving plain taps to the
                    // click listener.
                    if (isHorizontalMove) {
                        handleLandscapeRelease();
                    } else if (isVerticalMove) {
                        doPortraitRelease();
                    }
                    resetTouchState();
                    break;
            }
            // Returning true once the finger has moved consumes the gesture, so Android does not
            // also fire onClick for a drag.
            if (isTouchMoved) {
                return true;
            }
            return false;
        }
    };

    /**
     * Horizontal is chosen only when x moved toward the dismiss side and more than y; everything
     * else is vertical. In LTR with a right-side float, moving from (500,1000) to (560,1020) is
     * horizontal, while 60 px leftward is vertical.
     */
    private void checkMoveDirection(PointF originView, PointF originTouch) {
        if (isVerticalMove) {
            return;
        }
        if (isHorizontalMove) {
            return;
        }
        boolean xMove = false;

        // The dismiss direction flips when either isRtl or isRtlLayout flips, and stays put when
        // both do.
        if (isRtl) {
            xMove = (isRtlLayout ? originView.x > originTouch.x : originView.x < originTouch.x);
        } else {
            xMove = (isRtlLayout ? originView.x < originTouch.x : originView.x > originTouch.x);
        }

        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "xMove:" + xMove);
        if (xMove && Math.abs(originView.x - originTouch.x) > Math.abs(originView.y - originTouch.y)) {
            isHorizontalMove = true;
        } else {
            isVerticalMove = true;
        }
    }


    /**
     * Needs the per-gesture copies; it decides between finishing the exit and springing back when
     * a horizontal drag ends.
     */
    private void handleLandscapeRelease() {
        if (!hasAllLayoutParams()) {
            return;
        }
        //计算速度判断是否为抛动动作
        velocityTracker.computeCurrentVelocity(1000);
        int xSpace = (int) (touchPoint.x - originTouchPoint.x);
        float xVelocity = velocityTracker.getXVelocity();
        boolean isToLeft = false;
        boolean isThrow = false;
        //左右向判断条件稍有不同
        if (isRtl) {
            // Reached-the-edge test on the dismiss side: either the border's left edge is at or
            // past 0, or its right edge is at or past screenWidth.
            isToLeft = (isRtlLayout ? (borderView.getX() + borderView.getMeasuredWidth() >= screenWidth) : borderView.getX() <= 0);

            // A throw is a release moving in the dismiss direction, zero distance included, faster
            // than 500 px/s on the x axis.
            isThrow = isRtlLayout ? (xSpace >= 0 && Math.abs(xVelocity) > 500)
                    : (xSpace <= 0 && Math.abs(xVelocity) > 500);
        } else {
            isToLeft = (isRtlLayout ? borderView.getX() <= 0 : (borderView.getX() + borderView.getMeasuredWidth() >= screenWidth));

            isThrow = isRtlLayout ? (xSpace <= 0 && Math.abs(xVelocity) > 500)
                    : (xSpace >= 0 && Math.abs(xVelocity) > 500);
        }
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "xVelocity:" + xVelocity);

        Dialog2 dialog = findDialog();
        if (dialog != null) {
            if (isThrow || isToLeft) {
                reportAction("Slide");
                animHelper.playExit(dialog, exitListener);
                guideHandler.completeShowGuideText(false);
            } else {
                // Otherwise the thumbnail animates from its dragged start margin back to the
                // original, and the dismiss timer restarts.
                animHelper.playOvershoot(dialog, returnAnimListener, horizontalMoveListener, imageParams.getMarginStart(), originImageParams.getMarginStart());
                startDismissTimer(dialog.getExtraData());
            }
        } else {
            AppLog.logError(AppLog.LogCategory.UI, TAG, "doLandscapeAction ERROR: dialog is null");
        }
    }

    /**
     * Follows only movement in the dismiss direction; pulling back past the start leaves the
     * params at their last applied position. With a 786 px start margin, an LTR drag of +100 gives
     * 886.
     */
    private void doLandscapeMove() {
        if (!hasAllLayoutParams()) {
            return;
        }
        int xSpace = ((int) (touchPoint.x - originTouchPoint.x));
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "doLandscapeMove START");
        if (isRtl) {
            if (isRtlLayout ? xSpace >= 0 : xSpace <= 0) {
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "doLandscapeMove Rtl REAL START");
                // In RTL the start margin counts from the right edge, so the sign of the x offset
                // is reversed.
                imageParams.setMarginStart(originImageParams.getMarginStart() - xSpace);
                borderParams.setMarginStart(originBorderParams.getMarginStart() - xSpace);
                applyLayoutParams(imageParams, borderParams);
            }
        } else {
            if (isRtlLayout ? xSpace <= 0 : xSpace >= 0) {
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "doLandscapeMove REAL START");
                imageParams.setMarginStart(originImageParams.getMarginStart() + xSpace);
                borderParams.setMarginStart(originBorderParams.getMarginStart() + xSpace);
                applyLayoutParams(imageParams, borderParams);
            }
        }
    }

    /**
     * Resolves a vertical drag when the finger lifts, using the pull from the last move; the
     * threshold is maxMoveDistance in either direction.
     */
    private void doPortraitRelease() {
        if (!hasAllLayoutParams()) {
            return;
        }
        Dialog2 dialog = findDialog();
        if (dialog == null) {
            AppLog.logError(AppLog.LogCategory.UI, TAG, "doPortraitAction ERROR: dialog is null");
            return;
        }
        if (Math.abs(pullDistance) >= maxMoveDistance) {
            // Past the threshold, a downward pull runs the share move with fading unless the share
            // guide is running; a blocked upward pull springs back; an open upward pull detaches
            // the thumbnail's listeners and animates into the long-shot icon.
            if (pullDistance > 0 && !guideHandler.isShareGuideRunning()) {
                reportAction("PullDown");
                animHelper.playMove(dialog, shareAnimListener, verticalMoveListener, alphaUpdateListener, imageParams.topMargin, originImageParams.topMargin, iconTopMarginUp, iconTopMarginDown, shareIcon);
            } else if (isLongshotRejected() || guideHandler.isLongGuideRunning()) {
                startDismissTimer(dialog.getExtraData());
                animHelper.playOvershoot(dialog, returnAnimListener, verticalMoveListener, imageParams.topMargin, originImageParams.topMargin);
            } else {
                reportAction("PullUp");
                captureImage.setOnTouchListener(null);
                captureImage.setOnClickListener(null);
                animHelper.playMove(dialog, longIconAnimListener, verticalMoveListener, null, imageParams.topMargin, originImageParams.topMargin, longIconTopMargin, longIconTopMarginEnd, longShotIcon);
            }
        } else {
            // Below the threshold the thumbnail springs back and the timer restarts; the icon
            // rebounds with the pull ratio, such as 60 / 120 = 0.5, unless the pull was in a
            // blocked direction.
            startDismissTimer(dialog.getExtraData());
            animHelper.playOvershoot(dialog, returnAnimListener, verticalMoveListener, imageParams.topMargin, originImageParams.topMargin);
            if (!((isLongshotRejected() || guideHandler.isLongGuideRunning()) && pullDistance < 0)
                    && !(guideHandler.isShareGuideRunning() && pullDistance >= 0)) {
                if (pullDistance > 0) {
                    animHelper.playRebound(dialog, pullDistance / maxMoveDistance, shareIcon, iconTopMarginUp, iconTopMarginDown);
                } else {
                    animHelper.playRebound(dialog, pullDistance / maxMoveDistance, longShotIcon, longIconTopMargin, longIconTopMarginEnd);
                }
                // pullDistance is zeroed only after a rebound, so the blocked cases keep their
                // last value into the next gesture.
                pullDistance = 0;
            }
        }
    }

    /**
     * Moves the thumbnail and border with a vertical drag while scaling the icon being pulled
     * toward, so the icon grows as the pull approaches the threshold.
     */
    private void doPortraitMove() {
        if (!hasAllLayoutParams()) {
            return;
        }
        // Cast to int first, so subpixel movement is dropped before any damping.
        float move = (int) (touchPoint.y - originTouchPoint.y);
        // Blocked upward pulls move at a tenth of the finger travel; the buzz and reject prompt
        // fire once per gesture and are skipped while the long-shot guide runs.
        if ((isLongshotRejected() || guideHandler.isLongGuideRunning()) && move <= 0) {
            float move2 = move / 10;
            pullDistance = move2;
            imageParams.topMargin = (int) (originImageParams.topMargin + move2);
            borderParams.topMargin = (int) (originBorderParams.topMargin + move2);
            if (!isHapticX && !guideHandler.isLongGuideRunning()) {
                isHapticX = true;
                isHapticY = false;
                captureImage.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                //Give user a hint or toast
                int rejectCode = mContext.getLongshotReject().getValue();
                // The reject value is used as a string resource id, and zero means no prompt text.
                if (rejectCode != 0) {
                    showPrompt(mContext.getResources().getText(rejectCode));
                }
            }
            setShareIconProgress(0);
        } else if ((guideHandler.isShareGuideRunning()) && move > 0) {
            float move2 = move / 10;
            pullDistance = move2;
            imageParams.topMargin = (int) (originImageParams.topMargin + move2);
            borderParams.topMargin = (int) (originBorderParams.topMargin + move2);
            setLongIconProgress(0);

        } else {
            // Travel past maxPullDistance is damped to one fifth: with a maximum of 120, a 220 px
            // pull becomes (220 - 120) / 5 + 120 = 140.
            if (move > maxPullDistance) {
                move = ((move - maxPullDistance) / 5) + maxPullDistance;
            } else if (move < -maxPullDistance) {
                move = ((move + maxPullDistance) / 5) - maxPullDistance;
            }
            // The bubble sound plays whenever the sign changes from the previous pull, including
            // the first move away from exactly zero.
            if ((pullDistance >= 0 && move < 0) || (pullDistance > 0 && move < 0)) {
                mContext.playBubbleSound();
            } else if ((pullDistance <= 0 && move > 0) || (pullDistance < 0 && move > 0)) {
                mContext.playBubbleSound();
            }
            pullDistance = move;
            imageParams.topMargin = (int) (originImageParams.topMargin + move);
            borderParams.topMargin = (int) (originBorderParams.topMargin + move);
            if (move > 0) {
                // Below the threshold the icon scales with the pull, so 60 of 120 gives 0.5; at
                // the threshold it reaches full scale and starts its animation with one haptic
                // tick.
                if (move < maxMoveDistance) {
                    setShareIconProgress(move / maxMoveDistance);
                    isHapticY = false;
                    isHapticZ = false;
                    // Dropping back under the threshold after the icon animated resets it once, so
                    // the animation can play again on the next crossing.
                    if (!isShareIconReset) {
                        isShareIconReset = true;
                        shareIcon.reset();
                    }
                } else {
                    setShareIconProgress(1);
                    if (!isHapticY) {
                        isHapticY = true;
                        isHapticZ = false;
                        isHapticX = false;
                        isShareIconReset = false;
                        shareIcon.startAnim();
                        captureImage.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                }
                setLongIconProgress(0);
            } else if (move < 0) {
                if (move > -maxMoveDistance) {
                    setLongIconProgress(-move / maxMoveDistance);
                    isHapticY = false;
                    isHapticZ = false;
                    if (!isLongIconReset) {
                        isLongIconReset = true;
                        longShotIcon.reset();
                    }
                } else {
                    setLongIconProgress(1);
                    if (!isHapticZ) {
                        isHapticZ = true;
                        isHapticY = false;
                        isLongIconReset = false;
                        longShotIcon.startAnim();
                        captureImage.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                }
                setShareIconProgress(0);
            } else if (move == 0) {
                setShareIconProgress(0);
                setLongIconProgress(0);
            }
        }
        applyLayoutParams(imageParams, borderParams);
    }

    /**
     * All four param objects must exist before any drag or update listener touches layout.
     */
    private boolean hasAllLayoutParams() {
        return originImageParams != null && imageParams != null
                && originBorderParams != null && borderParams != null;
    }

    /**
     * Cleanup when the dialog goes away: it drops the preview bitmap, stops float animations,
     * releases the held capture and frees the velocity tracker.
     */
    @Override
    public void onDialogDismiss() {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onDialogDismiss");
        mContext.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
        // View work is done only on the main thread as Android requires, so off the main thread
        // the bitmap stays and animations are not cancelled.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ViewFinder finder = findDialog();
            if (finder != null) {
                CustomRoundImage floatImage = (CustomRoundImage) finder.onFindViewById(R.id.float_capture_photo);
                if (floatImage != null) {
                    floatImage.setImageBitmap(null);
                }
            }
            animHelper.cancelAnimations();

        }
        // Releases the capture held since onInitDialog and clears the flag, so a repeated dismiss
        // callback releases nothing twice.
        if (isCaptureHeld) {
            isCaptureHeld = false;
            mContext.releaseCapture();
        }
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public String getClassName() {
        return "UICaptureFloat";
    }

    /******************************
     * Listener
     ***************************/

    private ValueAnimator.AnimatorUpdateListener verticalMoveListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value is taken as the absolute top margin for image and border on each
            // frame.
            Object margin = animation.getAnimatedValue();
            if (margin != null && hasAllLayoutParams()) {
                int yTag = (int) margin;
                imageParams.topMargin = yTag;
                imageParams.bottomMargin -= yTag;
                borderParams.topMargin = yTag;
                applyLayoutParams(imageParams, borderParams);
            }
        }
    };

    private ValueAnimator.AnimatorUpdateListener alphaUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Fades thumbnail, border and guide together; only the share move animation receives
            // this listener.
            Object alpha = animation.getAnimatedValue();
            if (alpha != null) {
                float alphaTag = (float) alpha;
                captureImage.setAlpha(alphaTag);
                borderView.setAlpha(alphaTag);
                guideHandler.setGuideAlpha(alphaTag);
            }
        }
    };

    private ValueAnimator.AnimatorUpdateListener horizontalMoveListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value becomes the start margin of both image and border on each frame.
            Object margin = animation.getAnimatedValue();
            if (margin != null && hasAllLayoutParams()) {
                int xTag = (int) margin;
                imageParams.setMarginStart(xTag);
                borderParams.setMarginStart(xTag);
                applyLayoutParams(imageParams, borderParams);
            }
        }
    };

    /**
     * isCancel is true between an Android animator's onAnimationCancel and the onAnimationEnd that
     * follows it, and false otherwise.
     */
    private class BaseAnimatorListener extends AnimatorListenerAdapter {
        private boolean mIsCancel = false;

        public boolean isCancel() {
            return mIsCancel;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            setCancel(true);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            setCancel(false);
        }

        public void setCancel(boolean cancel) {
            mIsCancel = cancel;
        }
    }

    private class ClickAnimatorListener extends BaseAnimatorListener {

        @Override
        public void onAnimationStart(final Animator animation) {
            super.onAnimationStart(animation);
            // Any guide text is completed as soon as the click animation begins.
            guideHandler.completeShowGuideText(true);
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            // After the edit click animation, the float's dismissal is scheduled using the
            // CAPTURE_FLOAT_ICON delay passed through scaleByAnimation; this also runs after a
            // cancel.
            mContext.sendMessageDelayed(
                    ScreenshotMessage.FLOAT_DELAY_DISMISS.getCode(),
                    buildExtraData(findDialog()), ShotUtils.scaleByAnimation(LongShotConfig.TimingParams.CAPTURE_FLOAT_ICON.getValue()));
            super.onAnimationEnd(animation);
        }
    }

    private class EnterAnimatorListener extends BaseAnimatorListener {
        @Override
        public void onAnimationEnd(final Animator animation) {
            Dialog2 dialog = findDialog();
            if (dialog != null) {
                // With a guide enabled, the float hands control to the guide and switches to GUIDE
                // state instead of starting the dismiss timer.
                if (guideHandler.isGuideEnabled()) {
                    guideHandler.notifyStarted();
                    mContext.changeState(ScreenshotState.GUIDE);
                } else {
                    startDismissTimer(dialog.getExtraData());
                }
            }
            super.onAnimationEnd(animation);
        }
    }

    private class ExitAnimatorListener extends BaseAnimatorListener {
        @Override
        public void onAnimationEnd(final Animator animation) {
            // Only a timeout-driven exit starts the commit service, and only once per show.
            if (isTimeout && !isStatsReported) {
                isStatsReported = true;
                mContext.startCommitService(null, null);
                AppLog.logVerbose(AppLog.LogCategory.CAPTURE, TAG, "UITimer anim end, start statistics shot number");
            }
            dismissDialog();
            super.onAnimationEnd(animation);
        }
    }

    private class LongShotAnimatorListener extends BaseAnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            guideHandler.completeShowGuideText(true);
            // The long-shot stage is reset and marked not ready as the animation begins.
            AnimController.resetPhase(AnimStage.AFTER_END_START_LONGSHOT);
            AnimController.setPhaseReady(AnimStage.AFTER_END_START_LONGSHOT, false);
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            // The Longshot dialog's menu has its user insets cleared, after which the float's
            // dismissal follows 50 ms later.
            Dialog2 dialog = findDialogByName("Longshot");
            if (dialog != null) {
                MenuLayout menu = (MenuLayout) dialog.onFindViewById(R.id.menu);
                if (menu != null) {
                    menu.setUserInsets(null);
                }
            }
            mContext.sendMessageDelayed(
                    ScreenshotMessage.FLOAT_DELAY_DISMISS.getCode(),
                    buildExtraData(findDialog()), 50);
            super.onAnimationEnd(animation);
        }
    }

    private class ReturnAnimatorListener extends BaseAnimatorListener {
        @Override
        public void onAnimationEnd(final Animator animation) {
            super.onAnimationEnd(animation);
        }
    }

    private class ShareAnimatorListener extends BaseAnimatorListener {
        @Override
        public void onAnimationEnd(final Animator animation) {
            // Share is sent only after the thumbnail has finished moving into the share icon.
            startSend();
            super.onAnimationEnd(animation);
            guideHandler.completeShowGuideText(true);
        }
    }

    private class LongIconAnimatorListener extends BaseAnimatorListener {
        @Override
        public void onAnimationEnd(final Animator animation) {
            // The long shot starts only after the thumbnail has finished moving into the long-shot
            // icon.
            startLongShot();
            super.onAnimationEnd(animation);
        }
    }

    private class MenuPrepareListener implements BaseMenu.OnPrepareMenuListener {
        @Override
        public void onPrepareMenu(Menu menu) {
            // Reject state is reloaded whenever a menu is prepared, so shot appears when accepted
            // and noshot otherwise, labelled by the reject value.
            mContext.loadLongshotReject(false);
            LongshotReject reject = mContext.getLongshotReject();
            boolean enable = reject == LongshotReject.ACCEPTED;
            showMenuItem(menu, R.id.shot, enable, 0);
            showMenuItem(menu, R.id.noshot, !enable, reject.getValue());
        }
    }

    /**
     * Order matters: views are found before guide setup and layout, insets are applied before
     * positioning, layoutFloatViews runs before bindDialogViews, and the capture is acquired once
     * after the enter animation starts.
     */
    @Override //on start UI init
    protected void onInitDialog(Dialog2 dialog) {
        super.onInitDialog(dialog);
        Dialog2 editDialog = findDialogByName("Edit");
        animHelper = new FloatAnimManager(mContext);
        if (editDialog != null) {
            // Any open Edit dialog is closed when the capture float initializes.
            editDialog.dismiss();
        }
        isDeviceProvisioned = mContext.isDeviceProvisioned();
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "mIsDeviceProvisioned=" + isDeviceProvisioned);
        // The same value tells the guide handler which side the thumbnail is aligned to.
        isRtlLayout = CaptureFloatUtils.isLeftPosition(mContext.getContext());
        captureImage = (CustomRoundImage) dialog.onFindViewById(R.id.float_capture_photo);
        borderView = (BorderView) dialog.onFindViewById(R.id.float_border);
        shareIcon = (RoundIcon) dialog.onFindViewById(R.id.share_icon);
        longShotIcon = (RoundIcon) dialog.onFindViewById(R.id.long_shot_icon);
        shareIcon.setIcon(R.drawable.icon_send);
        longShotIcon.setIcon(R.drawable.icon_long_screenshots);
        settingsButton = (SettingsButton) dialog.onFindViewById(R.id.setting_icon);
        settingsButton.setAlpha(0);
        backButton = (BackButton) dialog.onFindViewById(R.id.back_button);
        backButton.setAlpha(0);
        GuideFloatingTextView tipsView = (GuideFloatingTextView) dialog.onFindViewById(R.id.guide_tips);

        guideHandler.setShareImageView(captureImage)
                .setBorderView(borderView)
                .setGuideTextView(tipsView)
                .setRightAligned(isRtlLayout)
                .setCallback(this);

        boolean isNavigationBarHide = mContext.isNavigationBarHide();
        boolean isNavigationBarNone = mContext.isNavigationBarNone();
        // Insets are cleared before reloading, so an earlier rotation's values never linger;
        // without a visible navigation bar they stay empty.
        if (mContext.isNavigationBarVisible()) {
            windowInsets.setEmpty();
            loadWindowInsets(windowInsets);
        } else {
            windowInsets.setEmpty();
        }
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onInitDialog : isNavigationBarHide=" + isNavigationBarHide
                + ", isNavigationBarNone=" + isNavigationBarNone
                + ", mInsets=" + windowInsets);

        mContext.setWindowInsets(windowInsets);

        GuideTipsBaseLayout baseLayout = (GuideTipsBaseLayout) dialog.onFindViewById(R.id.guide_base_layout);
        if (null != baseLayout) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) baseLayout.getLayoutParams();
            int navigationbarHeight = DisplayUtils.getInstance().getNavBarHeightDefault();
            int rotation = DisplayUtils.getInstance().getScreenRotation();
            // Guide tips shift away from a side navigation bar only in the 90 and 270 rotations;
            // other rotations keep their margins.
            switch (rotation) {
                case Surface.ROTATION_90:
                    params.rightMargin = params.rightMargin + navigationbarHeight;
                    break;

                case Surface.ROTATION_270:
                    params.leftMargin = params.leftMargin + navigationbarHeight;
                    break;
            }
            baseLayout.setLayoutParams(params);
        }

        // Insets reach the layout and menu unless the bar is hidden, but a device without a
        // navigation bar still gets them.
        if (!isNavigationBarHide || isNavigationBarNone) {
            CaptureLayoutFloat layout = (CaptureLayoutFloat) dialog.onFindViewById(R.id.layout);
            if (layout != null) {
                layout.applyInsets(windowInsets);
            }
        }
        MenuLayout menuLayout = (MenuLayout) dialog.onFindViewById(R.id.menu);
        if (menuLayout != null) {
            if (!isNavigationBarHide || isNavigationBarNone) {
                menuLayout.setUserInsets(windowInsets);
            }
            menuLayout.setMarginOffset(optionsMargin);
            BaseMenu optionsMenu = (OptionsMenu) menuLayout.findViewById(R.id.options);
            if (optionsMenu != null) {
                optionsMenu.setOnPrepareMenuListener(menuPrepareListener);
                optionsMenu.update(R.menu.options);
            }
            BaseMenu finishMenu = (FinishMenu) menuLayout.findViewById(R.id.finishs);
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onInitDialog finishMenu: " + finishMenu);
            if (finishMenu != null) {
                finishMenu.setOnPrepareMenuListener(menuPrepareListener);
                finishMenu.update(R.menu.finish);
            }
        }

        layoutFloatViews();
        bindDialogViews();
        animHelper.startEnterAnimation(dialog, enterListener);
        // The flag prevents a second acquire when the dialog initializes again before a dismiss.
        if (!isCaptureHeld) {
            ScreenshotCache.getInstance().acquire();
            isCaptureHeld = true;
        }
        if (FeatureFlag.DEBUG_BMP_CAPTURE.isEnabled()) {
            // GUIDUMP_START is sent only when DEBUG_BMP_CAPTURE is enabled.
            mContext.sendEmptyMessage(ScreenshotMessage.GUIDUMP_START.getCode());
        }
    }

    @Override
    protected void onInitDecorView(View decorView) {
        super.onInitDecorView(decorView);
        if (FeatureFlag.DEBUG_GUI_CAP.isEnabled()) {
            decorView.setAlpha(debugAlpha);
        }
    }

    @Override
    protected void onQuit() {
        // Quitting stops the timer and dismisses every dialog directly, without the exit
        // animation.
        super.onQuit();
        cancelTimer();
        dismissDialogs();
    }

    @Override
    protected void onUITimer(ConcurrentBundle extras) {
        super.onUITimer(extras);
        // Guide timers carry the GuideTimerAction set in scheduleAction, read as 0 when absent;
        // other timer fires record TIMEOUT and dismiss with the exit animation.
        if (guideHandler.isGuideEnabled()) {
            guideHandler.onHandleTimer(ShotUtils.asInt(extras.get("GuideTimerAction"), 0));
        } else {
            AppLog.logInfo(AppLog.LogCategory.UI, TAG, "onUITimer start dismiss");
            isTimeout = true;
            EventRecorder eventRecorder = mContext.getEventSession();
            if (eventRecorder != null) {
                EventParams params = new EventParams();
                eventRecorder.addEvent(EventType.TIMEOUT, params);
            }
            startDismiss(extras);
        }
    }

    @Override
    protected void onUIShow(ConcurrentBundle extras) {
        super.onUIShow(extras);
        // Per-show flags are reset before anything is shown, so stats, volume handling and click
        // locking start fresh each time.
        isTimeout = false;
        isStatsReported = false;
        isLongShotStarted = false;
        mContext.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
        //重新设置一下位置
        guideHandler.prepare(mContext);
        unlockClick();
        cancelTimer();

        showCaptureDialog(extras);
        // Runs right after showing; its measuring work is posted to the thumbnail so it runs after
        // the views are laid out.
        prepareExtractAnimation();
    }

    /**
     * 在动画还没有播放的时候初始化计算动画播放所要用的参数，直接在动画播放的时候计算会出现动画卡次现象
     */
    public void prepareExtractAnimation() {
        // Returns early when the dialog, shared data or any required view is missing, leaving
        // earlier scale and translation values in place.
        ViewFinder finder = findDialog();
        if (finder != null) {
            menuLayout = (MenuLayout) finder.onFindViewById(R.id.menu);
            effectView = (EffectView) finder.onFindViewById(R.id.effect_float);
            cornerLineView = (CornerLineView) finder.onFindViewById(R.id.corner_lines);
            cornerLineView.setVisibility(View.INVISIBLE);
            SharedData sharedData = mContext.getSharedData();
            if (sharedData == null || menuLayout == null || captureImage == null || effectView == null || borderView == null) {
                return;
            }
            Display display = sharedData.getDisplay();
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            // Measured sizes are read inside the posted runnable rather than here so they reflect
            // a finished layout.
            captureImage.post(new Runnable() {

                @Override
                public void run() {
                    boolean isNavigationbarVisible = mContext.isNavigationBarVisible();
                    boolean isLandscape = mContext.isLandscape();
                    boolean isRtl = CaptureFloatUtils.isRtl();
                    boolean isRotatedLandscape = isLandscape;
                    // Rotation 90 forces the rotated flag on and 270 forces it off; other
                    // rotations keep the landscape value.
                    switch (DisplayUtils.getInstance().getScreenRotation()) {
                        case Surface.ROTATION_90:
                            isRotatedLandscape = true;
                            break;
                        case Surface.ROTATION_270:
                            isRotatedLandscape = false;
                            break;
                    }
                    int screenRealHeight = displayMetrics.heightPixels;
                    int screenRealWidth = displayMetrics.widthPixels;
                    // The menu is made visible but transparent, and its measured height is taken
                    // right away to reserve space under the preview.
                    menuLayout.setAlpha(0);
                    menuLayout.setVisibility(View.VISIBLE);
                    int menuHeight = menuLayout.getMeasuredHeight();
                    int marginRight = 0;
                    // A visible navigation bar reserves a right margin in landscape and shortens
                    // the usable height in portrait.
                    if (isNavigationbarVisible) {
                        if (isLandscape) {
                            marginRight = sharedData.getNavigationbarHeight();
                        } else {
                            screenRealHeight -= sharedData.getNavigationbarHeight();
                        }
                    }
                    int marginTop = 0;
                    if (sharedData.isHeteromorphism() && !isLandscape) {
                        marginTop = sharedData.getStatusbarHeight();
                    }
                    int marginTopOffset = 0;
                    int marginTopOffset2 = 0;
                    if (isLandscape) {
                        marginTopOffset = previewPaddingOffset;
                        marginTopOffset2 = previewPaddingOffset;
                    }
                    float imageTop = marginTop + previewPaddingTop + marginTopOffset;
                    float imageBottom = previewPaddingBottom + marginTopOffset2;
                    // Target height is the free height minus menu and paddings plus both border
                    // widths: 2400 - 200 - 80 - 100 + 8 = 2028, so a 600 px thumbnail gets
                    // imageScale 3.38.
                    float imageHeightRatio = screenRealHeight - menuHeight - imageBottom - imageTop + previewBorderWidth * 2;

                    //原始拍摄预览图的高
                    int originImageMeasureHeight = captureImage.getMeasuredHeight();

                    // A thumbnail not yet measured leaves all values unchanged, avoiding division
                    // by zero.
                    if (originImageMeasureHeight > 0) {
                        imageScale = imageHeightRatio / originImageMeasureHeight;
                        Logger2.debug(TAG, "extractAnimationCalculation mImageScale:" + imageScale
                                + " dstHeight: " + imageHeightRatio + " imageHeight: " + originImageMeasureHeight);
                        int dstWidth = (int) (captureImage.getMeasuredWidth() * imageScale);

                        FrameLayout.LayoutParams imageLayoutParams = (FrameLayout.LayoutParams) captureImage.getLayoutParams();
                        FrameLayout.LayoutParams borderLayoutParams = (FrameLayout.LayoutParams) borderView.getLayoutParams();

                        // X offset moves the scaled image, which grows around its center, so it
                        // sits centered in the width left after the navigation margin.
                        imageTranslateX = (int) ((((screenRealWidth - dstWidth - marginRight) * 0.5f)
                                + (isRotatedLandscape ? 0 : marginRight)) - (imageLayoutParams.getMarginStart() - (dstWidth - captureImage.getMeasuredWidth()) * 0.5f));
                        // Y offset puts the top of the grown image at imageTop, correcting for
                        // growth around the center.
                        imageTranslateY = (int) (imageTop - (captureImage.getY() - (imageHeightRatio - originImageMeasureHeight) * 0.5f));

                        borderTranslateX = (int) ((((screenRealWidth - dstWidth - marginRight) * 0.5f)
                                + (isRotatedLandscape ? 0 : marginRight)) - borderLayoutParams.getMarginStart());
                        borderTranslateY = (int) (imageTop - borderView.getY());

                        // In RTL the start side is the right, so translations are mirrored and the
                        // navigation margin correction is applied on the other side.
                        if (isRtl) {
                            imageTranslateX = -imageTranslateX - (isRotatedLandscape ? marginRight : -marginRight);
                            borderTranslateX = -borderTranslateX - (isRotatedLandscape ? marginRight : -marginRight);
                        }
                        Logger2.debug(TAG, "imageTranslateX:" + imageTranslateX
                                + " imageTranslateY: " + imageTranslateY + " borderTranslateX: "
                                + borderTranslateX + " borderTranslateY: " + borderTranslateY);
                    }
                }
            });
        }
    }

    @Override
    public void onGuideCancelled() {
        // Cancelling a guide stops its pending timer.
        cancelTimer();
    }

    @Override
    public void setShareIconProgress(float percent) {
        // Scale 0 hides the icon and 1 shows it at full size; the drag code passes move /
        // maxMoveDistance.
        shareIcon.setScaleX(percent);
        shareIcon.setScaleY(percent);
        AppLog.logVerbose(AppLog.LogCategory.GESTURE, TAG, "setShareIconProgress : percent=" + percent);
    }

    @Override
    public void setLongIconProgress(float percent) {
        longShotIcon.setScaleX(percent);
        longShotIcon.setScaleY(percent);
        AppLog.logVerbose(AppLog.LogCategory.GESTURE, TAG, "setLongIconProgress : percent=" + percent);
    }

    @Override
    public void scheduleAction(int action, long time) {
        // The guide's action is stored in the dialog's extras so onUITimer can route it back to
        // the guide handler; nothing is scheduled without a dialog.
        Dialog2 dialog = findDialog();
        if (dialog != null) {
            ConcurrentBundle extras = dialog.getExtraData();
            if (extras == null) {
                extras = new ConcurrentBundle();
            }
            extras.put("GuideTimerAction", action);
            startTimer(extras, ShotUtils.scaleByAnimation(time));
        }
    }

    @Override
    public void setViewVisibility() {
    }

    @Override
    public void onGuideHidden() {
        // When the guide hides, the normal dismiss timer restarts and the state returns to NONE.
        Dialog2 dialog = findDialog();
        if (dialog != null) {
            startDismissTimer(dialog.getExtraData());
            mContext.changeState(ScreenshotState.NONE);
        }
    }

}
