/*
 * Picks the MediaPlayer-based manager by default and the SoundPool-based one only when
 * FORCE_USE_SOUND_POOL is enabled.
 */
package app.sound;

import android.content.Context;

import app.feature.FeatureFlag;

/**
 * 根据功能开关选择 MediaPlayer 或 SoundPool 实现
 */
public class SoundPlayerFactory {

    public static SoundPlayer create(Context context) {
        if (!FeatureFlag.FORCE_USE_SOUND_POOL.isEnabled()) {
            return new MediaPlayerSoundManager(context);
        } else {
            return new PoolSoundManager(context);
        }
    }
}
