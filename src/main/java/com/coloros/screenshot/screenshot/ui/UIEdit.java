/*
 * Hosts the screenshot editor in a full dialog. On a fresh show it computes window insets and the
 * notch groove, binds a FragmentLauncher to a HostEditor and opens the edit layout. In "jump" mode
 * it re-shows the stashed dialog and resumes on the launcher's current page. Dialog lifecycle
 * callbacks are forwarded to the launcher. As the editor's callback, it supplies the preview
 * bitmaps, system bars and trim size, and it sends saved bitmaps back with MODIFY_COMPLETE. Exit
 * runs through ExitListener after the edit or delete animation, or straight away.
 */
package com.coloros.screenshot.screenshot.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import app.cache.ScreenshotCache;
import app.event.ReportEvent;
import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.FileData;
import app.log.ShotUtils;
import app.talnoren.CaptureTarget;
import app.talnoren.DisplayUtils;
import app.talnoren.ShotBuffer;
import app.thread.MainThreads;
import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;
import thread.AppThreads;
import app.talnoren.ui.ViewFinder;
import com.coloros.screenshot.common.anim.AnimController;
import com.coloros.screenshot.common.core.ScreenshotUiEvent;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.common.impl.ImplDelete;
import com.coloros.screenshot.screenshot.anim.DeleteAnim;
import com.coloros.screenshot.screenshot.anim.EditAnim;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.coloros.screenshot.screenshot.guide.SettingsGuideHandler;
import com.coloros.screenshot.screenshot.state.ScreenshotState;
import com.coloros.screenshot.setting.ScreenshotSettings;
import com.coloros.screenshot.ui.dialog.DialogConstants;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.drawable.ImageDrawable;
import com.coloros.screenshot.ui.drawable.SafeBitmapDrawable;
import com.coloros.screenshot.ui.widget.BackButton;
import com.coloros.screenshot.ui.widget.EditLayout;
import com.coloros.screenshot.ui.widget.SettingsButton;
import com.coloros.screenshot.ui.widget.guide.GuideTipsBaseLayout;
import com.oppo.cobox.dataset.Solution;
import com.oppo.photoeditor.fragment.FragmentHost;
import com.oppo.photoeditor.fragment.FragmentLauncher;
import com.oppo.photoeditor.fragment.HostEditor;
import com.lanmenix.talnoren.R;

import java.util.List;

