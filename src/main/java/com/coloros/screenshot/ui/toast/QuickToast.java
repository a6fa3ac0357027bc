/*
 * Shows a line of text in its own non-focusable, non-touchable window, handing each show, hide and
 * dismiss step to a ToastCallback that decides when and where ShowAction and HideAction run. show
 * packs the message and length into a bundle and posts ShowAction. ShowAction inflates the view,
 * adds it through WindowHelper and posts HideAction with the same bundle. HideAction removes the
 * view, fires the one-shot WorkCallback and clears mText and mQuiting. Until setCallback is
 * called, show and cancel post nothing.
 */
package com.coloros.screenshot.ui.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmenix.talnoren.R;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ResultCallback;
import app.log.ShotUtils;

import app.talnoren.ui.EventType;

import app.shot.exception.InitException;

import app.window2.WindowHelper;

/**
 * QuickToast
 */
public class QuickToast extends RelativeLayout {
    /**
     * Long delay
     */
    public static final int LENGTH_LONG = 3500;
    /**
     * Short delay
     */
    public static final int LENGTH_SHORT = 2000;

    private static final String TOAST_WINDOW_NAME = "com.coloros.screenshot/LongshotCapture";
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("QuickToast");
    private final Context mContext;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mAttributes = new WindowManager.LayoutParams();
    /**
     * Each action is one instance reused for every request, so postHide and postDismiss both
     * receive the same mToastHide object.
     */
    private final ResultCallback mToastShow = new ShowAction();
    private final ResultCallback mToastHide = new HideAction();
    /**
     * mY is the base offset: adjustY adds to it without storing the result, so from mY = 100 two
     * calls of adjustY(10) each give y = 110, not 120.
     */
    private int mX = 0;
    private int mY = 0;
    /**
     * Set by recycle and cleared only by HideAction; while it is true, show returns at once. It is
     * volatile because recycle polls it while HideAction may write it from another thread.
     */
    private volatile boolean mQuiting = false;
    /**
     * Text of the toast on screen. ShowAction sets it and HideAction clears it; show compares new
     * text against it.
     */
    private CharSequence mText = null;
    private View mView = null;
    private ToastCallback mCallback = null;
    private WorkCallback mWorkCallback = null;

    public QuickToast(Context context, WindowManager windowManager) {
        super(context);
        AppLog.logVerbose(AppLog.LogCategory.TOAST, TAG, "new");
        mContext = context;
        mWindowManager = windowManager;

        mAttributes.privateFlags |= 0x10;
        // initResources must run before initWindow, because initWindow copies mY into
        // mAttributes.y; in the other order the window y would stay 0.
        initResources();
        initWindow();
    }

    private void initAnimations() {
        // The style is looked up by name in the framework package at runtime; getIdentifier
        // returns 0 when no such resource exists.
        setWindowAnimations(mContext.getResources().getIdentifier("Animation.Toast",
                "style", "android"));
    }

    private void initWindow() {
        mAttributes.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        mAttributes.format = PixelFormat.TRANSLUCENT;
        mAttributes.type = EventType.TOAST.getCode();

        mAttributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mAttributes.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mAttributes.setTitle(TOAST_WINDOW_NAME);

        // These int overloads only write mAttributes; they do not move this RelativeLayout, whose
        // float setX and setY are separate methods.
        setX(mX);
        setY(mY);

        initAnimations();
    }

    /**
     * adjust Y position
     * @param deltaY move deltaY
     */
    public void adjustY(int deltaY) {
        AppLog.logVerbose(AppLog.LogCategory.TOAST, TAG, "adjustY=" + deltaY);
        // The new y reaches the screen only when ShowAction next adds a view with mAttributes;
        // nothing here moves a view that is already shown.
        setY(mY + deltaY);
    }

    /**
     * cancel
     */
    public void cancel() {
        // Dismissal goes through postDismiss with an empty bundle, so HideAction gets no length.
        if (mCallback != null) {
            ConcurrentBundle bundle = new ConcurrentBundle();
            mCallback.postDismiss(mToastHide, bundle);
        }
    }

    /**
     * init Y positon
     * @param y value
     */
    public void initY(int y) {
        // Only the base value changes here; mAttributes.y is left alone until the next setY or
        // adjustY.
        mY = y;
        AppLog.logVerbose(AppLog.LogCategory.TOAST, TAG, "initY=" + y);
    }

    /**
     * recycle
     */
    public void recycle() {
        AppLog.logVerbose(AppLog.LogCategory.TOAST, TAG, "recycle begin");
        mQuiting = true;
        cancel();
        // Busy-waits until HideAction runs and clears mQuiting. If no callback is set, cancel
        // posts nothing and there is no wait; calling it on the thread that runs HideAction
        // still blocks for good.
        while (mQuiting && mCallback != null) {
            ShotUtils.sleepQuietly(1L, false);
        }
        AppLog.logVerbose(AppLog.LogCategory.TOAST, TAG, "recycle finish");
    }

    /**
     * set window animation
     * @param windowAnimations animation style
     */
    public void setWindowAnimations(int windowAnimations) {
        mAttributes.windowAnimations = windowAnimations;
        AppLog.logVerbose(AppLog.LogCategory.TOAST, TAG, "setWindowAnimations=" + windowAnimations);
    }

    /**
     * setX
     * @param x x value
     */
    public void setX(int x) {
        mAttributes.x = x;
        AppLog.logVerbose(AppLog.LogCategory.TOAST, TAG, "setX=" + x);

    }

