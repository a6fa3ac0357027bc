/*
 * Process-wide holder for one long screenshot bitmap and the parts it is cut into for saving, with
 * most state guarded by one lock. A caller enables the store, passes the bitmap to setLongBitmap,
 * calls splitLongBitmap to fill the part list and set finished, then reads the parts and origin. A
 * normal release waits until notifySaved has run, while releaseCache(true) frees everything at
 * once.
 */
package app.cache;

import android.graphics.Bitmap;

import app.log.AppLog;
import app.log.Logger2;
import app.log.MemoryLog;
import app.talnoren.BitmapUtils2;

import java.util.ArrayList;
import java.util.List;

public class BitmapStore {
  private static final String TAG = "[TalnoRen]" + AppLog.padTag("StoreCache");

  private final Object lock = new Object();

  /**
   * saveNotified records that notifySaved ran; releasePending records a release asked for before
   * that, which notifySaved then carries out.
   */
  private volatile boolean saveNotified = false;
  private volatile boolean releasePending = false;
  private volatile ArrayList<Bitmap> bitmaps = null;
  private volatile Bitmap longBitmap = null;
  private volatile int originX = 0;
  private volatile int originY = 0;
  private volatile boolean finished = false;
  private volatile boolean enabled = false;

  //Instance Holder
  private static class InstanceHolder {
    /**
     * Created on the first getInstance call, when this holder class is loaded; the JVM initializes
     * a class only once, so concurrent first callers share one instance.
     */
    private static BitmapStore INSTANCE = new BitmapStore();
  }

  private BitmapStore() {
    saveNotified = false;
  }

  public static BitmapStore getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public void release() {
    releaseCache(false);
  }

  /** A long screenshot starts using the store (it keeps the long bitmap it is given) until it is released. */
  public void setEnabled(boolean enabled) {
    // Written without the lock; releaseCache resets it to false, so each capture must enable the
    // store again.
    this.enabled = enabled;
  }

  public int getOriginX() {
    synchronized (lock) {
      return originX;
    }
  }

  public int getOriginY() {
    synchronized (lock) {
      return originY;
    }
  }

  /**
   * Returns the live list, not a copy; it is null before a split and after a release.
   */
  public List<Bitmap> getBitmaps() {
    synchronized (lock) {
      return bitmaps;
    }
  }

  public boolean isFinished() {
    synchronized (lock) {
      return finished;
    }
  }

  public void notifySaved() {
    Logger2.debug(TAG, "notifySaved");
    boolean pending;
    synchronized (lock) {
      saveNotified = true;
      pending = releasePending;
    }
    if (pending) {
      release();
    }
  }

  /**
   * Unless forced, a release that arrives before notifySaved only sets releasePending and returns.
   * For example, release() followed by notifySaved() frees the bitmaps inside notifySaved.
   */
  public void releaseCache(boolean ifForceRelease) {
    MemoryLog.logNativeMemory("StoreCache : before release-ifForceRealease=" + ifForceRelease);
    synchronized (lock) {
      if (!(ifForceRelease || saveNotified)) {
        releasePending = true;
        Logger2.debug(TAG, "release--return");
        return;
      }

      saveNotified = false;
      releasePending = false;
      enabled = false;
      if (bitmaps != null) {
        bitmaps.forEach(BitmapUtils2::recycleBitmap);
      }

      longBitmap = BitmapUtils2.recycleBitmap(longBitmap);
      bitmaps = null;
      originX = 0;
      originY = 0;
      finished = false;
    }
    MemoryLog.logNativeMemory("StoreCache : after release");
  }

  /**
   * An unusable bitmap, or one given while the store is not enabled, is ignored and the previous one is kept; otherwise the previous one is
   * recycled before being replaced.
   */
  public void setLongBitmap(final Bitmap longBitmap, final int viewportWidth, final int viewportHeight) {
    if (enabled && BitmapUtils2.isUsable(longBitmap)) {
      synchronized (lock) {
        BitmapUtils2.recycleBitmap(this.longBitmap);
        this.longBitmap = longBitmap;
        this.originX = viewportWidth;
        this.originY = viewportHeight;
      }
    }

  }

  public void splitLongBitmap() {
    synchronized (lock) {
      if (!BitmapUtils2.isUsable(longBitmap)) {
        return;
      }
      int height = longBitmap.getHeight();
      int width = longBitmap.getWidth();
      bitmaps = new ArrayList<>();

      // Bitmaps taller than 10000 px become height/10000 + 1 strips. For a height of 25000 that
      // gives 3 strips of 8333, with the last taking 25000 - 16666 = 8334.
      if (height > 10000) {
        int imageCount = (height / 10000) + 1;
        int subImageHeight = height / imageCount;
        AppLog.logVerbose(AppLog.LogCategory.SAVE, TAG, "tryToSplitBigImage : split large longshot to " + imageCount + " sub part.");
        int sumHeight = 0;

        boolean errorHappen = false;
        while (imageCount > 0) {
          Bitmap imageBitmap;

          // the last part takes the remaining height
          if (imageCount == 1) {
            subImageHeight = height - sumHeight;
          }

          imageBitmap = Bitmap.createBitmap(longBitmap, 0, sumHeight, width, subImageHeight);
          MemoryLog.logNativeMemory("TaskSaveLong : After split image [" + imageCount + "]");
          // RGB_565 uses 2 bytes per pixel; if the copy is unusable, the original strip is kept.
          Bitmap rgb565Bitmap = imageBitmap.copy(Bitmap.Config.RGB_565, true);
          if (BitmapUtils2.isUsable(rgb565Bitmap)) {
            BitmapUtils2.recycleBitmap(imageBitmap);
            imageBitmap = rgb565Bitmap;
          }
          MemoryLog.logNativeMemory("TaskSaveLong : After transfer image [" + imageCount + "] to RGB565");

          if (!BitmapUtils2.isUsable(imageBitmap)) {
            errorHappen = true;
            AppLog.logDebug(AppLog.LogCategory.SAVE, TAG, "tryToSplitBigImage ERROR : fail to create split capture");
            break;
          }

          bitmaps.add(imageBitmap);
          sumHeight += subImageHeight;
          MemoryLog.logBitmap("TaskSaveLong : split bitmap [" + imageCount + "]", imageBitmap);
          imageCount--;
        }

        // The long bitmap is recycled only when every strip was created.
        if (!errorHappen) {
          longBitmap = BitmapUtils2.recycleBitmap(longBitmap);
        }
      }

      // Reached when the bitmap was short enough not to split or when splitting failed. Any strips
      // are recycled, and the whole bitmap becomes the only entry, now owned by the list.
      if (BitmapUtils2.isUsable(longBitmap)) {
        bitmaps.forEach(BitmapUtils2::recycleBitmap);
        bitmaps.clear();
        bitmaps.add(longBitmap);
        longBitmap = null;
      }

      finished = true;
    }
  }

}
