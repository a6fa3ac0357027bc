/*
 * Plays one named sound through a MediaPlayer, taken either from the app's assets or from the
 * system's internal MediaStore audio. loadSound resets or recreates the player, sets its data
 * source and prepares it synchronously. onPrepared then sets the prepared flag that both play
 * methods check. For "capture.ogg" only, it also signals readiness through the shared SharedData:
 * it sets the flags, counts down the ready latch and removes the main-thread timeout message.
 * playSound and playSoundForce differ only in the legacy stream type they set before start.
 * release frees the player, and a later loadSound builds a new one.
 */
package com.coloros.screenshot.common.sound;

import app.sound.SoundPlayer2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;

import thread.AppThreads;
import app.log.AppLog;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class SoundPlayerForMediaPlayer implements SoundPlayer2, MediaPlayer.OnPreparedListener {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("SoundPlayerForMediaPlayer");
    private Context mContext;
    private String mSoundName;
    /**
     * Set to true only by onPrepared; both play methods refuse to start until then.
     */
    private boolean mIsSoundPrepared = false;
    private boolean mIsInAssets = false;
    /**
     * Created in the constructor without a prepared listener, so it must go through loadSound
     * before it can play; release sets it to null.
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * Kept from the last loadSound so that onPrepared can report to it; when null, no readiness
     * signalling happens.
     */
    private SharedData mSharedData = null;


    public SoundPlayerForMediaPlayer(Context context, String soundName, boolean isInAsset) {
        mIsInAssets = isInAsset;
        mSoundName = soundName;
        mContext = context;
        mMediaPlayer = new MediaPlayer();

    }

    /**
     * Looks up an internal audio file by its display name.
     *
     * @param mContext  context
     * @param name  sound name
     * @return sound uri, or null if it is not found
     */
    private static Uri getSoundUri(Context mContext, final String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        Cursor cursor = null;
        Uri res = null;

        try {
            // LIKE with the name bound as the argument and no wildcards added matches the display
            // name as given, though any % or _ inside name still act as SQL wildcards; only the
            // first matching row is used.
            cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DISPLAY_NAME.concat(" " +
                            "like") + " ?", new String[]{name}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The row's _ID is appended to the internal audio URI, e.g. id 42 gives
                // INTERNAL_CONTENT_URI/42.
                res = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, String.valueOf
                        (cursor.getInt(0)));
                AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "get sound " + name + " " +
                        "success :" + res);
            }
        } catch (Exception e) {
            // Any query failure is only logged and treated as not found, so the caller gets null.
            AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "get sound " + name + " failed :" + e
                    .getMessage());
        } finally {
            // Closing in finally releases the cursor on both the success path and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }

        return res;
    }

    @Override
    public void loadSound(SharedData sd) {
        this.mSharedData = sd;
        // The prepared listener is set on both the reset path and on a player recreated after
        // release, so onPrepared fires once prepare completes.
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.reset();
            this.mMediaPlayer.setOnPreparedListener(this);
        } else {
            this.mMediaPlayer = new MediaPlayer();
            this.mMediaPlayer.setOnPreparedListener(this);
        }
        // Non-asset sounds are resolved through MediaStore; if no match is found, nothing is set
        // on the player and it stays unprepared.
        if (!this.mIsInAssets) {
            Uri uri = getSoundUri(this.mContext, this.mSoundName);
            if (uri != null) {
                try {
                    this.mMediaPlayer.setDataSource(this.mContext, uri);
                    // A fresh delete latch is installed only for the capture sound, and before
                    // prepare is called.
                    if (this.mSharedData != null && "capture.ogg".equals(this.mSoundName)) {
                        this.mSharedData.setDeleteLatch(new CountDownLatch(1));
                    }
                    AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "mMediaPlayer start prepare" +
                            ":" + this.mSoundName);
                    // Synchronous prepare; only IOException is caught here, so other exceptions
                    // from setDataSource or prepare reach the caller.
                    this.mMediaPlayer.prepare();
                } catch (IOException ioe) {
                    AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "set uri error:" + ioe
                            .getMessage());
                }
            }
        } else {
            AssetManager am = this.mContext.getAssets();
            if (am != null) {
                AssetFileDescriptor afd = null;
                try {
                    afd = am.openFd(this.mSoundName);
                    if (this.mSharedData != null && "capture.ogg".equals(this.mSoundName)) {
                        this.mSharedData.setDeleteLatch(new CountDownLatch(1));
                    }
                    // openFd gives a descriptor into the packaged APK, so the start offset and
                    // length passed here limit playback to this asset's bytes.
                    this.mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                    this.mMediaPlayer.prepare();
                } catch (IOException ioe) {
                    AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "bubble wav loaded failed : "
                            + Log.getStackTraceString(ioe));
                } finally {
                    // The descriptor is closed once prepare has returned or failed; a failure to
                    // close is only logged.
                    try {
                        if (afd != null) {
                            afd.close();
                        }
                    } catch (IOException ioe2) {
                        AppLog.logDebug(AppLog.LogCategory.SOUND, TAG, "close bubble wav fd failed " +
                                ": " + ioe2);
                    }
                }
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.mIsSoundPrepared = true;
        // Only the capture sound drives shared state: it marks the sound ready and initialized,
        // cancels the pending load timeout on the main thread, and releases anyone waiting on the
        // ready latch.
        if (this.mSharedData != null && "capture.ogg".equals(this.mSoundName)) {
            this.mSharedData.setSoundReady(true);
            this.mSharedData.setSoundInitialized(true);
            AppThreads.MAIN.removeMessages(ScreenshotMessage.LOAD_SOUND_AWAIT_TIMEOUT.getCode());
            if (this.mSharedData.getReadyLatch() != null) {
                this.mSharedData.getReadyLatch().countDown();
            }
        }
        AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "sound prepared" + ":" + this.mSoundName);
    }

    @Override
    public void playSound(String name) {
        AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "playSound mIsSoundPrepared:" + this
                .mIsSoundPrepared + ";mMediaPlayer:" + this.mMediaPlayer);
        // The name argument is not used; this instance plays the sound it was built with. Calling
        // start again after playback has completed replays it from the beginning.
        if (this.mIsSoundPrepared && this.mMediaPlayer != null) {
            // Legacy stream type 1 is used here, unlike the stream 7 used by playSoundForce.
            this.mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(1)
                    .build());
            this.mMediaPlayer.start();
            AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "START PLAY:" + this.mSoundName);
            return;
        }
        AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "media is not ready" + ":" + this
                .mSoundName);
    }

    @Override
    public void playSoundForce() {
        AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "playSoundForce mIsSoundPrepared:"+ this
                .mIsSoundPrepared + ";mMediaPlayer:" + this.mMediaPlayer);
        // Same readiness check as playSound, so a released player or one never prepared only logs.
        if (this.mIsSoundPrepared && this.mMediaPlayer != null) {
            // 7: system enforced stream
            this.mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType
                    (7).build());
            this.mMediaPlayer.start();
            AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "media start play" + ":" + this
                    .mSoundName);
        } else {
            AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "media is not ready" + ":" + this
                    .mSoundName);
        }
    }

    @Override
    public void release() {
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.release();
            // Nulling the field makes the next loadSound create a new MediaPlayer, and makes both
            // play methods log instead of touching a released player.
            this.mMediaPlayer = null;
        }
        AppLog.logVerbose(AppLog.LogCategory.SOUND, TAG, "release" + ":" + this.mSoundName);
    }
}
