package app.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.log.AppLog;
import app.talnoren.BitmapUtils2;

/**
 * Turns page bitmaps into frames and frames back into one long bitmap.
 */
public final class BitmapConverter {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("BitmapConverter");

    private BitmapConverter() {
    }

    /** A frame showing the whole page; null for no bitmap. */
    public static BitmapData convert(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapData(bitmap);
    }

    /** The shown rows of every usable frame, in order. */
    public static List<Bitmap> toList(BitmapCollection bitmaps) {
        List<Bitmap> list = new ArrayList<>();
        synchronized (bitmaps) {
            for (BitmapData data : bitmaps) {
                Bitmap clipped = data.getClippedBitmap();
                if (clipped != null) {
                    list.add(clipped);
                }
            }
        }
        return list;
    }

    /**
     * Draws the frames one under the other and keeps the rows top..height of the result. When
     * blocks (the unscaled pages, one per frame) are given, the image is built at their size and
     * each frame is drawn from its block where one is left. filter smooths scaled drawing.
     */
    public static Bitmap stitch(String tag, BitmapCollection bitmaps, int top, int height, boolean filter,
            LinkedList blocks) {
        synchronized (bitmaps) {
            BitmapData first = bitmaps.peekFirst();
            if (first == null || !BitmapUtils2.isUsable(first.getBitmap()) || height - top <= 0) {
                return null;
            }
            Bitmap firstBitmap = first.getBitmap();
            int width = firstBitmap.getWidth();
            float scale = 1.0F;
            if (blocks != null && !blocks.isEmpty() && blocks.get(0) instanceof Bitmap
                    && BitmapUtils2.isUsable((Bitmap) blocks.get(0))) {
                scale = ((Bitmap) blocks.get(0)).getWidth() / (float) width;
            }
            try {
                Bitmap result = Bitmap.createBitmap(Math.round(width * scale), Math.round((height - top) * scale),
                        firstBitmap.getConfig() != null ? firstBitmap.getConfig() : Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                Paint paint = filter ? new Paint(Paint.FILTER_BITMAP_FLAG) : null;
                int y = -top;
                int index = 0;
                for (BitmapData data : bitmaps) {
                    Bitmap bitmap = data.getBitmap();
                    int rows = data.getHeight();
                    if (BitmapUtils2.isUsable(bitmap) && rows > 0 && y + rows > 0 && y < height - top) {
                        Bitmap block = blocks != null && index < blocks.size() && blocks.get(index) instanceof Bitmap
                                ? (Bitmap) blocks.get(index) : null;
                        Rect dst = new Rect(0, Math.round(y * scale), Math.round(width * scale), Math.round((y + rows) * scale));
                        if (BitmapUtils2.isUsable(block)) {
                            float blockScale = block.getWidth() / (float) bitmap.getWidth();
                            Rect src = new Rect(0, Math.round(data.getStart() * blockScale), block.getWidth(),
                                    Math.round(data.getEnd() * blockScale));
                            canvas.drawBitmap(block, src, dst, paint);
                        } else {
                            Rect src = new Rect(0, data.getStart(), bitmap.getWidth(), data.getEnd());
                            canvas.drawBitmap(bitmap, src, dst, paint);
                        }
                    }
                    y += Math.max(0, rows);
                    index++;
                }
                canvas.setBitmap(null);
                return result;
            } catch (OutOfMemoryError | RuntimeException e) {
                AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, "stitch " + tag + " ERROR : " + Log.getStackTraceString(e));
                return null;
            }
        }
    }
}
