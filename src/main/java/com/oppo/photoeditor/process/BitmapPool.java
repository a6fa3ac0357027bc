/*
 * Keeps a small pool of mutable ARGB_8888 bitmaps for reuse, so editing steps can take one of
 * matching size instead of allocating a new one. recycle clears a bitmap and parks it, evicting
 * and recycling the oldest once the limit is reached. getBitmap hands out the most recently parked
 * bitmap of exact width and height, optionally allocating a fresh ARGB_8888 one. cloneFrom copies
 * a source's pixels into such a bitmap. All access to the pool list happens under the instance
 * monitor.
 */
package com.oppo.photoeditor.process;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;

public class BitmapPool {

    private static final String TAG = "BitmapPool";

    private final int mPoolLimit;
    /**
     * Ordered oldest first: recycle appends at the end and evicts index 0, while getBitmap scans
     * from the end. Only recycle adds entries, so every pooled bitmap is ARGB_8888.
     */
    private final ArrayList<Bitmap> mPool;

    /**
     * Marked volatile so that a thread seeing the shared pool outside the lock in instance() also
     * sees it fully constructed.
     */
    private static volatile BitmapPool sBitmapPool = null;

    public static BitmapPool instance() {
        if (sBitmapPool == null) {
            synchronized (BitmapPool.class) {
                if (sBitmapPool == null) {
                    sBitmapPool = new BitmapPool(2);
                }
            }
        }
        return sBitmapPool;
    }

    public BitmapPool(int limit) {
        mPoolLimit = limit;
        mPool = new ArrayList<Bitmap>(mPoolLimit);
    }

    public synchronized void clear() {
        for (Bitmap bitmap : mPool) {
            bitmap.recycle();
        }
        mPool.clear();
    }

    public Bitmap cloneFrom(Bitmap source) {
        Bitmap bitmap = getBitmap(source.getWidth(), source
                .getHeight(), true);
        new Canvas(bitmap).drawBitmap(source, 0, 0, null);
        return bitmap;
    }

    public synchronized Bitmap getBitmap(int width, int height) {
        for (int i = mPool.size() - 1; i >= 0; i--) {
            Bitmap bitmap = mPool.get(i);
            if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                return mPool.remove(i);
            }
        }
        return null;
    }

    public void recycle(Bitmap bitmap) {
        if (bitmap == null || !bitmap.isMutable() || bitmap.isRecycled()) {
            return;
        }
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            bitmap.recycle();
            return;
        }
        // Clearing to transparent before pooling keeps a reused bitmap from showing old pixels;
        // this pixel work runs outside the lock.
        bitmap.eraseColor(0);
        bitmap.reconfigure(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        synchronized (this) {
            // With limit 2 and pool [A, B], recycling C recycles A and leaves [B, C].
            if (mPool.size() >= mPoolLimit) {
                mPool.remove(0).recycle();
            }
            mPool.add(bitmap);
        }
    }

    public Bitmap cloneFrom(Bitmap source, boolean newBitmap) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap bitmap;
        if (newBitmap) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = getBitmap(width, height, true);
        }
        new Canvas(bitmap).drawBitmap(source, 0, 0, null);
        return bitmap;
    }

    public synchronized Bitmap getBitmap(int width, int height, boolean create) {
        for (int i = mPool.size() - 1; i >= 0; i--) {
            Bitmap bitmap = mPool.get(i);
            if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                return mPool.remove(i);
            }
        }
        return create ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null;
    }
}
