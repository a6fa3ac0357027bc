package app.cache;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import app.log.AppLog;

/**
 * Hands the long-shot frame buffer to its users and counts them. When the last user lets go, the
 * frames are recycled and every registered listener hears onRecycled. The buffer itself stays
 * attached, so the next long shot fills it again.
 */
public final class EventDispatcher {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("EventDispatcher");

    /** Told when the frames it was working on are recycled. */
    public interface EventListener {
        void onRecycled();
    }

    private static final List<EventListener> LISTENERS = new ArrayList<>();
    private static volatile EventDispatcher instance = null;

    private FrameBuffer current = null;
    private int refCount = 1;

    private EventDispatcher() {
        AppLog.logVerbose(AppLog.LogCategory.SINGLE, TAG, "new");
    }

    public static EventDispatcher getInstance() {
        if (instance == null) {
            synchronized (EventDispatcher.class) {
                if (instance == null) {
                    instance = new EventDispatcher();
                }
            }
        }
        return instance;
    }

    /** The frame buffer when it holds frames, otherwise null. */
    public static FrameBuffer getLastEvent() {
        EventDispatcher dispatcher = instance;
        if (dispatcher == null || dispatcher.current == null) {
            return null;
        }
        return dispatcher.current.getBitmaps().isEmpty() ? null : dispatcher.current;
    }

    public static void clearListeners() {
        synchronized (LISTENERS) {
            LISTENERS.clear();
        }
    }

    /** Recycles the frames once no other user holds them; otherwise drops one reference. */
    public static void releaseIfUnused() {
        EventDispatcher dispatcher = instance;
        if (dispatcher == null) {
            return;
        }
        synchronized (EventDispatcher.class) {
            if (dispatcher.refCount <= 1) {
                dispatcher.recycleFrames();
            } else {
                dispatcher.decreaseRef();
            }
        }
    }

    public static void releaseAll() {
        EventDispatcher dispatcher = instance;
        if (dispatcher != null) {
            synchronized (EventDispatcher.class) {
                dispatcher.refCount = 1;
            }
        }
        releaseIfUnused();
    }

    /** Recycles the frames now, whoever still holds them (the saved image replaced them). */
    public static void release() {
        EventDispatcher dispatcher = instance;
        if (dispatcher != null) {
            synchronized (EventDispatcher.class) {
                dispatcher.recycleFrames();
            }
        }
    }

    private void recycleFrames() {
        refCount = 1;
        FrameBuffer buffer = current;
        if (buffer != null) {
            AppLog.logVerbose(AppLog.LogCategory.SINGLE, TAG, "recycle " + buffer.getClassName());
            buffer.recycle();
        }
        List<EventListener> listeners;
        synchronized (LISTENERS) {
            listeners = new ArrayList<>(LISTENERS);
        }
        for (EventListener listener : listeners) {
            listener.onRecycled();
        }
    }

    public void register(EventListener listener) {
        synchronized (LISTENERS) {
            if (listener != null && !LISTENERS.contains(listener)) {
                LISTENERS.add(listener);
            }
        }
    }

    /** Attaches the frame buffer the stitch task works on. */
    public void addListener(FrameBuffer buffer) {
        this.current = buffer;
    }

    public FrameBuffer getFrameBuffer() {
        return current;
    }

    /** The newest frame's bitmap, or null when there is none. */
    public Bitmap getCurrentBitmap() {
        FrameBuffer buffer = current;
        if (buffer == null) {
            return null;
        }
        BitmapCollection bitmaps = buffer.getBitmaps();
        synchronized (bitmaps) {
            BitmapData last = bitmaps.peekLast();
            return last != null ? last.getBitmap() : null;
        }
    }

    public void increaseRef() {
        synchronized (EventDispatcher.class) {
            refCount++;
            AppLog.logVerbose(AppLog.LogCategory.SINGLE, TAG, "increaseRef=" + refCount);
        }
    }

    public void decreaseRef() {
        synchronized (EventDispatcher.class) {
            refCount--;
            AppLog.logVerbose(AppLog.LogCategory.SINGLE, TAG, "decreaseRef=" + refCount);
        }
    }
}
