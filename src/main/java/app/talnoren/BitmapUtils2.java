/*
 * Static helpers for the capture bitmaps: copying, moving hardware bitmaps into ashmem-backed
 * ones, recycling, and stacking a list of bitmaps vertically into one. joinBitmaps sizes its
 * output from the first bitmap's width and config and the summed heights of all of them. It then
 * draws through drawBitmapsStacked and drawBitmaps, which advance a running y offset per bitmap.
 * joinBitmaps and drawBitmaps log failures under the padded TalnoRen tag instead of throwing them.
 */
package app.talnoren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;

import app.log.AppLog;

import java.util.List;

public class BitmapUtils2 {
  private static final String TAG = "[TalnoRen]" + AppLog.padTag("BitmapUtils");

  /**
   * Returns null for a null or recycled bitmap. Otherwise it returns an immutable copy with the
   * same config, since the false argument asks for a non-mutable result.
   */
  public static Bitmap copyImmutable(Bitmap bitmap) {
    Bitmap copy = null;
    if (!isUsable(bitmap)) {
      AppLog.logVerbose(AppLog.LogCategory.CAPTURE, TAG, "copyImmutableBitmap ERROR: bitmap is unavailable: " + bitmap);
    } else {
      copy = bitmap.copy(bitmap.getConfig(), false);
    }
    AppLog.logVerbose(AppLog.LogCategory.CAPTURE, TAG, "copyImmutableBitmap : origin=" + bitmap + ", copy=" + copy);
    return copy;
  }

  /**
   * A null bitmap is returned unchanged. A conversion happens only when force is set or the config
   * is HARDWARE. The source is recycled only if recycleSource is set and the conversion produced a
   * different object, so the returned bitmap is never one that was just recycled here.
   */
  public static Bitmap createAshmem(Bitmap bitmap, boolean force, boolean recycleSource) {
    if (bitmap == null) {
      AppLog.logVerbose(AppLog.LogCategory.CAPTURE, TAG, "createAshmemBitmap : null");
    } else if (force || isHardware(bitmap)) {
      long uptimeMillis = SystemClock.uptimeMillis();
      Bitmap createAshmemBitmap = bitmap.createAshmemBitmap();
      if (createAshmemBitmap != bitmap && recycleSource) {
        recycleBitmap(bitmap);
      }
      long uptimeMillis2 = SystemClock.uptimeMillis();
      AppLog.logVerbose(AppLog.LogCategory.CAPTURE, TAG, "createAshmemBitmap : hardware, spend=" + (uptimeMillis2 - uptimeMillis));
      return createAshmemBitmap;
    } else {
      AppLog.logVerbose(AppLog.LogCategory.CAPTURE, TAG, "createAshmemBitmap : already");
    }
    return bitmap;
  }

