package app.cache;

import android.graphics.Bitmap;

import app.log.AppLog;
import app.log.AppLog.LogCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the current screenshot: the captured (or rendered) bitmap, its
 * screen-width copy that BlurTask turns into the blurred background, and the list of images queued
 * for SaveScreenTask. The saver recycles each queued image once written, so the queue gets its own
 * copy unless the caller hands over one. UIs and the save hold the capture; clear() drops the
 * bitmaps once the last hold is given up. Shown bitmaps are only dropped here, never recycled,
 * except by clearCache(true).
 */
public final class ScreenshotCache {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ScreenshotCache");
    private static ScreenshotCache sInstance;

    private final List<ShotCallback> callbacks = new ArrayList<>();
    private Bitmap capture;
    private String packageName;
    private Bitmap blur;
    private int holds;
    private boolean pendingClear;

    public static synchronized ScreenshotCache getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenshotCache();
        }
        return sInstance;
    }

    /**
     * Gives up one hold without asking for a clear.
     */
    public static void release() {
        ScreenshotCache cache = sInstance;
        if (cache != null) {
            cache.unhold(false);
        }
    }

    /**
     * Gives up one hold and drops the bitmaps as soon as no hold remains.
     */
    public static void clear() {
        ScreenshotCache cache = sInstance;
        if (cache != null) {
            cache.unhold(true);
        }
    }

    public static void clearCache() {
        clearCache(false);
    }

    /**
     * Drops everything, including images not saved yet; with recycle the bitmaps are freed too.
     */
    public static void clearCache(boolean recycle) {
        ScreenshotCache cache = sInstance;
        if (cache != null) {
            synchronized (cache) {
                if (recycle) {
                    recycle(cache.capture);
                    recycle(cache.blur);
                }
                cache.dropBitmaps();
                cache.holds = 0;
            }
            synchronized (cache.callbacks) {
                for (ShotCallback callback : cache.callbacks) {
                    callback.release();
                }
                cache.callbacks.clear();
            }
        }
    }

    /**
     * Makes ready for a new image: the images queued and not saved yet are dropped, so the next
     * one stored is saved alone.
     */
    public static void prepare() {
        ScreenshotCache cache = getInstance();
        synchronized (cache.callbacks) {
            for (ShotCallback callback : cache.callbacks) {
                callback.release();
            }
            cache.callbacks.clear();
        }
    }

    /**
     * Keeps the queued images for a save that is still running.
     */
    public static void keepCache() {
        AppLog.logVerbose(LogCategory.CACHE, TAG, "keepCache : " + describe(sInstance));
    }

    /**
     * Drops the bitmaps and every hold; queued images stay for the save.
     */
    public static void clearAllCache() {
        ScreenshotCache cache = sInstance;
        if (cache != null) {
            synchronized (cache) {
                cache.dropBitmaps();
                cache.holds = 0;
            }
        }
    }

    private static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private static String describe(ScreenshotCache cache) {
        return cache == null ? "null" : cache.getCacheInfo();
    }

    private synchronized void unhold(boolean clear) {
        if (holds > 0) {
            holds--;
        }
        pendingClear |= clear;
        if (holds == 0 && pendingClear) {
            dropBitmaps();
        }
    }

    private void dropBitmaps() {
        capture = null;
        packageName = null;
        blur = null;
        pendingClear = false;
    }

    private void queue(Bitmap bitmap, String pkg, boolean copy) {
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap image = copy ? bitmap.copy(bitmap.getConfig(), false) : bitmap;
            synchronized (callbacks) {
                callbacks.add(new ShotCallback(image, pkg));
            }
        }
    }

    /**
     * Holds the capture until a matching clear() or release().
     */
    public synchronized void acquire() {
        holds++;
    }

    /**
     * Sets the current screenshot and queues a copy of it for saving.
     */
    public synchronized void setCapture(Bitmap bitmap, String pkg) {
        setBitmap(bitmap, pkg);
        queue(bitmap, pkg, true);
    }

    /**
     * Hands the image itself to the save; the caller keeps its own copy through setScreenshotCopy.
     */
    public synchronized void setScreenshot(Bitmap bitmap, String pkg) {
        setBitmap(bitmap, pkg);
        queue(bitmap, pkg, false);
    }

    /**
     * Sets the current screenshot without queueing it.
     */
    public synchronized void setBitmap(Bitmap bitmap, String pkg) {
        capture = bitmap;
        packageName = pkg;
        pendingClear = false;
    }

    public synchronized void setCaptureBitmap(Bitmap bitmap) {
        setBitmap(bitmap, packageName);
    }

    /**
     * Replaces the current screenshot by the cache's own copy; the queued original belongs to the
     * save.
     */
    public synchronized void setScreenshotCopy(Bitmap copy) {
        capture = copy;
    }

    /**
     * Queues a copy of an image for saving.
     */
    public synchronized void saveBitmap(Bitmap bitmap) {
        queue(bitmap, packageName, true);
    }

    public List<ShotCallback> getCallbacks() {
        return callbacks;
    }

    public synchronized Bitmap getBitmap() {
        return capture;
    }

    /**
     * A copy of the current screenshot that belongs to the caller, which may recycle it.
     */
    public synchronized Bitmap getScreenshotBitmap() {
        return capture == null || capture.isRecycled() ? null : capture.copy(capture.getConfig(), false);
    }

    public synchronized String getPackageName() {
        return packageName;
    }

    /**
     * The screen-width copy stored by CaptureTask; after BlurTask it is the blurred background.
     */
    public synchronized void setBlurBitmap(Bitmap bitmap) {
        blur = bitmap;
    }

    public synchronized Bitmap getBlurBitmap() {
        return blur;
    }

    public synchronized String getCacheInfo() {
        int queued;
        synchronized (callbacks) {
            queued = callbacks.size();
        }
        return "capture=" + capture + ", blur=" + blur + ", holds=" + holds + ", queued=" + queued;
    }
}
