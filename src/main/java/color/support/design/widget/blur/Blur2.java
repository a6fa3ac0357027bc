/*
 * Contract for blurring a bitmap and for freeing the blur's resources.
 */
package color.support.design.widget.blur;

import android.graphics.Bitmap;

public interface Blur2 {
    Bitmap blur(Bitmap src, boolean isSimple, int algotithm);

    void release();
}
