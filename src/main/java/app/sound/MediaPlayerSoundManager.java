/*
 * Plays the app's short sounds with one MediaPlayer-backed player per file, chosen by file name.
 * The constructor builds the players, and creates the camera-click player only when
 * SoundCaptureHelper is enabled. loadSounds, playSound and release then pass on to each player
 * that exists. The camera click can be played only through playSoundForce, not by name.
 */
package app.sound;

import android.content.Context;

import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.common.sound.SoundPlayerForMediaPlayer;

import app.feature.FeatureFlag;
import app.log.AppLog;
import app.log.SoundCaptureHelper;

/**
 * 使用 MediaPlayer，每个声音文件对应一个播放器
 */
class MediaPlayerSoundManager implements SoundPlayer {

    private static final String LOG_TAG = "[TalnoRen]" + AppLog.padTag("MediaSoundPlayerManager");

    private SoundPlayer2 deleteSoundPlayer = null;

    private SoundPlayer2 captureSoundPlayer = null;

    private SoundPlayer2 bubbleSoundPlayer = null;

    private SoundPlayer2 cameraClickSoundPlayer = null;

    MediaPlayerSoundManager(Context context) {
        AppLog.logVerbose(AppLog.LogCategory.SOUND, LOG_TAG, "create");

        // The third argument is true for the capture and bubble players and follows
        // PLAY_LOCAL_SOUND for the delete and camera-click players.
        captureSoundPlayer = new SoundPlayerForMediaPlayer(context, "capture.ogg", true);
        deleteSoundPlayer = new SoundPlayerForMediaPlayer(context, "global_delete.ogg", FeatureFlag.PLAY_LOCAL_SOUND.isEnabled());
        bubbleSoundPlayer = new SoundPlayerForMediaPlayer(context, "bubble.wav", true);

        // When this is false the camera-click field stays null, which is why every later use of it
        // checks for null.
        if (SoundCaptureHelper.getInstance().isEnabled()) {
            cameraClickSoundPlayer = new SoundPlayerForMediaPlayer(context, "camera_click.ogg", FeatureFlag.PLAY_LOCAL_SOUND.isEnabled());
        }
    }

    @Override
    public void loadSounds(SharedData sharedData) {
        AppLog.logVerbose(AppLog.LogCategory.SOUND, LOG_TAG, "loadSounds");
        captureSoundPlayer.loadSound(sharedData);
        deleteSoundPlayer.loadSound(sharedData);
        bubbleSoundPlayer.loadSound(sharedData);
        if (cameraClickSoundPlayer != null) {
            cameraClickSoundPlayer.loadSound(sharedData);
        }
    }

    @Override
    public void playSound(String name) {
        AppLog.logVerbose(AppLog.LogCategory.SOUND, LOG_TAG, "playSound: " + name);
        // Names must match exactly. An unknown name falls to default and is silently ignored, and
        // camera_click.ogg is refused here with a debug log.
        switch (name) {
            case "global_delete.ogg":
                deleteSoundPlayer.playSound(name);
                break;
            case "capture.ogg":
                captureSoundPlayer.playSound(name);
                break;
            case "bubble.wav":
                bubbleSoundPlayer.playSound(name);
                break;
            case "camera_click.ogg":
                AppLog.logDebug(AppLog.LogCategory.SOUND, LOG_TAG, "playSound ERROR: " + name + " should use playSoundForce");
                break;
            default:
                break;
        }
    }

    /**
     * Plays only the camera click, and does nothing when that player was never created.
     */
    @Override
    public void playSoundForce() {
        AppLog.logVerbose(AppLog.LogCategory.SOUND, LOG_TAG, "playSoundForce");
        if (cameraClickSoundPlayer != null) {
            cameraClickSoundPlayer.playSoundForce();
        }
    }

    @Override
    public void release() {
        AppLog.logVerbose(AppLog.LogCategory.SOUND, LOG_TAG, "release");
        captureSoundPlayer.release();
        deleteSoundPlayer.release();
        bubbleSoundPlayer.release();
        if (cameraClickSoundPlayer != null) {
            cameraClickSoundPlayer.release();
        }
    }
}
