/*
 * Process-wide singleton that redraws a bitmap through a saturation color matrix. The paint is
 * cached for the last saturation value, and result bitmaps with their canvases are cached by
 * height, so repeated calls at one size reuse one bitmap and return the same object, overwriting
 * its earlier content.
 */
package color.support.design.widget.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.SparseArray;

public class SaturationHelper {

    /**
     * Keyed by height; an entry is reused only when the width also matches.
     */
    private SparseArray<Bitmap> bitmaps = new SparseArray<>();
    private SparseArray<Canvas> canvases = new SparseArray<>();
    private Canvas canvas;
    private Bitmap bitmap;
    private Paint paint;
    private float paintSaturation;

    private SaturationHelper() {
    }

    private volatile static SaturationHelper instance;

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock once the instance
     * exists, while the lock keeps two instances from being created.
     */
    public static SaturationHelper getInstance() {
        if (instance == null) {
            synchronized (SaturationHelper.class) {
                if (instance == null) {
                    instance = new SaturationHelper();
                }
            }
        }
        return instance;
    }


    private Paint createSaturationPaint(float saturation) {
        Paint paint = new Paint();
        ColorMatrix colorMatrixSaturation = new ColorMatrix();
        colorMatrixSaturation.setSaturation(saturation);
        ColorMatrix colorMatrix = new ColorMatrix();
        // Concatenating onto the identity matrix leaves the saturation matrix unchanged.
        colorMatrix.postConcat(colorMatrixSaturation);
        paint.setColorFilter(new ColorMatrixColorFilter(
                colorMatrix));
        return paint;
    }


    /**
     * saturate saturate the bitmap with given saturation factor.
     * <br/> <p><b>Note: </b>The saturation factor value range gose as following.
     * <br/>1 : origin status, 0 : gray, < 0,: anti color.
     *
     * @param source     original bitmap which need to change saturation status.
     * @param saturation saturation factor.
     * @return change the saturation bitmap.
     */
    public Bitmap saturate(Bitmap source, float saturation) {
        if (bitmaps == null) {
            bitmaps = new SparseArray<>();
        }

        if (canvases == null) {
            canvases = new SparseArray<>();
        }

        // The paint is built again only when the saturation value changes.
        if (paint == null || paintSaturation != saturation) {
            // The null check matters on the first call: paintSaturation starts at 0, so a first
            // saturation of 0 would otherwise keep a null paint.
            paint = createSaturationPaint(saturation);
            paintSaturation = saturation;
        }


        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap cacheBitmap = bitmaps.get(height);
        if (cacheBitmap != null && cacheBitmap.getWidth() == width && cacheBitmap.getHeight() == height) {
            bitmap = cacheBitmap;
            canvas = canvases.get(height);
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmaps.put(height, bitmap);
            canvas = new Canvas(bitmap);
            canvases.put(height, canvas);
        }
        if (canvas != null) {
            canvas.drawBitmap(source, 0f, 0f, paint);
        } else if (bitmap != null) {
            canvas = new Canvas(bitmap);
            canvas.drawBitmap(source, 0f, 0f, paint);
        }
        return bitmap;
    }
}
