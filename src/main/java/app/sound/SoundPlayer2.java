/*
 * Per-player contract that the sound managers delegate to, with one implementation for each audio
 * backend.
 */
package app.sound;

import com.coloros.screenshot.common.core.SharedData;

/**
 * 播放器接口，负责播放例如截屏声等声音, 为了支持 SoundPool 和 MediaPlayer而建立的接口
 */
public interface SoundPlayer2 {

    void loadSound(SharedData sharedData);

    void playSound(String soundId);

    void playSoundForce();

    void release();
}
