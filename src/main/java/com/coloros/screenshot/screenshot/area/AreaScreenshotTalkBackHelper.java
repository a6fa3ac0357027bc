/*
 * Announces the start of area screenshot mode through text-to-speech when the TalkBack
 * accessibility service is enabled. The engine is created in the constructor only in that case,
 * and it initializes asynchronously, reporting back through onInit. speakIfTalkBackEnabled speaks
 * at once if initialization has already succeeded. Otherwise it stores a pending request that
 * onInit runs on success. release shuts the engine down.
 */
package com.coloros.screenshot.screenshot.area;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.lanmenix.talnoren.R;

import app.log.AppLog;
import app.log.NameProvider;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Help area screenshot with talk back.
 */
public class AreaScreenshotTalkBackHelper implements NameProvider, TextToSpeech.OnInitListener {
    private final static String TALKBACK_SERVICE_COMPONENT = "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService";

    private final String TAG = "[TalnoRen]" + AppLog.padTag(getClassName());

    /**
     * Guards mIsInitSuccess and mPendingSpeak together. A request made while onInit runs is then
     * either spoken directly or stored before onInit checks for it, so it is never lost between
     * the two.
     */
    private final ReentrantLock mLock = new ReentrantLock();

    private Context mContext = null;
    private TextToSpeech mTTS = null;
    private volatile boolean mIsInitSuccess = false;
    private volatile Runnable mPendingSpeak = null;

    /**
     * Constructor.
     */
    public AreaScreenshotTalkBackHelper(ScreenshotContext context) {
        mContext = context.getContext();
        if (context.isAccessibilityServiceEnabled(TALKBACK_SERVICE_COMPONENT)) {
            AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "TalkBack is enabled. Try to init TTS.");
            mTTS = new TextToSpeech(context.getContext(), this);
        } else {
            AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "TalkBack is not enabled.");
        }
    }

    private void speak() {
        if (mTTS != null) {
            AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "speak area screenshot mode.");
            // QUEUE_FLUSH drops any speech still queued, so the announcement plays at once. The
            // class name serves as the utterance id.
            mTTS.speak(mContext.getResources().getString(R.string.area_screenshot_start_talkback), TextToSpeech.QUEUE_FLUSH, null, getClassName());
        }
    }

    /**
     * Shuts the speech engine down, which releases its service connection.
     */
    public void release() {
        if (mTTS != null) {
            mTTS.shutdown();
        }
    }

    @Override
    public String getClassName() {
        return "AreaScreenshotTalkBackHelper";
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "Init TTS engine success.");
            // Only a successful init runs the pending request; after a failed init it stays stored
            // and is never spoken.
            mLock.lock();
            try {
                mIsInitSuccess = true;
                if (mPendingSpeak != null) {
                    mPendingSpeak.run();
                }
            } finally {
                mLock.unlock();
            }
        } else {
            AppLog.logDebug(AppLog.LogCategory.CONTEXT, TAG, "ERROR: Init TTS engine fail.");
        }
    }

    /**
     * Speak if talk back enabled.
     */
    public void speakIfTalkBackEnabled() {
        if (mTTS != null) {
            mLock.lock();
            try {
                if (mIsInitSuccess) {
                    AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "execute to speak.");
                    speak();
                } else {
                    AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "pending, will speak after init success.");
                    // Only one pending request is kept. A repeated call before init replaces it,
                    // so the announcement plays once.
                    mPendingSpeak = new Runnable() {
                        @Override
                        public void run() {
                            speak();
                        }
                    };
                }
            } finally {
                mLock.unlock();
            }
        }
    }
}