  public static void drawBitmaps(String tag, List<Bitmap> list, int left, int top, int width, int clipTop, int clipBottom, Canvas canvas, Bitmap.Config config, Paint paint) {
    int y = top;
    // Adds Paint.FILTER_BITMAP_FLAG (value 2) and clears nothing, so scaled draws are filtered.
    // The filter stays on the canvas after this method returns.
    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 2));
    int size = list.size();
    for (int index = 0; index < size; index++) {
      try {
        Bitmap bitmap = list.get(index);
        if (bitmap != null) {
          if (!bitmap.isRecycled()) {
            int height = bitmap.getHeight();
            // The source spans the bitmap's full height from x=left to left+width. The destination
            // is the same rectangle moved down to y - clipTop. Example: heights 100 and 100, top
            // 0, clipTop 150, clipBottom 300. The first bitmap has nextY 100, which is not above
            // 150, so it is skipped. The second has y 100 and nextY 200, so it is drawn with its
            // top at -50.
            Rect rect = new Rect(left, 0, width + left, height);
            Rect rect2 = new Rect(rect);
            rect2.offset(0, y - clipTop);
            int nextY = y + height;
            // A non-positive clipBottom means no lower limit
            if (nextY > clipTop && (y < clipBottom || clipBottom <= 0)) {
              canvas.drawBitmap(bitmap, rect, rect2, paint);
            }
            // y advances only for non-null, unrecycled bitmaps, so skipped entries take no
            // vertical space.
            y = nextY;
          }
        }
      } catch (Exception e) {
        // An exception on one bitmap is logged, and the loop continues with the next index.
        AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, "drawBitmaps " + tag + " ERROR : " + Log.getStackTraceString(e));
      }
    }
  }

  /**
   * Reads only the first bitmap's config; an empty list gives null.
   */
  public static Bitmap.Config getFirstConfig(List<Bitmap> list) {
    if (list.size() > 0) {
      return list.get(0).getConfig();
    }
    return null;
  }

  /**
   * Sums every bitmap's height; a null list gives 0.
   */
  public static int totalHeight(List<Bitmap> list) {
    int height = 0;
    if (list != null) {
      for (Bitmap bitmap : list) {
        height += bitmap.getHeight();
      }
    }
    return height;
  }

  public static int firstWidth(List<Bitmap> list) {
    if (list == null || list.size() <= 0) {
      return 0;
    }
    return list.get(0).getWidth();
  }

  /**
   * Null or empty input gives null. A single bitmap is returned itself rather than copied, so
   * recycling the result also recycles the list's element.
   */
  public static Bitmap joinBitmaps(String tag, List<Bitmap> list) {
    if (list == null) {
      return null;
    }
    int size = list.size();
    if (size == 0) {
      return null;
    }
    if (size == 1) {
      return list.get(0);
    }
    Bitmap bitmap = null;
    try {
      // Holding the list's monitor keeps width, height and drawing consistent against other code
      // that also synchronizes on this list.
      synchronized (list) {
        int firstWidth = firstWidth(list);
        int totalHeight = totalHeight(list);
        Bitmap.Config firstConfig = getFirstConfig(list);
        bitmap = Bitmap.createBitmap(firstWidth, totalHeight, firstConfig);
        Canvas canvas = new Canvas(bitmap);
        drawBitmapsStacked(tag, list, 0, 0, firstWidth, canvas, firstConfig, null);
        // Detaches the output bitmap from the canvas before it is handed back.
        canvas.setBitmap(null);
        return bitmap;
      }
    } catch (OutOfMemoryError e) {
      // Building a stack-trace string can itself run out of memory, so a second OutOfMemoryError
      // falls back to a short message carrying only the tag.
      try {
        AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, "joinBitmaps ERROR : " + Log.getStackTraceString(e));
      } catch (OutOfMemoryError e2) {
        AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, "joinBitmaps ERROR : OutOfMemoryError@" + tag);
      }
    } catch (Exception e) {
      AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, "joinBitmaps ERROR : " + Log.getStackTraceString(e));
    }
    return bitmap;
  }

  /**
   * Always returns null, so callers can write field = recycleBitmap(field). The lock on the bitmap
   * keeps the recycled check and the recycle together against other code locking the same bitmap.
   */
  public static Bitmap recycleBitmap(Bitmap bitmap) {
    if (bitmap != null) {
      synchronized (bitmap) {
        if (!bitmap.isRecycled()) {
          bitmap.recycle();
        }
      }
    }
    return null;
  }

  public static Bitmap toAshmem(Bitmap bitmap) {
    return createAshmem(bitmap, false, true);
  }

  public static void drawBitmapsStacked(String tag, List<Bitmap> list, int left, int top, int width, Canvas canvas, Bitmap.Config config, Paint paint) {
    // clipTop 0 and clipBottom -1 disable clipping, so every usable bitmap is drawn stacked from
    // top.
    drawBitmaps(tag, list, left, top, width, 0, -1, canvas, config, paint);
  }

  public static int heightOf(Bitmap bitmap) {
    if (bitmap == null) {
      return 0;
    }
    return bitmap.getHeight();
  }

  public static boolean isUsable(Bitmap bitmap) {
    if (bitmap == null) {
      return false;
    }
    // true ^ isRecycled() is the same as !isRecycled().
    return true ^ bitmap.isRecycled();
  }

  public static boolean isHardware(Bitmap bitmap) {
    // Compares the config's enum name with the string HARDWARE instead of the enum constant.
    return "HARDWARE".equals(bitmap.getConfig().name());
  }

  /**
   * Recycles previous unless it is the same object as bitmap, then returns bitmap, so field =
   * replaceBitmap(newBitmap, field) swaps the two in one step.
   */
  public static Bitmap replaceBitmap(Bitmap bitmap, Bitmap previous) {
    if (previous != bitmap) {
      recycleBitmap(previous);
    }
    return bitmap;
  }
}
