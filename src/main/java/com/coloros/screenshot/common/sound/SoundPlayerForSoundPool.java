/*
 * Preloads short UI sounds into two SoundPools and plays them by name. The normal pool, on the
 * system stream, holds the delete, capture and bubble samples. The force pool holds the camera
 * click and is built only when SoundCaptureHelper is enabled. Each pool is created at most once
 * until release, and its load callbacks report to the SharedData passed to loadSound through
 * readiness flags, latches and removal of main-thread timeout messages. release hands each pool to
 * a background thread to free it and clears the field, so the next loadSound rebuilds it.
 */
package com.coloros.screenshot.common.sound;

import app.sound.SoundPlayer2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;

import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;

import thread.AppThreads;
import app.log.AppLog;
import app.log.SoundCaptureHelper;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import app.feature.FeatureFlag;

public class SoundPlayerForSoundPool implements SoundPlayer2, SoundPool
        .OnLoadCompleteListener {
    private static final String CAMERA_SOUND_FILE = "/system/media/audio/ui/camera_click.ogg";
    private static final String DELETE_PATH = "/system/media/audio/ui/global_delete.ogg";
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("SoundPlayerForSoundPool");
    private Context mContext;
    /**
     * Sample IDs come from SoundPool.load, or are -1 when loadSoundFromAsset fails; they stay 0
     * until loaded.
     */
    private int mSoundName = 0;
    private int mDeleteName = 0;
    private int mBubbleName = 0;
    private int mForceSoundName = 0;
    private SoundPool mSoundPool = null;
    /**
     * Stays null while SoundCaptureHelper is disabled, and then playSoundForce only logs.
     */
    private SoundPool mForceSoundPool = null;
    private SharedData mSharedData = null;

    public SoundPlayerForSoundPool(Context context) {
        mContext = context;
    }

    private void loadForceSounds(SharedData sd) {
        if (!SoundCaptureHelper.getInstance().isEnabled()) {
            return;
        }
        // The null check means repeated loadSound calls neither recreate the pool nor replace the
        // delete latch.
        if (mForceSoundPool == null) {
            AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "loadSound : force");
            // 7: system enforced stream
            mForceSoundPool = new SoundPool(1, 7, 0);
            mForceSoundPool.setOnLoadCompleteListener(this::onLoadForceComplete);
            if (sd != null) {
                // The delete latch is installed before load starts, so it exists when
                // onLoadForceComplete counts it down.
                sd.setDeleteLatch(new CountDownLatch(1));
            }
            if (FeatureFlag.PLAY_LOCAL_SOUND.isEnabled()) {
                mForceSoundName = loadSoundFromAsset(mContext, mForceSoundPool, "camera_click.ogg");
            } else {
                mForceSoundName = mForceSoundPool.load(CAMERA_SOUND_FILE, 1);
            }
        }
    }

    private void loadNormalSounds(SharedData sd) {
        if (mSoundPool == null) {
            AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "loadSound");
            mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
            mSoundPool.setOnLoadCompleteListener(this);
            if (sd != null) {
                // One ready latch serves three loads: the first completed load counts it to zero
                // and later countdowns have no effect, so waiters wake after any one sample has
                // loaded, not all three.
                sd.setReadyLatch(new CountDownLatch(1));
            }
            if (FeatureFlag.PLAY_LOCAL_SOUND.isEnabled()) {
                mDeleteName = loadSoundFromAsset(mContext, mSoundPool, "global_delete.ogg");
            } else {
                // load the system sound file by its path
                mDeleteName = mSoundPool.load(DELETE_PATH, 1);
            }
            // Capture and bubble always come from assets; only the delete sound depends on the
            // feature flag.
            mSoundName = loadSoundFromAsset(mContext, mSoundPool, "capture.ogg");
            mBubbleName = loadSoundFromAsset(mContext, mSoundPool, "bubble.wav");
        }
    }

    private static int loadSoundFromAsset(Context context, SoundPool soundPool, String filename) {
        // Bad arguments, a missing AssetManager and an IOException all yield -1 instead of a
        // sample ID.
        if (context == null || soundPool == null || TextUtils.isEmpty(filename)) {
            AppLog.logDebug(AppLog.LogCategory.SOUND, TAG, "loadSoundFromAsset ERROR: incorrect " +
                    "args: " + context + ", " + soundPool + ", " + filename);
            return -1;
        }
        AssetManager assetManager = context.getAssets();
        if (assetManager == null) {
            AppLog.logDebug(AppLog.LogCategory.SOUND, TAG,
                    "loadSoundFromAsset ERROR: fail to get asset " + "manager when load "
                            + filename);
            return -1;
        }
        int soundName = -1;
        // try-with-resources closes the descriptor as soon as load returns or throws.
        try (AssetFileDescriptor afd = assetManager.openFd(filename)) {
            soundName = soundPool.load(afd, 1);
            AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "loadSoundFromAsset : loaded " +
                    filename + ", soundName=" + soundName);
        } catch (IOException e) {
            AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG,
                    "loadSoundFromAsset ERROR : fail to load. " + e);
        }
        return soundName;
    }

    private void releaseSoundPool(final SoundPool soundPool) {
        AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "releaseSoundPool trigger : " + soundPool);
        // Release runs on a new thread so the caller doesn't wait, and the lambda holds its own
        // reference to the pool, so the caller can clear the field at once.
        Thread mReleaseSoundThread = new Thread(() -> {
            AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "releaseSoundPool start : " +
                    soundPool);
            soundPool.release();
            AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "releaseSoundPool end : " + soundPool);
        });
        mReleaseSoundThread.start();
    }

    @Override
    public void loadSound(SharedData sd) {
        // Stored before any load starts, so the completion callbacks, which read the field, report
        // to this SharedData.
        this.mSharedData = sd;
        loadNormalSounds(sd);
        loadForceSounds(mSharedData);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "sound onLoadComplete");
        // Runs once per sample in the normal pool and ignores status, so a failed load still marks
        // the sound ready and counts down the ready latch.
        if (mSharedData != null) {
            mSharedData.setSoundReady(true);
            AppThreads.MAIN.removeMessages(ScreenshotMessage.LOAD_SOUND_AWAIT_TIMEOUT.getCode());
            mSharedData.getReadyLatch().countDown();
        }
    }

    /**
     * Called when a sound of the force sound pool has finished loading.
     * @param soundPool       SoundPool
     * @param sampleId        sampleId
     * @param status          status
     */
    public void onLoadForceComplete(SoundPool soundPool, int sampleId, int status) {
        AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "sound onLoadComplete");
        if (mSharedData != null) {
            // Force-pool counterpart: it sets initialized, cancels the force-load timeout and
            // counts down the delete latch.
            mSharedData.setSoundInitialized(true);
            AppThreads.MAIN.removeMessages(ScreenshotMessage.LOAD_FORCE_SOUND_AWAIT_TIMEOUT.getCode());
            mSharedData.getDeleteLatch().countDown();
        }
    }

    @Override
    public void playSound(String name) {
        if (mSoundPool == null) {
            AppLog.logDebug(AppLog.LogCategory.SOUND, TAG, "playSound ERROR: no sound pool");
            return;
        }

        // A switch on a null String throws NullPointerException, and names not listed play
        // nothing.
        switch (name) {
            case "capture.ogg":
                // Full left and right volume, priority 0, no loop, normal rate.
                mSoundPool.play(mSoundName, 1.0f, 1.0f, 0, 0, 1.0f);
                break;
            case "global_delete.ogg":
                mSoundPool.play(mDeleteName, 1.0f, 1.0f, 0, 0, 1.0f);
                break;
            case "bubble.wav":
                mSoundPool.play(mBubbleName, 1.0f, 1.0f, 0, 0, 1.0f);
                break;
            // The camera click exists only in the force pool, so it is refused here.
            case "camera_click.ogg":
                AppLog.logDebug(AppLog.LogCategory.SOUND, TAG, "playSound ERROR: " + name + " " +
                        "should use playSoundForce");
                break;
        }
    }

    @Override
    public void playSoundForce() {
        if (mForceSoundPool == null) {
            AppLog.logDebug(AppLog.LogCategory.SOUND, TAG, "playSoundForce ERROR: no sound pool");
            return;
        }
        // mForceSoundName is -1 if the asset failed to load, and SoundPool then plays nothing.
        mForceSoundPool.play(mForceSoundName, 1.0f, 1.0f, 0, 0, 1.0f);
    }

    @Override
    public void release() {
        if (mSoundPool != null) {
            AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "releaseSound");
            releaseSoundPool(mSoundPool);
            // Clearing the field after handing the pool off lets a later loadSound build fresh
            // pools and latches while the old ones are released in the background.
            mSoundPool = null;
        }
        if (mForceSoundPool != null) {
            AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "releaseSound : force");
            releaseSoundPool(mForceSoundPool);
            mForceSoundPool = null;
        }
    }
}
