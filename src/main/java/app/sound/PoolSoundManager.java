/*
 * Plays every sound through one SoundPool-backed player and passes each call straight through with
 * a verbose log.
 */
package app.sound;

import android.content.Context;

import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.common.sound.SoundPlayerForSoundPool;

import app.log.AppLog;

/**
 * 使用 SoundPool，所有声音由同一个播放器处理
 */
class PoolSoundManager implements SoundPlayer {

    private static final String LOG_TAG = "[TalnoRen]" + AppLog.padTag("PoolSoundPlayerManager");

    private SoundPlayer2 soundPlayer = null;

    PoolSoundManager(Context context) {
        AppLog.logVerbose(AppLog.LogCategory.SOUND, LOG_TAG, "create");

        // One player serves all files, so there is no name filtering here; playSound hands any
        // name, camera_click.ogg included, to the pool player.
        soundPlayer = new SoundPlayerForSoundPool(context);
    }

    @Override
    public void loadSounds(SharedData sharedData) {
        AppLog.logVerbose(AppLog.LogCategory.SOUND, LOG_TAG, "loadSounds");
        soundPlayer.loadSound(sharedData);
    }

    @Override
    public void playSound(String name) {
        AppLog.logVerbose(AppLog.LogCategory.SOUND, LOG_TAG, "playSound: " + name);
        soundPlayer.playSound(name);
    }

    @Override
    public void playSoundForce() {
        AppLog.logVerbose(AppLog.LogCategory.SOUND, LOG_TAG, "playSoundForce");
        soundPlayer.playSoundForce();
    }

    @Override
    public void release() {
        AppLog.logVerbose(AppLog.LogCategory.SOUND, LOG_TAG, "release");
        soundPlayer.release();
    }
}
