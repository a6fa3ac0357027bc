/*
 * Shared contract for the sound managers: load, play by name, force-play and release.
 */
package app.sound;

import com.coloros.screenshot.common.core.SharedData;

/**
 * 播放器接口，负责播放例如截屏声等声音
 */
public interface SoundPlayer {

    void loadSounds(SharedData sharedData);

    void playSound(String soundId);

    void playSoundForce();

    void release();
}
