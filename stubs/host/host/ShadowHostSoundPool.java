/*
 * Stand-in for the device's audio output behind SoundPool: Robolectric loads no sample from a file descriptor (the
 * native load returns 0 and never reports completion). This shadow reads the bytes the descriptor gives, takes an
 * Ogg stream (its "OggS" capture pattern) as a loaded sample, reports the load to the pool's listener on the main
 * looper, and keeps each play of a loaded sample in order; a play of any other id sounds nothing, as on a device.
 */
package host;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(SoundPool.class)
public class ShadowHostSoundPool extends ShadowSoundPool {
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final List<String> PLAYED = new ArrayList<>();

    @RealObject
    private SoundPool pool;
    private SoundPool.OnLoadCompleteListener loadListener;
    private final Map<Integer, String> samples = new HashMap<>();

    /** The samples played so far, each as "sample N (bytes)". */
    public static synchronized List<String> getPlayed() {
        return new ArrayList<>(PLAYED);
    }

    @Resetter
    public static synchronized void reset() {
        PLAYED.clear();
    }

    @Override
    @Implementation
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        super.setOnLoadCompleteListener(listener);
        loadListener = listener;
    }

    @Implementation
    protected int _load(FileDescriptor fd, long offset, long length, int priority) {
        byte[] head = new byte[4];
        int read;
        try {
            // A positional read; the descriptor stays open for its owner.
            read = new FileInputStream(fd).getChannel().read(ByteBuffer.wrap(head), offset);
        } catch (IOException e) {
            read = -1;
        }
        int id = IDS.incrementAndGet();
        boolean ogg = read == 4 && "OggS".equals(new String(head, java.nio.charset.StandardCharsets.US_ASCII));
        if (ogg) {
            samples.put(id, "sample " + id + " (" + length + " bytes)");
        }
        SoundPool.OnLoadCompleteListener listener = loadListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onLoadComplete(pool, id, ogg ? 0 : 1));
        }
        return id;
    }

    @Override
    @Implementation
    protected int _play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        return play(soundId) ? super._play(soundId, leftVolume, rightVolume, priority, loop, rate) : 0;
    }

    private boolean play(int soundId) {
        String sample = samples.get(soundId);
        if (sample != null) {
            synchronized (ShadowHostSoundPool.class) {
                PLAYED.add(sample);
            }
            System.out.println("[host] sound played: " + sample);
        }
        return sample != null;
    }
}
