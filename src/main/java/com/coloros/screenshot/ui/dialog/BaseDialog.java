/*
 * Shows a dialog by adding its DecorView through MyWinManager instead of through an Activity
 * window. show runs the one-time onCreate, fires the lifecycle callbacks and onStart, takes the
 * content view from a DecorViewDialog window and adds it under getName(). dismiss removes the view
 * on the thread of the handler created in the constructor, then runs onStop, the lifecycle stop
 * and destroy callbacks and the dismiss listener. Cancel, dismiss and show listeners are kept as
 * template Messages aimed at a handler that holds the dialog weakly. hide only sets the decor to
 * GONE and leaves it attached.
 */
package com.coloros.screenshot.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.log.AppLog;
import app.log.NameProvider;

import com.coloros.screenshot.common.ui.MyWinManager;
import com.coloros.screenshot.ui.widget.DecorView;

import java.lang.ref.WeakReference;

public abstract class BaseDialog implements NameProvider, DialogInterface, KeyEvent.Callback,
        BaseDialogWindow.WindowCallback {
    /**
     * The what codes ListenersHandler switches on; they only need to be distinct from each other.
     */
    private static final int DISMISS = 0x43;
    private static final int CANCEL = 0x44;
    private static final int SHOW = 0x45;
    /**
     * Evaluated during BaseDialog's construction, so a subclass's getClassName must not read
     * subclass fields, which are not yet set.
     */
    protected final String TAG = "[TalnoRen]" + AppLog.padTag(getClassName());
    private final Context mContext;
    /**
     * Bound to the looper of the constructing thread, which must therefore have one; dismiss
     * compares against this looper.
     */
    private final Handler mHandler;
    private final BaseDialogWindow mWindow;
    private final Runnable mDismissAction = new Runnable() {
        @Override
        public void run() {
            dismissDialog();
        }
    };
    private final Handler mListenersHandler;
    private WindowManager mWindowManager = null;
    /**
     * Each template is copied with Message.obtain before sending, so the same template can fire on
     * every show, cancel or dismiss.
     */
    private Message mDismissMessage = null;
    private Message mCancelMessage = null;
    private Message mShowMessage = null;
    /**
     * Non-null after takeCancelAndDismissListeners; while set, the cancel and dismiss setters
     * throw.
     */
    private String mCancelAndDismissTaken = null;
    /**
     * Assigned in show and cleared in dismissDialog; key dispatch and layout updates need it.
     */
    private DecorView mDecor = null;
    private Dialog2.DialogLifecycle mLifeCycleListener = null;
    private boolean mCancelOnOutside = false;
    private boolean mCancelable = true;
    private boolean mCreated = false;
    private boolean mShowing = false;
    private boolean mHiding = false;
    /**
     * Makes the cancel listener fire at most once between two show calls.
     */
    private boolean mCanceled = false;
    private int mBackgroundColor = 0;

    public BaseDialog(Context context, int themeResId) {
        mHandler = new Handler();
        // A theme of 0 falls back to the dialogTheme attribute of the context's theme. A
        // ContextThemeWrapper is made only when the chosen theme differs from the context's own.
        if (themeResId == 0) {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.dialogTheme, outValue, true);
            themeResId = outValue.resourceId;
        }
        if (themeResId != context.getThemeResId()) {
            mContext = new ContextThemeWrapper(context, themeResId);
        } else {
            mContext = context;
        }
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // makeNewWindow reads mContext, so it must run after mContext is assigned.
        mWindow = makeNewWindow();
        mListenersHandler = new ListenersHandler(this);
    }

    private void dismissDialog() {
        // Guards against a second dismiss and against a dismiss before show.
        if (mDecor == null || !mShowing) {
            return;
        }
        if (mLifeCycleListener != null) {
            mLifeCycleListener.onDialogPause();
        }
        try {
            MyWinManager.getInstance().removeView(getName(), mDecor);
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.WINDOW, TAG,
                    "dismissDialog ERROR : " + Log.getStackTraceString(e));
        } finally {
            // The finally block resets state and notifies even when removeView throws, so onStop
            // and the dismiss listener still run.
            mDecor = null;
            onStop();
            if (mLifeCycleListener != null) {
                mLifeCycleListener.onDialogStop();
                mLifeCycleListener.onDialogDestroy();
            }
            mShowing = false;
            mHiding = false;
            sendDismissMessage();
        }
    }

    private void dispatchOnCreate(Bundle bundle) {
        // onCreate runs once per instance, across any number of show and dismiss cycles. The flag
        // is set after onCreate returns, so if onCreate throws it runs again on the next show.
        if (!mCreated) {
            if (mLifeCycleListener != null) {
                mLifeCycleListener.onDialogCreate();
            }
            onCreate(bundle);
            mCreated = true;
        }
    }

    private BaseDialogWindow makeNewWindow() {
        BaseDialogWindow window = new DecorViewDialog(mContext);
        window.setWindowCallback(this);
        return window;
    }

    private void sendDismissMessage() {
        if (mDismissMessage != null) {
            Message.obtain(mDismissMessage).sendToTarget();
        }
    }

    private void sendShowMessage() {
        // When a show listener exists, ListenersHandler calls onDialogResume before onShow.
        // Otherwise it is called here, so resume happens once either way.
        if (mShowMessage != null) {
            Message.obtain(mShowMessage).sendToTarget();
        } else {
            if (mLifeCycleListener != null) {
                mLifeCycleListener.onDialogResume();
            }
        }
    }

    @Override
    public void cancel() {
        // mCanceled is reset in show, so the cancel message goes out at most once per showing;
        // dismiss runs every time.
        if (!mCanceled && (mCancelMessage != null)) {
            mCanceled = true;
            Message m = Message.obtain(mCancelMessage);
            m.sendToTarget();
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        // Removal must happen on the handler's looper; calls from any other thread are posted
        // there.
        if (Looper.myLooper() == mHandler.getLooper()) {
            dismissDialog();
        } else {
            mHandler.post(mDismissAction);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back-key tracking needs the decor's dispatcher state. With no decor the up event is
        // never marked as tracking, so onKeyUp will not call onBackPressed.
        return event.dispatch(this, mDecor != null ? mDecor
                .getKeyDispatcherState() : null, (BaseDialog) this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_OUTSIDE arrives only when the window asks for outside touches. The dialog is then
        // dismissed, not cancelled, so the cancel listener does not fire.
        if (mCancelOnOutside && (ev.getAction() == MotionEvent.ACTION_OUTSIDE)) {
            dismiss();
            return true;
        }
        return false;
    }

    public View findViewById(int id) {
        return mWindow.findViewById2(id);
    }

    @Override
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    @Override
    public abstract String getClassName();

    public int getContentLayout() {
        return mWindow.getLayoutRes();
    }

    public final Context getContext() {
        return mContext;
    }

    protected String getName() {
        return getClassName();
    }

    public BaseDialogWindow getWindow() {
        return mWindow;
    }

    /**
     * The pause callback fires even when no decor exists. mShowing stays true, so a later show
     * only makes the decor visible again and resumes.
     */
    public void hide() {
        if (mLifeCycleListener != null) {
            mLifeCycleListener.onDialogPause();
        }
        if (mDecor != null) {
            mDecor.setVisibility(View.GONE);
            mHiding = true;
            AppLog.logInfo(AppLog.LogCategory.WINDOW, TAG, "hide");
        }
    }

    public boolean isHiding() {
        return mHiding;
    }

    public boolean isShowing() {
        return mShowing;
    }

    protected void onCreate(Bundle savedInstanceState) {
    }

    public void onBackPressed() {
        // Goes through the virtual cancel(), so a subclass override of cancel receives the back
        // press.
        if (mCancelable) {
            cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Claiming the down event and starting tracking makes the matching up event count as a
        // back press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.startTracking();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only a tracked up event that was not cancelled completes the back gesture.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            onBackPressed();
            return true;
        }
        return false;
    }


    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        // Only an attached decor is updated; show uses the window's current params when it adds
        // the view.
        if (mDecor != null) {
            mWindowManager.updateViewLayout(mDecor, params);
        }
    }

    protected void onStart() {

    }

    protected void onStop() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus changes are only logged.
        Log.e(BaseDialog.class.getSimpleName(), "onWindowFocusChanged " + hasFocus);
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setCancelOnOutside(boolean cancel) {
        mCancelOnOutside = cancel;
    }

    public void setCancelable(boolean flag) {
        mCancelable = flag;
    }

    public void setContentView(int layoutResID) {
        mWindow.setContentView(layoutResID);
    }

    public void setLifeCycleListner(Dialog2.DialogLifecycle lifeCycle) {
        mLifeCycleListener = lifeCycle;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        if (mCancelAndDismissTaken != null) {
            throw new IllegalStateException(
                    "OnCancelListener is already taken by " + mCancelAndDismissTaken
                            + " and can not be replaced.");
        }
        // A null listener clears the template.
        if (listener != null) {
            mCancelMessage = mListenersHandler.obtainMessage(CANCEL, listener);
        } else {
            mCancelMessage = null;
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        if (mCancelAndDismissTaken != null) {
            throw new IllegalStateException(
                    "OnDismissListener is already taken by " + mCancelAndDismissTaken
                            + " and can not be replaced.");
        }
        if (listener != null) {
            mDismissMessage = mListenersHandler.obtainMessage(DISMISS, listener);
        } else {
            mDismissMessage = null;
        }
    }

    /**
     * Unlike the cancel and dismiss setters, this one is not blocked by
     * takeCancelAndDismissListeners.
     */
    public void setOnShowListener(OnShowListener listener) {
        if (listener != null) {
            mShowMessage = mListenersHandler.obtainMessage(SHOW, listener);
        } else {
            mShowMessage = null;
        }
    }
    public void show() {
        // A hidden dialog that is still attached is made visible and resumed without being added
        // again.
        if (mShowing) {
            if (mDecor != null) {
                mDecor.setVisibility(View.VISIBLE);
            }
            mHiding = false;
            if (mLifeCycleListener != null) {
                mLifeCycleListener.onDialogResume();
            }
            return;
        }
        // Order before the add: reset the cancel flag, run onCreate once, then onDialogStart, then
        // onStart.
        mCanceled = false;
        if (!mCreated) {
            dispatchOnCreate(null);
        }

        if (mLifeCycleListener != null) {
            mLifeCycleListener.onDialogStart();
        }

        onStart();
        mDecor = (DecorView) mWindow.getContentView();
        try {
            WindowManager.LayoutParams l = mWindow.getWindowParams();
            mDecor.setTitle(l.getTitle().toString());
            MyWinManager.getInstance().addView(getName(), mDecor, l);
            mShowing = true;
            mHiding = false;
            sendShowMessage();
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.WINDOW, TAG,
                    "show ERROR : " + Log.getStackTraceString(e));
        }
    }

    public boolean takeCancelAndDismissListeners(String msg, OnCancelListener cancel,
            OnDismissListener dismiss) {
        // An existing claim is dropped and replaced. With no claim, any listener already set makes
        // this return false; for example, after setOnDismissListener(x) it returns false and x
        // stays. The claim must be cleared before the setters run, because they throw while it is
        // set.
        if (mCancelAndDismissTaken != null) {
            mCancelAndDismissTaken = null;
        } else if ((mCancelMessage != null) || (mDismissMessage != null)) {
            return false;
        }

        setOnCancelListener(cancel);
        setOnDismissListener(dismiss);
        mCancelAndDismissTaken = msg;

        return true;
    }

    /**
     * Static and weakly referencing the dialog, so pending messages do not keep it alive;
     * listeners get null once it is collected.
     */
    private static final class ListenersHandler extends Handler {

        private final WeakReference<DialogInterface> mDialog;

        public ListenersHandler(BaseDialog dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case DISMISS:
                    ((OnDismissListener) msg.obj).onDismiss(mDialog.get());
                    break;

                case CANCEL:
                    ((OnCancelListener) msg.obj).onCancel(mDialog.get());
                    break;

                // Resumes the lifecycle before onShow, standing in for the resume that
                // sendShowMessage skips when a show listener exists.
                case SHOW:
                    BaseDialog dialog = (BaseDialog) mDialog.get();
                    if (dialog != null && dialog.mLifeCycleListener != null) {
                        dialog.mLifeCycleListener.onDialogResume();
                    }
                    ((OnShowListener) msg.obj).onShow(dialog);
                    break;
            }
        }
    }
}
