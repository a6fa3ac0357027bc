package app.cache;

import android.graphics.Bitmap;

import java.util.LinkedList;

import app.log.AppLog;
import app.talnoren.BitmapUtils2;

/**
 * Keeps the unscaled page bitmaps, one per stitched frame, while long shots are scaled down, so
 * the saved image can be built from them. dismiss stops the collection once the scaler is ready.
 */
public final class ModeController {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ModeController");

    private final LinkedList<Bitmap> bitmaps = new LinkedList<>();
    private boolean dismissed = false;

    private static class Holder {
        private static final ModeController INSTANCE = new ModeController();
    }

    private ModeController() {
    }

    public static ModeController getInstance() {
        return Holder.INSTANCE;
    }

    public void addBitmap(Bitmap bitmap) {
        synchronized (bitmaps) {
            if (dismissed) {
                BitmapUtils2.recycleBitmap(bitmap);
                return;
            }
            bitmaps.add(bitmap);
            AppLog.logVerbose(AppLog.LogCategory.CACHE, TAG, "add OriginBitmapCache bitmap : count=" + bitmaps.size());
        }
    }

    public LinkedList<Bitmap> getBitmaps() {
        return bitmaps;
    }

    /** The unscaled pages, in frame order, for building the saved image. */
    public LinkedList<Bitmap> getBlockList() {
        synchronized (bitmaps) {
            return new LinkedList<>(bitmaps);
        }
    }

    public int getCurrentIndex() {
        synchronized (bitmaps) {
            return bitmaps.size() - 1;
        }
    }

    /** Frees the page at index, keeping the slot so later indexes still match their frames. */
    public void releaseBitmap(int index) {
        synchronized (bitmaps) {
            if (index >= 0 && index < bitmaps.size()) {
                BitmapUtils2.recycleBitmap(bitmaps.set(index, null));
            }
        }
    }

    public void dismiss() {
        synchronized (bitmaps) {
            dismissed = true;
        }
    }

    /** Frees every kept page. */
    public void clearMode() {
        synchronized (bitmaps) {
            for (Bitmap bitmap : bitmaps) {
                BitmapUtils2.recycleBitmap(bitmap);
            }
            bitmaps.clear();
        }
    }

    /** Frees every kept page and collects again for the next long shot. */
    public void reset() {
        synchronized (bitmaps) {
            clearMode();
            dismissed = false;
        }
    }
}