    /**
     * setY
     * @param y y value
     */
    public void setY(int y) {
        mAttributes.y = y;
        AppLog.logVerbose(AppLog.LogCategory.TOAST, TAG, "setY=" + y);
    }

    /**
     * show quick toast
     * @param resId string id
     * @param lengthEnum The length the view should be displayed
     */
    public void show(int resId, int lengthEnum) {
        show(mContext.getString(resId), lengthEnum);
    }

    /**
     * show quick toast
     * @param text the text to be displayed
     * @param lengthEnum The length the view should be displayed
     */
    public void show(CharSequence text, int lengthEnum) {
        if (mQuiting) {
            return;
        }

        if (TextUtils.isEmpty(text)) {
            AppLog.logVerbose(AppLog.LogCategory.TOAST, TAG, "show : text is empty");
            return;
        }

        // When the same text is already shown, the view is not rebuilt: only a new hide is posted,
        // carrying the new length so the current toast's timing is rescheduled.
        if (text.equals(mText)) {
            AppLog.logVerbose(AppLog.LogCategory.TOAST, TAG, "show : text is same");
            if (mCallback != null) {
                ConcurrentBundle bundle = new ConcurrentBundle();
                bundle.put("ToastLength", lengthEnum);
                mCallback.postHide(mToastHide, bundle);
            }
            return;
        }

        // For different text, the current toast is dismissed first and then the new one is posted.
        cancel();

        if (mCallback != null) {
            ConcurrentBundle bundle = new ConcurrentBundle();
            bundle.put("ToastMsg", text);
            bundle.put("ToastLength", lengthEnum);
            mCallback.postShow(mToastShow, bundle);
        }
    }

    private void initResources() {
        initY(mContext.getResources().getDimensionPixelSize(R.dimen.quick_toast_offset_y));
    }

    /**
     * get text
     * @return CharSequence
     */
    public CharSequence getText() {
        return mText;
    }

    /**
     * setCallback
     * @param callback ToastCallback
     */
    public void setCallback(ToastCallback callback) {
        mCallback = callback;
    }

    /**
     * setWorkCallback
     * @param callback WorkCallback
     */
    public void setWorkCallback(WorkCallback callback) {
        mWorkCallback = callback;
    }

    /**
     * Callback when Toast operation done
     */
    public interface WorkCallback {
        /**
         * Callback when Toast operation done
         */
        void onWorkDone();
    }

    /**
     * Quick Toast Callback
     */
    public interface ToastCallback {
        /**
         * Show Toast Widget
         * @param action ResultCallback
         * @param bundle the bundle object
         */
        void postShow(ResultCallback action, ConcurrentBundle bundle);


        /**
         * Hide Toast Widget
         * @param action ResultCallback
         * @param bundle the bundle object
         */
        void postHide(ResultCallback action, ConcurrentBundle bundle);

        /**
         * Dismiss Toast Widget
         * @param action ResultCallback
         * @param bundle the bundle object
         */
        void postDismiss(ResultCallback action, ConcurrentBundle bundle);

        /**
         * Toast shown callback
         */
        void onShown();

        /**
         * Toast hidden callback
         */
        void onHidden();
    }

    // show toast
    private class ShowAction implements ResultCallback {
        @SuppressLint("ShowToast")
        @Override
        public void onResult(ConcurrentBundle bundle) {
            CharSequence text = (CharSequence) bundle.get("ToastMsg");
            mView = View.inflate(mContext, R.layout.custom_toast, null);
            TextView textView = mView.findViewById(R.id.toast_text);
            textView.setText(text);
            textView.getPaint().setFakeBoldText(true);
            // mText is set here rather than in show, so the same-text shortcut matches only once a
            // toast has actually been shown.
            mText = text;
            AppLog.logVerbose(AppLog.LogCategory.TOAST, TAG, "QuickToast : show " + text);
            if (mView != null && mView.getParent() == null) {
                try {
                    // If adding the view fails, the error is only logged; onShown and the hide
                    // post below still follow.
                    WindowHelper.addWindowView(mContext, mView, mAttributes);
                } catch (InitException e) {
                    AppLog.logVerbose(AppLog.LogCategory.ERROR, TAG, "QuickToast add view error :" +
                            e.getMessage());
                }
                if (mCallback != null) {
                    mCallback.onShown();
                }
            }

            if (mCallback != null) {
                // The show bundle is passed on, so the ToastLength given to show reaches postHide.
                mCallback.postHide(mToastHide, bundle);
            }
        }

        @Override
        public String getClassName() {
            return "ToastShow";
        }
    }

    private class HideAction implements ResultCallback {
        @Override
        public void onResult(ConcurrentBundle bundle) {
            AppLog.logVerbose(AppLog.LogCategory.TOAST, TAG, "QuickToast : hide");
            // The parent check skips removal and onHidden for a view that is not attached, but the
            // state below is still reset.
            if (mView != null && mView.getParent() != null) {
                mWindowManager.removeViewImmediate(mView);
                if (mCallback != null) {
                    mCallback.onHidden();
                }
            }

            // WorkCallback fires once, on the next hide, and is then dropped; it must be set again
            // for later hides.
            if (mWorkCallback != null) {
                mWorkCallback.onWorkDone();
                mWorkCallback = null;
            }

            mText = null;
            // Clearing this flag ends the wait in recycle and lets show accept text again.
            mQuiting = false;
        }

        @Override
        public String getClassName() {
            return "ToastHide";
        }
    }
}
