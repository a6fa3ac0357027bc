package com.coloros.screenshot.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import listener.MeasureListener;

/**
 * Settings icon of the screenshot pages. A click, unless the host has locked clicks, locks them,
 * tells the host, and starts the settings action (ACTION_START ending in GLOBAL_SETTINGS, the same
 * path as share), which opens the screenshot settings.
 */
public class SettingsButton extends ImageView implements View.OnClickListener {
    private ScreenshotContext mContext = null;
    private String mTag = "[TalnoRen]" + AppLog.padTag("SettingsButton");
    private String mUiState = null;
    private boolean mClickLocked = false;
    private OnClickStateListener mClickStateListener = null;
    private MeasureListener mMeasureListener = null;
    private boolean mMeasured = false;

    /**
     * Told when the button changes the click lock itself.
     */
    public interface OnClickStateListener {
        void onClickStateChanged(boolean clickState);
    }

    public SettingsButton(Context context) {
        this(context, null);
    }

    public SettingsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * @param context the screenshot session
     * @param tag     log tag of the host
     * @param uiState the page the button sits on, logged with the click
     */
    public void init(ScreenshotContext context, String tag, String uiState) {
        mContext = context;
        mTag = tag;
        mUiState = uiState;
    }

    public void setClickState(boolean locked) {
        mClickLocked = locked;
    }

    public void setOnClickStateListener(OnClickStateListener listener) {
        mClickStateListener = listener;
    }

    /**
     * A listener set after the first measure is called at once.
     */
    public void setOnMeasureListener(MeasureListener listener) {
        mMeasureListener = listener;
        if (mMeasured && mMeasureListener != null) {
            mMeasureListener.onMeasured();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mMeasureListener != null) {
            mMeasureListener.onMeasured();
        }
        mMeasured = true;
    }

    @Override
    public void onClick(View view) {
        if (mContext == null || mClickLocked || mContext.isQuiting()) {
            AppLog.logInfo(AppLog.LogCategory.UI, mTag, "settings click ignored : locked=" + mClickLocked);
            return;
        }
        AppLog.logInfo(AppLog.LogCategory.UI, mTag, "settings click : " + mUiState);
        mClickLocked = true;
        if (mClickStateListener != null) {
            mClickStateListener.onClickStateChanged(true);
        }
        mContext.requestKeyguard();
        ConcurrentBundle bundle = new ConcurrentBundle();
        bundle.put("ActionQuit", false);
        bundle.put("EndAction", ScreenshotMessage.GLOBAL_SETTINGS.getCode());
        mContext.sendMessage(ScreenshotMessage.ACTION_START.getCode(), bundle);
        mContext.collapseStatusPanels();
    }
}
