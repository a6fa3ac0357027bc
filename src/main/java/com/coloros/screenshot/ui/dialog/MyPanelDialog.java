/*
 * Bottom sheet dialog whose show, hide, cancel, dismiss, preparation and volume-key handling go
 * through a DialogDelegate. Panel settings are read only when the params object is a PanelDialog.
 * The constructor stores the height, peek, animation and listener settings in fields. onCreate
 * applies the maximum height to the superclass by reflection and hooks the sheet behavior so state
 * changes reach the panel listener, and setContentView pushes that height into the drag layout.
 * cancel and dismiss go to the delegate, while the superclass cancel and dismiss run only from
 * onCancel and onDismiss.
 */
package com.coloros.screenshot.ui.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvofen.support.dialog.panel.ColorBottomSheetBehavior;
import com.calvofen.support.dialog.panel.ColorBottomSheetDialog;
import com.calvofen.support.widget.ColorDraggableVerticalLinearLayout;
import com.calvofen.support.widget.ColorMaxHeightDraggableVerticalLinearLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lanmenix.talnoren.R;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.Logger2;
import app.log.ShotUtils;

import java.lang.reflect.Field;

/**
 * Bottom sheet dialog that reports panel sheet state changes.
 */
public class MyPanelDialog extends ColorBottomSheetDialog
        implements Dialog2, DialogDelegate.DialogCallbacks, DialogInterface.OnShowListener {
    /**
     * Used as the peek height when the params give 0 or less.
     */
    private static final int DEFAULT_PEEK_HEIGHT = 400;
    /**
     * Delay in milliseconds between onShow and the start of the drag-guide animation.
     */
    private static final int DRAG_ANIM_DELAY = 300;
    private final DialogDelegate mDelegate;
    private PanelDialog.SheetStateListener mPanelDialogSheetCallback = null;
    /**
     * Set by startHide, cleared by startShow, onCancel and onDismiss, and reported by isHiding.
     */
    private boolean mIsHiding = false;

    private boolean mEnableDragAnim = false;
    /**
     * Defaults to true, so a dialog built from plain DialogParams opens collapsed.
     */
    private boolean mFistShowCollapsed = true;

    /**
     * 0 means no override, so onCreate skips setMaxHeight. setContentView still writes this value,
     * 0 included, into the drag layout.
     */
    private int mMaxHeight = 0;
    private int mPeekHeight = 0;

    /**
     * Built during field initialization from getClassName, which returns a constant string.
     */
    private final String TAG = "[TalnoRen]" + AppLog.padTag(getClassName());

    /**
     * A null state means the current state is read from the behavior, falling back to
     * STATE_COLLAPSED when there is none. onShow passes null and the sheet callback passes the new
     * state. The method does nothing when no listener is set.
     */
    private void notifySheetStateChanged(Integer state) {
        PanelDialog.SheetStateListener panelSheetCallback = mPanelDialogSheetCallback;
        if (panelSheetCallback == null) {
            return;
        }

        if (state == null) {
            BottomSheetBehavior<FrameLayout> behavior = getBehavior();
            state = (behavior != null) ? behavior.getState() : BottomSheetBehavior.STATE_COLLAPSED;
        }

        Logger2.debug(TAG, "notifySheetStateChanged : state=" + state);
        panelSheetCallback.onPanelSheetStateChanged(state);
    }

    /**
     * Sets the superclass's own mMaxHeight and mDialogMaxHeight fields by reflection; this class's
     * mMaxHeight is a separate field. A missing field or denied access is logged. If the first
     * field fails, the second is not attempted.
     */
    private void setMaxHeight(int i) {
        try {
            final Field field;
            Class<?> cls = this.getClass().getSuperclass();
            if (cls != null) {
                field = cls.getDeclaredField("mMaxHeight");
                field.setAccessible(true);
                field.set(this, i);
                final Field mDialogMaxHeight = cls.getDeclaredField("mDialogMaxHeight");
                mDialogMaxHeight.setAccessible(true);
                mDialogMaxHeight.set(this, i);
            } else {
                Logger2.error(TAG, "setMaxHeight ERROR: fail to get supper class for" + getClass());
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger2.error(TAG, "setMaxHeight ERROR: " + e);
        }
    }

    /**
     * Each missing link is logged and ends the method: the drag layout, its drag view, or the
     * view's drawable. Only an AnimatedVectorDrawable is started.
     */
    private void triggerDragGuideAnim() {
        ColorDraggableVerticalLinearLayout dragableLinearLayout = getDragableLinearLayout();
        if (dragableLinearLayout == null) {
            Logger2.error(TAG, "triggerDragGuideAnim ERROR: dragableLinearLayout is null");
            return;
        }

        ImageView dragView = dragableLinearLayout.getDragView();
        if (dragView == null) {
            Logger2.error(TAG, "triggerDragGuideAnim ERROR: no dragView in dragableLinearLayout");
            return;
        }

        Drawable drawable = dragView.getDrawable();
        if (drawable == null) {
            Logger2.error(TAG, "triggerDragGuideAnim ERROR: no drawable in dragView");
            return;
        }

        if (drawable instanceof AnimatedVectorDrawable) {
            Logger2.debug(TAG, "triggerDragGuideAnim : start");
            ((AnimatedVectorDrawable) drawable).start();
        } else {
            Logger2.error(
                    TAG,
                    "triggerDragGuideAnim ERROR: drag drawable is not AnimatedVectorDrawable : "
                            + drawable.getClass());
        }
    }

    /**
     * Writes the private mMaxHeight field declared on the drag layout's runtime class. Reflection
     * errors are logged and otherwise ignored.
     */
    private void updateMaxHeightForContentParent(int updatedHeight) {
        ColorMaxHeightDraggableVerticalLinearLayout dragableLinearLayout = getDragableLinearLayout();
        if (dragableLinearLayout == null) {
            Logger2.error(TAG, "updateMaxHeightForContentParent ERROR: dragableLinearLayout is null");
            return;
        }

        try {
            Field field = dragableLinearLayout.getClass().getDeclaredField("mMaxHeight");
            field.setAccessible(true);
            field.set(dragableLinearLayout, updatedHeight);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger2.error(TAG, "updateMaxHeightForContentParent ERROR: " + e);
        }
    }

    public final void doCancel() {
    }

    public final void doDismiss() {
    }

    /**
     * Plain DialogParams keep the defaults: no max height, peek 400, no drag animation, first show
     * collapsed. A PanelDialog's getters fill fields under other names. getSheetState fills
     * mMaxHeight, isExpanded fills mEnableDragAnim, and isDragEnabled fills mFistShowCollapsed.
     */
    public MyPanelDialog(DialogManager dialogManager, DialogParams dialogParams) {
        super(
                ShotUtils.wrapThemeContext(dialogManager.getContext(), R.style.DialogTheme),
                R.style.DefaultBottomSheetDialog);

        mDelegate = new DialogDelegate(dialogManager, dialogParams.getHost(), this, this);
        if (dialogParams instanceof PanelDialog) {
            PanelDialog panelDialog = (PanelDialog) dialogParams;
            mMaxHeight = panelDialog.getSheetState();
            mPeekHeight = panelDialog.getCollapsedHeight();
            mEnableDragAnim = panelDialog.isExpanded();
            mFistShowCollapsed = panelDialog.isDragEnabled();
            mPanelDialogSheetCallback = panelDialog.getSheetListener();
        }

        // Registers this object as the show listener, so onShow below runs when the window
        // appears.
        setOnShowListener(this);
        setIsShowInMaxHeight(false);
        setFirstShowCollapsed(mFistShowCollapsed);
        // Example: a collapsed height of 0 gives a peek of 400, and 250 gives 250.
        setPeekHeight(mPeekHeight > 0 ? mPeekHeight : DEFAULT_PEEK_HEIGHT);
    }

    @Override
    public void onCancel() {
        // this.cancel() is routed to the delegate, so the real superclass cancel happens only
        // here.
        super.cancel();
        mIsHiding = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate.onCreate();

        BottomSheetBehavior<FrameLayout> behavior = getBehavior();
        // Only a ColorBottomSheetBehavior gets skip-collapsed and the state callback. With any
        // other behavior, later state changes are not forwarded, though onShow still reports one
        // state.
        if (behavior instanceof ColorBottomSheetBehavior) {
            ColorBottomSheetBehavior<FrameLayout> colorBottomSheetBehavior = (ColorBottomSheetBehavior<FrameLayout>) behavior;
            colorBottomSheetBehavior.setPanelSkipCollapsed(true);
            colorBottomSheetBehavior.addBottomSheetCallback(
                    new ColorBottomSheetBehavior.ColorBottomSheetCallback() {
                        @Override
                        public void onStateChanged(View view, int state) {
                            notifySheetStateChanged(state);
                        }

                        @Override
                        public void onSlide(View view, float slideOffset) {
                        }
                    });
        }

        // A height of 0 or less leaves the superclass's own limit unchanged.
        int height = mMaxHeight;
        if (height > 0) {
            setMaxHeight(height);
        }

        Logger2.debug(TAG, "dialogMaxHeight=" + getDialogMaxHeight());
    }

    @Override
    public void onDismiss() {
        super.dismiss();
        mIsHiding = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up and down both go to the delegate's key-down handler, and every other key takes
        // the normal dialog path.
        return (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                ? mDelegate.onKeyVolumeDown(keyCode, event)
                : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                ? mDelegate.onKeyVolumeUp(keyCode, event)
                : super.onKeyUp(keyCode, event);
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // null makes notifySheetStateChanged read the behavior's current state instead of a passed
        // value.
        notifySheetStateChanged(null);

        View contentView = getContentView();
        // The animation is scheduled only when the sheet first shows collapsed, the drag animation
        // is enabled and a content view exists.
        if (mFistShowCollapsed && mEnableDragAnim && contentView != null) {
            Logger2.debug(TAG, "triggerDragGuideAnim : delay to start");
            contentView.postDelayed(() -> triggerDragGuideAnim(), DRAG_ANIM_DELAY);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDelegate.onStop();
    }

    @Override
    public void setContentView(int layoutResId) {
        // Inflates with a null root, so the view has no parent during inflation. The drag-layout
        // height is written after super.setContentView has placed the view.
        super.setContentView(LayoutInflater.from(getContext()).inflate(layoutResId, null));
        updateMaxHeightForContentParent(mMaxHeight);
    }

    public void setWindowAnimations(int animations) {
        // Edits the live attributes object directly, without calling setAttributes.
        getAttributes().windowAnimations = animations;
    }

    @Override
    public void startHide() {
        mDelegate.startHide();
        // The delegate runs first, and only then is the hiding flag set.
        mIsHiding = true;
    }

    @Override
    public void startShow(DialogParams dialogParams) {
        mDelegate.startShow(dialogParams);
        mIsHiding = false;
    }

    @Override
    public WindowManager.LayoutParams getAttributes() {
        return getWindow().getAttributes();
    }

    public ClassLoader getClassLoader() {
        return getContext().getClassLoader();
    }

    @Override
    public String getClassName() {
        return "MyPanelDialog";
    }

    public int getContentLayout() {
        // Returns the view id of the superclass's content view, not a layout resource.
        return super.getContentView().getId();
    }

    @Override
    public void setCancelOnOutside(boolean cancelOnOutside) {
    }

    @Override
    public View getDecorView() {
        return getWindow().getDecorView();
    }

    public DialogManager getDialogManager() {
        return mDelegate.getManager();
    }

    @Override
    public ConcurrentBundle getExtraData() {
        return mDelegate.getExtraData();
    }

    @Override
    public void setExtraData(ConcurrentBundle extraData) {
        mDelegate.setExtraData(extraData);
    }

    @Override
    public String getName() {
        return mDelegate.getName();
    }

    @Override
    public void cancel() {
        // Handed to the delegate. The superclass cancel runs only from onCancel, and dismiss below
        // works the same way with onDismiss.
        mDelegate.cancel();
    }

    @Override
    public void dismiss() {
        mDelegate.dismiss();
    }

    @Override
    public boolean isHiding() {
        return mIsHiding;
    }

    @Override
    public View onFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onPrepare(DialogParams dialogParams, WindowManager.LayoutParams layoutParams, int orientation) {
        // The delegate fills the layout params first, then the PanelDialog settings override
        // systemUiVisibility and FLAG_SECURE. Any visibility other than VISIBLE adds a hide flag.
        // Example: status bar GONE and navigation bar VISIBLE give the panel's own bits plus
        // SYSTEM_UI_FLAG_FULLSCREEN.
        mDelegate.onPrepare(dialogParams, layoutParams, orientation);
        if (dialogParams instanceof PanelDialog) {
            PanelDialog panel = (PanelDialog) dialogParams;
            layoutParams.systemUiVisibility = panel.getSystemUiVisibility()
                    | (panel.getStatusBarVisibility() == View.VISIBLE ? 0 : View.SYSTEM_UI_FLAG_FULLSCREEN)
                    | (panel.getNavigationBarVisibility() == View.VISIBLE ? 0 : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // FLAG_SECURE is set or cleared explicitly, so whatever the delegate left there is
            // overridden either way.
            if (panel.isSecure()) {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
            } else {
                layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_SECURE;
            }
        }
    }

    @Override
    public void setName(String name) {
        mDelegate.setName(name);
    }

    @Override
    public void setAttributes(WindowManager.LayoutParams layoutParams) {
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Ignored ...
    }
}
