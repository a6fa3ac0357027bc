/*
 * Reference-counted singleton holding one bitmap. getInstance creates the instance with a count of
 * 1 and increaseRef adds users. releaseIfUnused either lowers the count or, at 1, recycles the
 * bitmap and drops the instance, so the next getInstance starts fresh.
 */
package app.cache;

import android.graphics.Bitmap;

import app.log.AppLog;
import app.talnoren.BitmapUtils2;

/**
 * Reference counting class for TrimCache
 *
 * Thread safety double-locking
 *
 */
public final class TrimCache {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("TrimCache");

    /**
     * volatile so that the unsynchronized first check in getInstance sees a fully constructed
     * instance.
     */
    private static volatile TrimCache instance = null;

    private Bitmap bitmap = null;
    private int refCount = 0;

    private TrimCache() {
        AppLog.logVerbose(AppLog.LogCategory.SINGLE, TAG, "new");
        refCount++;
    }

    /**
     * Forcing the count to 1 makes the following releaseIfUnused recycle and discard the instance,
     * whatever the count was.
     */
    public static void releaseAll() {
        TrimCache existInstance = peekInstance();
        if (existInstance != null) {
            existInstance.refCount = 1;
        }
        releaseIfUnused();
    }

    /**
     * Returning an existing instance does not add a reference; callers that share it call
     * increaseRef themselves.
     */
    public static TrimCache getInstance() {
        if (instance == null) {
            synchronized (TrimCache.class) {
                if (instance == null) {
                    instance = new TrimCache();
                }
            }
        }
        return instance;
    }

    /**
     * With a count of 2, the first call only lowers it to 1; the second call recycles the bitmap
     * and clears the instance.
     */
    public static void releaseIfUnused() {
        if (instance != null) {
            synchronized (TrimCache.class) {
                if (instance != null) {
                    if (1 == instance.refCount) {
                        instance.recycleBitmap();
                        instance = null;
                    } else {
                        instance.decreaseRef();
                    }
                }
            }
        }
    }

    public void decreaseRef() {
        refCount--;
        AppLog.logVerbose(AppLog.LogCategory.SINGLE, TAG, "decreaseRef=" + refCount);
    }

    public void increaseRef() {
        refCount++;
        AppLog.logVerbose(AppLog.LogCategory.SINGLE, TAG, "increaseRef=" + refCount);
    }

    public void recycleBitmap() {
        if (bitmap != null) {
            AppLog.logVerbose(AppLog.LogCategory.SINGLE, TAG, "recycle");
            bitmap = BitmapUtils2.recycleBitmap(bitmap);
        }
    }

    /**
     * Replaces the reference without recycling the previous bitmap.
     */
    public void setBitmap(Bitmap newBitmap) {
        AppLog.logVerbose(AppLog.LogCategory.SAVE, TAG, "set=" + newBitmap);
        this.bitmap = newBitmap;
    }

    public static TrimCache peekInstance() {
        return instance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
