package app.cache;

import android.graphics.Bitmap;

/**
 * One captured screenshot waiting to be saved: its bitmap and the package of the app it was taken
 * from. The save task writes the bitmap, then shared data keeps the callback until the next one
 * replaces it and release() runs.
 */
public class ShotCallback {
    private Bitmap bitmap;
    private final String path;

    public ShotCallback(Bitmap bitmap, String path) {
        this.bitmap = bitmap;
        this.path = path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The source package name, which the saver turns into the file-name suffix; may be null.
     */
    public String getPath() {
        return path;
    }

    /**
     * Recycles the bitmap unless the saver already did, and drops it.
     */
    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