public class UIEdit extends ScreenshotUI implements Dialog2.DismissListener,
        Dialog2.KeyListener, Dialog2.DialogLifecycle,
        DialogInterface.OnShowListener, FragmentHost.Callback {

    /**
     * Ends the dialog after an exit animation. After a back press it dismisses at once. Otherwise,
     * as for a delete exit, it waits DELETE_EXIT_DELAY. onUIUpdate also calls onAnimationEnd
     * directly with null when exit animations are disabled.
     */
    private class ExitListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(final Animator animation) {
            if (mIsBackPressed) {
                dismissDialog();
            } else {
                // Dismissal is posted to the main handler, so it runs on the main thread even when
                // the listener was called from elsewhere.
                MainThreads.getHandler().postDelayed(UIEdit.this::dismissDialog,
                        LongShotConfig.TimingParams.DELETE_EXIT_DELAY.getValue());
                super.onAnimationEnd(animation);
            }
        }

        @Override
        public void onAnimationStart(final Animator animation) {
            super.onAnimationStart(animation);
            mGuideHandler.hideGuide(true);
        }
    }

    private final Context mThemeContext;
    private final FragmentLauncher mLauncher = new FragmentLauncher();
    /**
     * Navigation-bar insets in pixels. Only the side matching the rotation is overwritten by
     * loadWindowInsets.
     */
    private final RectF mWindowInsets = new RectF((RectF) null);
    /**
     * Notch groove. On heteromorphic screens the top or bottom holds the status bar height for
     * rotation 0 or 180. Otherwise it stays empty.
     */
    private final RectF mWindowGroove = new RectF((RectF) null);
    private Animator.AnimatorListener mExitListener = new ExitListener();
    private final int mBackgroundColor;
    private final EditAnim mAnimEdit;
    private final DeleteAnim mAnimDelete;
    /**
     * Page the launcher opens first. It is CLIP for a fresh show and after dismissal. It is taken
     * from the launcher when resuming in jump mode, so the editor returns to the same page.
     */
    private Solution.Type mFirstPage = Solution.Type.CLIP;
    private ImplDelete mDelete;
    private ImageDrawable mDrawable = null;
    private FragmentHost mHost = null;
    /**
     * True once the edit layout has been made visible. It is cleared at the start of each fresh
     * showUI.
     */
    private boolean mIsVisibility = false;
    /**
     * Set when setViewVisibility could not yet find the layout; onInitDialog retries it.
     */
    private boolean mIsPendingVisibility = false;
    /**
     * Set once the exit animation has started so that a second back press cannot start it again.
     * It is reset when the dialog is dismissed.
     */
    private boolean mIsBackPressed = false;
    private SettingsGuideHandler mGuideHandler = new SettingsGuideHandler();
    /**
     * Last rotation seen while the configuration orientation agreed with isLandscape. It is used
     * in place of the current rotation when the two disagree.
     */
    private int mLastRotation = 0;

    public UIEdit(final ScreenshotContext context, final String type) {
        super(context, type);
        mThemeContext = ShotUtils.wrapWithTheme(context.getContext());
        mBackgroundColor = ShotUtils.getColorDefault(mThemeContext,
                R.color.blur_foreground_color);
        mAnimEdit = new EditAnim(context);
        mAnimDelete = new DeleteAnim(context);
        mDelete = new ImplDelete(context);
    }

    /**
     * Stops any long shot, re-enables the shortcuts panel and syncs the system-bar buffers with
     * the current bar visibility. Jump mode restores the stashed state and resumes on the
     * launcher's page. Otherwise it starts on CLIP and moves to MAIN. In both cases the jump flag
     * is cleared, which is why onUIShow reads it first.
     */
    private void changeState(final ConcurrentBundle data) {
        final boolean jump = mContext.isToJump();

        AppLog.logVerbose(LogCategory.UI, TAG, "changeState : " + jump);

        mContext.stopLongshot();
        mContext.setShortcutsPanelState(true);

        CaptureTarget.STATUS_BAR.getBuffer().setVisible(mContext.isStatusBarVisible());
        CaptureTarget.NAVIGATION_BAR.getBuffer().setVisible(mContext.isNavigationBarVisible());
        // The unscaled navigation-bar buffer follows the same navigation-bar visibility as the
        // scaled one.
        CaptureTarget.NotSCALE_NAVIGATION_BAR.getBuffer()
                .setVisible(mContext.isNavigationBarVisible());
        if (jump) {
            mContext.restoreState();
            mContext.setEditShowing(false);
            mContext.setToJump(false);
            mFirstPage = mLauncher.getPage();
        } else {
            mFirstPage = Solution.Type.CLIP;
            mContext.setEditShowing(mContext.isEdit());
            mContext.setToJump(false);
            mContext.changeState(ScreenshotState.MAIN);
        }
    }

    private void dismissDebug() {
        if (FeatureFlag.DEBUG_GUI_LONG.isEnabled()) {
            mContext.sendEmptyMessage(ScreenshotMessage.DEBUG_COMPLETE.getCode());
        }
    }

    /**
     * Null data maps to DEFAULT; otherwise the value under "EditUpdate" is returned, or null when
     * that key is absent.
     */
    private ReportEvent getCmdUpdate(final ConcurrentBundle data) {
        if (data == null) {
            return ReportEvent.DEFAULT;
        }
        return (ReportEvent) data.get("EditUpdate");
    }

    /**
     * Empties the insets when the navigation bar is hidden or absent; otherwise writes the bar
     * height on the rotation's side. Example: the configuration reports portrait while
     * isLandscape() is true. Then sameState is false, so the saved mLastRotation (say 0) is used,
     * and the height goes to the bottom. mLastRotation is updated only when the two orientations
     * agree.
     */
    private void loadUiInsets() {
        final boolean statusBarHide = mContext.isNavigationBarHide();
        final boolean statusBarUnknow = mContext.isNavigationBarNone();
        final int orientation = mContext.getLastConfiguration().orientation;
        final boolean landscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        final boolean sameState = (isLandscape() == landscape);
        final int rotation0 = mContext.getScreenRotation();
        final int savedState = (sameState) ? rotation0 : mLastRotation;
        if ((statusBarHide) || (statusBarUnknow)) {
            mWindowInsets.setEmpty();
        } else {
            loadWindowInsets(mWindowInsets, savedState);
        }
        if (sameState) {
            mLastRotation = rotation0;
        }
    }

    /**
     * Writes the navigation-bar height on one side and leaves the other sides as they were.
     * Example: ROTATION_90 with a height of 126 sets right to 126. Without shared data, or with an
     * unknown rotation, nothing changes.
     */
    private void loadWindowInsets(final RectF insets, final int rotation) {
        final SharedData data = mContext.getSharedData();
        if (null != data) {
            final int size = data.getNavigationbarHeight();
            switch (rotation) {
                case Surface.ROTATION_0:
                    insets.bottom = size;
                    break;
                case Surface.ROTATION_90:
                    insets.right = size;
                    break;
                case Surface.ROTATION_180:
                    insets.top = size;
                    break;
                case Surface.ROTATION_270:
                    insets.left = size;
                    break;
                default:
            }
        }
    }

    private boolean isDebugTopWindow() {
        final boolean debugTopWindow = (FeatureFlag.DEBUG_GUI_SYS.isEnabled());
        return debugTopWindow;
    }

    /**
     * Builds a fresh editor session. The insets start from the context's window insets, the groove
     * is cleared, and then the navigation-bar side is applied. The host is created again only when
     * missing or destroyed. The launcher is registered with the context, bound and attached before
     * its first page and insets are set. Then the edit layout is shown, with this object as its
     * dialog callbacks.
     */
    private void showUI(final ConcurrentBundle data) {
        mIsVisibility = false;
        mWindowInsets.set(mContext.getWindowInsets());
        mWindowGroove.setEmpty();
        final SharedData shareddata = mContext.getSharedData();
        if (null != shareddata) {
            final boolean heteromorphism = shareddata.isHeteromorphism();
            // Only heteromorphic screens get a groove, and only at rotation 0 (top) or 180
            // (bottom); other rotations keep it empty.
            if (heteromorphism) {
                final int groove = shareddata.getStatusbarHeight();
                final int rotation = mContext.getScreenRotation();
                switch (rotation) {
                    case Surface.ROTATION_0:
                        mWindowGroove.top = groove;
                        break;
                    case Surface.ROTATION_180:
                        mWindowGroove.bottom = groove;
                        break;
                    default:
                        break;
                }
            }
        }

        loadUiInsets();

        AppLog.logVerbose(LogCategory.UI, TAG, "showUI : mWindowInsets=" + mWindowInsets
                + ", mWindowGroove=" + mWindowGroove);

        if (mHost == null || mHost.isDestroyed()) {
            mHost = new HostEditor(mThemeContext, AppThreads.MAIN.getHandler(), this,
                    mContext.getEventSession());
        }
        mContext.setEditLaucher(mLauncher);
        mLauncher.bind(mHost);
        mLauncher.attatch();
        mLauncher.initPage(mFirstPage);
        mLauncher.setScreenInsets(mWindowInsets, mWindowGroove);

        final int screenOrientation = mContext.getScreenOrientation();

        showActivity(this, R.layout.edit, 2,
                getDialogName(), DialogConstants.items, app.talnoren.ui.EventType.EDIT, data, 0, mBackgroundColor,
                R.style.ScreenshotDialogEnterAnim, false, true, true, screenOrientation,
                -2142765056, 0, false, false, this, this,
                this);
    }

    /**
     * Takes the "PreviewImage" drawable from the bundle and trims it by "TrimSize" when that is
     * above zero; a missing size reads as 0. Nothing changes for null data or in jump mode, so a
     * resumed session keeps its drawable.
     */
    private void updatePreviewImage(final ConcurrentBundle data) {
        if (data == null) {
            return;
        }
        if (mContext.isToJump()) {
            return;
        }
        final ImageDrawable drawable = (ImageDrawable) data.get("PreviewImage");
        if (drawable != null) {
            mDrawable = drawable;
            final int trim = ShotUtils.asInt(data.get("TrimSize"), 0);
            if (trim > 0) {
                mDrawable.trim(trim);
            }
            AppLog.logVerbose(LogCategory.UI, TAG, "updatePreviewImage : trimSize=" + trim);
            AppLog.logVerbose(LogCategory.UI, TAG, "updatePreviewImage : drawable=" + mDrawable);
        }
    }

    /**
     * Deletes the original screenshot file only when the delete-origin setting is on, shared data
     * exists and the file is present and not yet released.
     */
    @Override
    public void deleteOriginBitmap() {
        final SharedData sharedData = mContext.getSharedData();
        boolean isDeleteOpen = ScreenshotSettings.getInstance(mContext.getContext().getApplicationContext())
                .isDeleteOriginEnabled();
        AppLog.logVerbose(LogCategory.UI, TAG, "delete switch status:" + isDeleteOpen);
        if (sharedData != null && isDeleteOpen) {
            FileData fileData = sharedData.getScreenshotFile();
            AppLog.logVerbose(LogCategory.UI, TAG, "delete fileShot:" + fileData);
            if (null != fileData && !fileData.isReleased()) {
                mDelete.delete(fileData);
            }
        }
    }

    @Override
    public ClassLoader getClassLoader() {
        final ClassLoader loader = mContext.getContext().getClassLoader();
        return loader;
    }

    @Override
    public String getClassName() {
        return "UIEdit";
    }

    /**
     * Returns null until a preview drawable has been set by updatePreviewImage or saveBitmap.
     */
    @Override
    public List<Bitmap> getBitmaps() {
        AppLog.logVerbose(LogCategory.UI, TAG, "getBitmaps, drawable=" + mDrawable);
        return mDrawable != null ? mDrawable.getBitmaps() : null;
    }

    @Override
    public List<ShotBuffer> getSystemBars() {
        return mDrawable != null ? mDrawable.getSystemBars() : null;
    }

    @Override
    public int getTrimSize() {
        // Reports 0 trim when no drawable is set.
        final int trim = mDrawable != null ? mDrawable.getTrimSize() : 0;
        return trim;
    }

    @Override
    protected int getMessage() {
        return ScreenshotUiEvent.SCREENSHOT_EDIT_SHOW.ordinal();
    }

    @Override
    public int getNavBarHeight() {
        final int navHeight = mContext.getNavigationbarHeight(mContext.isNavigationBarVisible());
        return navHeight;
    }

    @Override
    public boolean isLandscape() {
        final boolean landscape = mContext.isLandscape();
        return landscape;
    }

    @Override
    public boolean onAdjustVolume(final int direction) {
        // Returns the flag's state; true tells the caller that the volume key was consumed.
        final boolean handled = FeatureFlag.NO_VOLUME_ON_OTHER.isEnabled();
        AppLog.logVerbose(LogCategory.UI, TAG,
                "onAdjustVolume " + direction + " : " + getClassName() + "=" + handled);
        return handled;
    }

    /**
     * First records BACKBUTTON or BACKKEY, depending on whether the on-screen back button was
     * tapped. The editor host then gets the first chance to consume the press. Otherwise, when
     * exit animations are enabled, the dialog exists and no exit is under way, the edit animation
     * starts and ends in ExitListener. Returning false leaves the press to the caller.
     */
    @Override
    public boolean onBackPressed() {
        AppLog.logVerbose(LogCategory.UI, TAG, "onBackPressed : " + getClassName());
        boolean isBackButton = false;
        BackButton backButton = (BackButton) onFindViewById(R.id.back_button);
        if (backButton != null) {
            isBackButton = backButton.isTapped();
        }
        AppLog.logVerbose(LogCategory.UI, TAG, "onBackPressed : isBackButton=" + isBackButton);
        final EventRecorder eventRecorder = mContext.getEventSession();
        if (eventRecorder != null) {
            EventParams params = new EventParams();
            params.put("UIState", "Edit");
            if (isBackButton) {
                eventRecorder.addEvent(EventType.BACKBUTTON, params);
            } else {
                eventRecorder.addEvent(EventType.BACKKEY, params);
            }
        }
        // The statistic above is recorded even when the host consumes the press.
        if (null != mHost && !mHost.isDestroyed() && mHost.executeBackPressed()) {
            return true;
        }
        final Dialog2 dialog = findDialog();
        if (FeatureFlag.EDIT_EXIT_ANIM.isEnabled() && null != dialog && !mIsBackPressed) {
            AppLog.logVerbose(LogCategory.UI, TAG, "onBackPressed : do animtion");
            mIsBackPressed = true;
            mAnimEdit.playEditAnim(dialog, mExitListener);
            return true;
        } else {
            AppLog.logVerbose(LogCategory.UI, TAG, "onBackPressed : no animtion");
            return false;
        }
    }

    /**
     * Each dialog lifecycle callback from here to onDialogStop is forwarded to the launcher's
     * matching perform method, so the editor fragments follow the dialog.
     */
    @Override
    public void onDialogCreate() {
        mLauncher.performCreate();
    }

    @Override
    public void onDialogDestroy() {
        mLauncher.performDestroy();
        // Clears the launcher reference that showUI registered with the context.
        mContext.setEditLaucher(null);
    }

    /**
     * Resets the first page to CLIP and clears the back-press guard. The navigation bar shown in
     * onUIShow is hidden, and the fingerprint icon hidden in onShow is shown again.
     */
    @Override
    public void onDialogDismiss() {
        AppLog.logVerbose(LogCategory.UI, TAG, "onDialogDismiss");
        mFirstPage = Solution.Type.CLIP;
        mIsBackPressed = false;
        // View work runs only on the main looper. It clears the screenshot background set by
        // setViewVisibility and cancels the edit animation.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            final Dialog2 screenshotDialog = findDialog();
            if (screenshotDialog != null) {
                final View decorView = screenshotDialog.getDecorView();
                decorView.setBackground(null);
            }
            mAnimEdit.cancelAnim();
        }
        mContext.hideNavigationBar();

        // dismiss debug
        dismissDebug();
        mContext.showFingerprintIcon();
    }

    @Override
    public void onDialogPause() {
        mLauncher.performPause();
    }

    @Override
    public void onDialogResume() {
        mLauncher.performResume();
    }

    @Override
    public void onDialogStart() {
        mLauncher.performStart();
    }

    @Override
    public void onDialogStop() {
        mLauncher.performStop();
    }

    @Override
    public View onFindViewById(final int id) {
        View view = null;
        // Returns null when no dialog exists.
        final ViewFinder finder = findDialog();
        if (finder != null) {
            view = finder.onFindViewById(id);
        }
        return view;
    }

    /**
     * The state is stashed before switching to NONE. changeState calls restoreState when the UI is
     * shown again in jump mode.
     */
    @Override
    protected void onHideDialog(final Dialog2 dialog) {
        super.onHideDialog(dialog);
        // dismiss debug
        dismissDebug();
        mContext.showFingerprintIcon();
        mContext.stashState();
        mContext.changeState(ScreenshotState.NONE);
        mGuideHandler.hideGuide(true);
    }

    /**
     * Applies the insets to the edit layout, rounded outward to whole pixels, so a bottom of 126.4
     * becomes 127. It also wires the settings button to the guide handler. The guide gets an extra
     * margin of the default navigation-bar height on the right at ROTATION_90, or on the left at
     * ROTATION_270.
     */
    @Override
    protected void onInitContentView(final View view) {
        super.onInitContentView(view);
        final EditLayout layout = (EditLayout) view.findViewById(R.id.layout);
        if (layout != null) {
            final Rect insets = new Rect();
            mWindowInsets.roundOut(insets);
            layout.setScreenInsets(insets);
            layout.setBackgroundColor(mBackgroundColor);
        }
        SettingsButton settingsButton = (SettingsButton) view.findViewById(R.id.setting_icon);
        if (settingsButton != null) {
            settingsButton.init(mContext, TAG, "EDIT");
        }
        GuideTipsBaseLayout guideTipsBaseLayout = (GuideTipsBaseLayout) view
                .findViewById(R.id.guide_base_layout);
        if (guideTipsBaseLayout != null && settingsButton != null) {
            mGuideHandler.setGuideTipsLayout(guideTipsBaseLayout).setSettingsButton(settingsButton);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) guideTipsBaseLayout
                    .getLayoutParams();
            int navbarHeight = DisplayUtils.getInstance().getNavBarHeightDefault();
            switch (DisplayUtils.getInstance().getScreenRotation()) {
                case Surface.ROTATION_0:
                    break;
                case Surface.ROTATION_90:
                    params.rightMargin = params.rightMargin + navbarHeight;
                    break;
                case Surface.ROTATION_180:
                    break;
                case Surface.ROTATION_270:
                    params.leftMargin = params.leftMargin + navbarHeight;
                    break;
            }
            guideTipsBaseLayout.setLayoutParams(params);
        }
    }

    @Override
    protected void onInitDecorView(final View decorView) {
        super.onInitDecorView(decorView);
        // The decor goes immersive when the keyguard is showing and not occluded.
        if (mContext.getCompatible().isKeyguardShowingAndNotOccluded()) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        if (isDebugTopWindow()) {
            decorView.setBackground(null);
        }
    }

    @Override
    protected void onInitDialog(final Dialog2 dialog) {
        super.onInitDialog(dialog);
        // Replays a visibility request that arrived before the dialog's views existed.
        if (mIsPendingVisibility) {
            setViewVisibility();
        }
        ConcurrentBundle data = dialog.getExtraData();
        // A fresh bundle is used when the dialog has no extras, so REPORT_INIT is still sent with
        // the dialog.
        if (data == null) {
            data = new ConcurrentBundle();
        }
        data.put("UpdateDialog", dialog);
        data.put("UpdateContent", ReportEvent.REPORT_INIT);
        mContext.updateContent(data);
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
    protected void onUIPrepare(final ConcurrentBundle data) {
        // "FromEdit" is set before super so the base preparation sees it. The bundle must not be
        // null. The shortcuts panel disabled here is re-enabled in changeState.
        data.put("FromEdit", Boolean.TRUE);
        super.onUIPrepare(data);
        mContext.setShortcutsPanelState(false);
    }

    @Override
    protected void onUIShow(final ConcurrentBundle data) {
        super.onUIShow(data);
        // Read before changeState, which clears the jump flag.
        final boolean jump = mContext.isToJump();
        mGuideHandler.bindContext(mContext);
        // Must run before changeState. While the jump flag is still set, it keeps the resumed
        // drawable from being replaced.
        updatePreviewImage(data);
        changeState(data);
        // Jump mode re-shows the existing dialog, recomputes the insets, passes them to the
        // launcher and asks the content to reset its click state. If no dialog is found, nothing
        // is shown.
        if (jump) {
            final Dialog2 screenshotDialog = findDialog();
            if (screenshotDialog != null) {
                screenshotDialog.show();
                loadUiInsets();
                mLauncher.setScreenInsets(mWindowInsets, mWindowGroove);
                final ConcurrentBundle updates = new ConcurrentBundle();
                updates.put("UpdateDialog", screenshotDialog);
                updates.put("UpdateContent", ReportEvent.REPORT_RESET_CLICK_STATE);
                mContext.updateContent(updates);
            }
        } else {
            mLauncher.updatePhoto();
            showUI(data);
        }
        mContext.showNavigationBar();
    }

    @Override
    protected void onUIUpdate(final ConcurrentBundle data) {
        super.onUIUpdate(data);
        updatePreviewImage(data);
        final ReportEvent reportEvent = getCmdUpdate(data);
        // DELETE_EXIT plays the delete animation, or calls the exit listener directly when
        // animations are off. Unless back was pressed, the dismissal then waits DELETE_EXIT_DELAY.
        if (reportEvent == ReportEvent.DELETE_EXIT) {
            if (FeatureFlag.EDIT_EXIT_ANIM.isEnabled()) {
                final Dialog2 dialog = findDialog();
                mAnimDelete.playDeleteAnim(dialog,mExitListener);
            } else {
                mExitListener.onAnimationEnd(null);
            }
        } else {
            // Every other update is forwarded to the content together with the dialog, including
            // DEFAULT or a null event.
            final ConcurrentBundle updates = (data != null) ? data : new ConcurrentBundle();
            updates.put("UpdateDialog", findDialog());
            updates.put("UpdateContent", reportEvent);
            mContext.updateContent(updates);
        }
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        // Hides the fingerprint icon while the editor shows; onHideDialog and onDialogDismiss show
        // it again.
        mContext.hideFingerprintIcon();
    }

    /**
     * Ignores null or empty lists. Otherwise it enters EDIT, marks the photo saved and wraps the
     * list as the new preview drawable. It sends MODIFY_COMPLETE with that drawable under
     * "PreviewImage".
     */
    @Override
    public void saveBitmap(final List<Bitmap> list) {
        if (list == null) {
            return;
        }
        if (list.isEmpty()) {
            return;
        }
        AppLog.logVerbose(LogCategory.UI, TAG, "saveBitmap");
        mContext.changeState(ScreenshotState.EDIT);
        mContext.setPhotoSaved();
        mDrawable = new ImageDrawable(list,null,"SaveBitmap");
        final ConcurrentBundle data = new ConcurrentBundle();
        data.put("PreviewImage", mDrawable);
        mContext.sendMessage(ScreenshotMessage.MODIFY_COMPLETE.getCode(), data);
        AppLog.logVerbose(LogCategory.UI, TAG, "saveBitmap : drawable=" + mDrawable);
    }

    @Override
    protected String getDialogName() {
        return "Edit";
    }

    /**
     * Returns at once once the layout is visible. The pending flag stays set until the layout view
     * is found, so onInitDialog can retry. The decor background becomes the cached screenshot
     * bitmap when one exists. The capture UI is dismissed unless floating capture is on, and then
     * the settings guide is requested.
     */
    @Override
    public void setViewVisibility() {
        if (mIsVisibility) {
            return;
        }
        mIsPendingVisibility = true;
        final View view = onFindViewById(R.id.layout);
        final Dialog2 screenshotDialog = findDialog();
        if (screenshotDialog != null) {
            final View decorView = screenshotDialog.getDecorView();
            final Bitmap bitmap = ScreenshotCache.getInstance().getBitmap();
            if (bitmap != null) {
                decorView.setBackground(new SafeBitmapDrawable(bitmap));
            }
        }
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            AnimController.getInstance().setTargetStarted(true);
            if (!FeatureFlag.FLOAT_CAPTURE.isEnabled() && ScreenshotUIs.CAPTURE.isShowing()) {
                ScreenshotUIs.CAPTURE.dismiss();
            }
            mIsVisibility = true;
            mIsPendingVisibility = false;
            mGuideHandler.requestShow(mContext);
        }
    }

    @Override
    public void stopEdit() {
        // Stops the screenshot session through the context with arguments 0 and true.
        mContext.stop(0, true);
    }
}
