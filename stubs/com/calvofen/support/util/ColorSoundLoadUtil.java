// Stand-in for the vendor UI-library helper ColorSoundLoadUtil: one shared SoundPool for the widgets'
// click sounds (ColorSwitch).
package com.calvofen.support.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

public final class ColorSoundLoadUtil {
    private static ColorSoundLoadUtil sInstance;

    private final SoundPool mSoundPool;

    private ColorSoundLoadUtil() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        mSoundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attributes).build();
    }

    public static synchronized ColorSoundLoadUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ColorSoundLoadUtil();
        }
        return sInstance;
    }

    /** Loads a raw sound resource; returns the sound id for play. */
    public int loadSoundFile(Context context, int rawRes) {
        return mSoundPool.load(context, rawRes, 1);
    }

    public int play(Context context, int soundId, float leftVolume, float rightVolume, int priority,
            int loop, float rate) {
        return mSoundPool.play(soundId, leftVolume, rightVolume, priority, loop, rate);
    }
}
