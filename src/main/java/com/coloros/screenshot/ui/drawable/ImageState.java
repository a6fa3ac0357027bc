/*
 * Holds the bitmap list and the system bar buffers behind one or more ImageDrawable instances,
 * which newDrawable creates around this same state. The constructor copies both input lists, and
 * all bitmap access is synchronized on mContents. drawImage first draws the bitmaps through
 * BitmapUtils2.drawBitmaps, then overlays each visible status or navigation bar at a vertical
 * position worked out from the offset, the total bitmap height and the trim size. When the
 * contents are marked reused, recycle and updateBitmaps leave the bitmaps alone.
 */
package com.coloros.screenshot.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.log.AppLog;

import app.cache.BitmapStore;

import app.feature.FeatureFlag;

import app.talnoren.BitmapUtils2;
import app.talnoren.ShotBuffer;

import screenshot.longshot.LongshotScaler;

import java.util.ArrayList;
import java.util.List;

class ImageState extends Drawable.ConstantState {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ImageDrawable");

    private final List<Bitmap> mContents = new ArrayList<>();
    private final List<ShotBuffer> mSystemBars = new ArrayList<>();

    private final String mOwner;
    /**
     * When true, this state never recycles the bitmaps, only drops its references to them.
     */
    private final boolean mReusedContents;

    ImageState(List<Bitmap> bitmaps, List<ShotBuffer> systemBars, String owner) {
        this(bitmaps, systemBars, owner, false);
    }

