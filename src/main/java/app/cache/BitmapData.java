package app.cache;

import android.graphics.Bitmap;

import app.talnoren.BitmapUtils2;

/**
 * One frame of a long image: the page bitmap and the rows start..end of it that the image shows
 * (end -1 means down to the bitmap's bottom). A frame stays in use until the stitch session moves
 * on; once it is stitched into a cache, only the cache releases it.
 */
public class BitmapData {
    private Bitmap bitmap;
    private int start = 0;
    private int end = -1;
    private String sourcePath = null;
    private boolean stitched = false;
    private boolean inUse = true;
    private boolean valid = true;

    public BitmapData() {
        this(null);
    }

    public BitmapData(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public synchronized int getEnd() {
        return end >= 0 ? end : BitmapUtils2.heightOf(bitmap);
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /** Rows this frame adds to the image. */
    public int getHeight() {
        return Math.max(0, getEnd() - start);
    }

    /**
     * The shown rows as a bitmap: the page bitmap itself when all of it shows, otherwise a new
     * bitmap the caller recycles.
     */
    public synchronized Bitmap getClippedBitmap() {
        if (!BitmapUtils2.isUsable(bitmap)) {
            return null;
        }
        int height = getHeight();
        if (start == 0 && height == bitmap.getHeight()) {
            return bitmap;
        }
        if (height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, 0, start, bitmap.getWidth(), height);
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String path) {
        this.sourcePath = path;
    }

    public void setStitched(boolean stitched) {
        this.stitched = stitched;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    /**
     * Marking a frame invalid frees its bitmap, unless the frame was stitched into a cache.
     */
    public synchronized void setValid(boolean valid) {
        this.valid = valid;
        if (!valid && !stitched) {
            bitmap = BitmapUtils2.recycleBitmap(bitmap);
        }
    }

    /** Frees the bitmap when forced or when the frame is no longer in use and not stitched into a cache. */
    public synchronized void release(boolean force) {
        if (force || (!inUse && !stitched)) {
            bitmap = BitmapUtils2.recycleBitmap(bitmap);
        }
    }

    /** A frame with its own copy of the bitmap, so it survives the release of this one. */
    public synchronized BitmapData copy() {
        Bitmap copied = BitmapUtils2.isUsable(bitmap) ? bitmap.copy(bitmap.getConfig(), bitmap.isMutable()) : null;
        BitmapData data = new BitmapData(copied);
        data.start = start;
        data.end = end;
        data.sourcePath = sourcePath;
        return data;
    }

    public String describe() {
        return "{" + sourcePath + ":" + getStart() + ".." + getEnd() + ":valid=" + valid + ":stitched=" + stitched
                + ":" + bitmap + "}";
    }
}
