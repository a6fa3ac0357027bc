package com.coloros.screenshot.ui.widget;

import android.app.Instrumentation;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.log.AppLog;

/**
 * BackButton, sends a back key event when clicked.
 * */
public class BackButton extends AppCompatImageView {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("BackButton");

    private final Instrumentation mInstrumentation = new Instrumentation();

    private volatile boolean mTapped = false;

    /**
     * BackButton
     * @param context the Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     */
    public BackButton(Context context) {
        this(context, null);
    }

    /**
     * BackButton
     * @param context the Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public BackButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * BackButton
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     */
    public BackButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void onClick(View view) {
        // Only the first tap sends a back key until the view is attached again; later taps are
        // dropped.
        if (mTapped) {
            return;
        }

        mTapped = true;
        // sendKeyDownUpSync must not run on the main thread, so it runs on a new thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    mInstrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch(Exception e) {
                    AppLog.logDebug(AppLog.LogCategory.VIEW, TAG,
                            "Error when send back key event: " + e);
                }
            }
        }.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tapped state resets on each attach, so a reused button accepts one tap per attach.
        mTapped = false;
        setOnClickListener(this::onClick);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setOnClickListener(null);
    }

    /**
     * is tapped or not
     * @return return true if tapped, otherwise return false
     */
    public boolean isTapped() {
        return mTapped;
    }

}