    ImageState(List<Bitmap> bitmaps, List<ShotBuffer> systemBars,
            String owner, boolean reused) {
        updateContents(mContents, bitmaps);
        updateSystemBars(mSystemBars, systemBars);
        mOwner = owner;
        mReusedContents = reused;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ImageState other = (ImageState) obj;
        // Counts only usable bitmaps here, then compares the full lists by size and by reference
        // identity at each index.
        if (getImageCount() != other.getImageCount())
            return false;

        // The lists are copied before the element-by-element comparison.
        List<Bitmap> localContent = new ArrayList<>(mContents);
        List<Bitmap> otherContent = new ArrayList<>(other.mContents);
        int size = localContent.size();
        if (size != otherContent.size()) {
            return false;
        }

        for (int idx = 0; idx < size; ++idx) {
            if (localContent.get(idx) != otherContent.get(idx)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int getChangingConfigurations() {
        return 0;
    }

    Bitmap.Config getConfig() {
        synchronized (mContents) {
            return BitmapUtils2.getFirstConfig(mContents);
        }
    }

    List<Bitmap> getContents() {
        synchronized (mContents) {
            // The lock covers only the return: the caller receives the live list and uses it
            // outside the lock.
            return mContents;
        }
    }

    int getImageCount() {
        synchronized (mContents) {
            // Stream count yields a long, which is narrowed to int.
            return Long.valueOf(mContents.stream()
                    .filter(BitmapUtils2::isUsable)
                    .count())
                    .intValue();
        }
    }

    int getIntrinsicHeight() {
        synchronized (mContents) {
            return BitmapUtils2.totalHeight(mContents);
        }
    }

    int getIntrinsicWidth() {
        synchronized (mContents) {
            return BitmapUtils2.firstWidth(mContents);
        }
    }

    List<ShotBuffer> getSystemBars() {
        return mSystemBars;
    }

    boolean isImageValid() {
        synchronized (mContents) {
            for (Bitmap bitmap : mContents) {
                if (BitmapUtils2.isUsable(bitmap)) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public Drawable newDrawable() {
        return new ImageDrawable(this);
    }

    void recycle() {
        // Reused contents are left intact, including the list itself, so getImageCount and
        // isImageValid still see them afterwards.
        if (!mReusedContents) {
            synchronized (mContents) {
                AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "recycle : " + mContents.size());
                mContents.forEach(BitmapUtils2::recycleBitmap);
                mContents.clear();
            }
        } else {
            AppLog.logVerbose(AppLog.LogCategory.VIEW,
                    TAG, "recycle : do not recycle since contents are reused");
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\n");

        synchronized (mContents) {
            int size = mContents.size();
            // With the flag on, one line is written per bitmap, as "[i]w=..,h=.." or "[i]
            // invalid". Otherwise a single summary of owner, count, widest width and summed height
            // is written.
            if (FeatureFlag.DRAWABLE_BITMAPS.isEnabled()) {
                for (int idx = 0; idx < size; ++idx) {
                    Bitmap bitmap = mContents.get(idx);
                    sb.append("[");
                    sb.append(idx);
                    sb.append("]");
                    if (BitmapUtils2.isUsable(bitmap)) {
                        sb.append("w=");
                        sb.append(bitmap.getWidth());
                        sb.append(",h=");
                        sb.append(bitmap.getHeight());
                    } else {
                        sb.append(" invalid");
                    }
                    sb.append("\n");
                }
            } else {
                // An empty list, or any null or recycled bitmap, marks the summary invalid. For
                // example, two live bitmaps of 1080x2000 and 1080x1500 give count=2, w=1080,
                // h=3500, valid=true.
                boolean valid = size > 0;
                int width = 0;
                int height = 0;
                for (int idx = 0; idx < size; ++idx) {
                    Bitmap bitmap = mContents.get(idx);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        width = Math.max(width, bitmap.getWidth());
                        height += bitmap.getHeight();
                    } else {
                        valid = false;
                        AppLog.logDebug(AppLog.LogCategory.VIEW,
                                TAG, "invalided(" + idx + "): " + bitmap);
                    }
                }

                sb.append("owner=");
                sb.append(mOwner);
                sb.append(", count=");
                sb.append(size);
                sb.append(", w=");
                sb.append(width);
                sb.append(", h=");
                sb.append(height);
                sb.append(", valid=");
                sb.append(valid);
            }
        }

        sb.append("}");

        return sb.toString();
    }

    void updateBitmaps(List<Bitmap> bitmaps) {
        synchronized (mContents) {
            // Old bitmaps are recycled before replacement unless the contents are marked reused.
            if (!mReusedContents) {
                // Old bitmaps are recycled before the list is cleared. bitmaps must not be null,
                // because addAll throws only after the old contents are already gone.
                mContents.forEach(BitmapUtils2::recycleBitmap);
            }
            mContents.clear();
            mContents.addAll(bitmaps);
        }
    }

    private boolean needDrawOriginBar() {
        LongshotScaler scaler = LongshotScaler.getInstance();
        // True only once the store reports it is finished and scaling is active but the scaler is
        // not yet ready. This selects the unscaled navigation bar over the scaled one.
        return BitmapStore.getInstance().isFinished() && scaler.isScaleActive() && !scaler
                .isReady();
    }

    void drawImage(Canvas canvas, Paint paint, Matrix matrix, Rect bounds,
            int trimSize, int offsetHeight, int shiftHeight, int previewHeight,
            boolean ignoreOffset, boolean includeLine) {
        if (matrix != null) {
            // Concatenated first, so the matrix applies to both the bitmaps and the bar overlays.
            canvas.concat(matrix);
        }
        int intrinsicHeight = getIntrinsicHeight();
        int nativeHeight;
        synchronized (mContents) {
            int nativeWidth = BitmapUtils2.firstWidth(mContents);
            nativeHeight = BitmapUtils2.totalHeight(mContents);
            Bitmap.Config config = BitmapUtils2.getFirstConfig(mContents);
            // The bitmaps are drawn before any bar, so every bar is painted on top of the content.
            BitmapUtils2.drawBitmaps(mOwner, mContents, 0, offsetHeight,
                    nativeWidth, shiftHeight, previewHeight, canvas, config, paint);
        }
        synchronized (mSystemBars) {
            for (ShotBuffer buffer : mSystemBars) {
                if (!buffer.isVisible()) {
                    continue;
                }
                if (!BitmapUtils2.isUsable(buffer.getBitmap())) {
                    continue;
                }

                // Copied so the offset applied below does not change the buffer's own bounds.
                Rect nativeBounds = new Rect(buffer.getBounds());
                if (nativeBounds.isEmpty()) {
                    continue;
                }

                boolean draw = true;
                int translate = 0;
                switch (buffer.getTarget()) {
                    case NAVIGATION_BAR: {
                        // The bar is hidden when it would be replaced by the unscaled bar, or when
                        // the trim exceeds the bar's height.
                        if (needDrawOriginBar() || trimSize > nativeBounds.height()) {
                            draw = false;
                        } else if (includeLine && trimSize == 0) {
                            translate = -offsetHeight;
                        } else {
                            // Moves the bar so its bottom lands at offsetHeight + nativeHeight +
                            // trimSize. For example, with an offset of 0, a content height of
                            // 5000, a bar bottom of 2400 and a trim of 60, the translate is 2660
                            // and the new bottom is 5060.
                            translate = offsetHeight + nativeHeight
                                    - nativeBounds.bottom + trimSize;
                        }
                        break;
                    }
                    case NotSCALE_NAVIGATION_BAR: {
                        LongshotScaler scaler = LongshotScaler.getInstance();
                        if (needDrawOriginBar()) {
                            float scale = scaler.getLongshotScale();
                            // The trim and offsets are converted by dividing by the longshot
                            // scale. A scale of 0.5 turns a trim of 60 into 120, and the final sum
                            // is truncated to int.
                            float nativeTrim = trimSize / scale;
                            if (nativeTrim > nativeBounds.height()) {
                                draw = false;
                            } else if (includeLine && trimSize == 0) {
                                translate = -offsetHeight;
                            } else {
                                translate = (int) (offsetHeight / scale + nativeHeight / scale
                                        - nativeBounds.bottom + nativeTrim);
                            }
                        } else {
                            draw = false;
                        }
                        break;
                    }
                    case STATUS_BAR:
                        if (ignoreOffset) {
                            translate = -offsetHeight;
                        } else {
                            // Aligns the bar with the end of the drawable bounds. For example, an
                            // offset of 0, an intrinsic height of 5000 and a bounds height of 2400
                            // shift the bar down by 2600.
                            translate = offsetHeight
                                    + intrinsicHeight - bounds.height();
                        }
                        break;
                    default:
                        // Any other target is skipped entirely, not drawn at its untranslated
                        // position.
                        continue;
                }

                if (draw) {
                    nativeBounds.offset(0, translate);
                    // Usability is checked again inside the access callback before drawing. A null
                    // source rect draws the whole bitmap scaled into the shifted bounds.
                    buffer.accessBitmap(bitmap -> {
                        if (BitmapUtils2.isUsable(bitmap)) {
                            canvas.drawBitmap(bitmap, null, nativeBounds, paint);
                        }
                    });
                }
            }
        }

    }

    private void updateContents(List<Bitmap> localBuffer, List<Bitmap> remoteBuffer) {
        synchronized (localBuffer) {
            // The list is cleared before copying, and the source list is locked while it is read.
            // A null source leaves the list empty.
            localBuffer.clear();
            if (remoteBuffer != null) {
                synchronized (remoteBuffer) {
                    localBuffer.addAll(remoteBuffer);
                }
            }
        }
    }

    private void updateSystemBars(List<ShotBuffer> localBars, List<ShotBuffer> remoteBars) {
        synchronized (localBars) {
            // Same copy rule as for the bitmaps: clear first, lock the source while reading, and
            // treat null as empty.
            localBars.clear();
            if (remoteBars != null) {
                synchronized (remoteBars) {
                    localBars.addAll(remoteBars);
                }
            }
        }
    }
}
