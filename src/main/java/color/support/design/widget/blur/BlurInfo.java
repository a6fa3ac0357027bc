/*
 * Mutable holder that ColorBlurringView fills with the saturated blur result and its down-scale
 * factor before notifying observers.
 */
package color.support.design.widget.blur;

import android.graphics.Bitmap;

public class BlurInfo {

    private Bitmap bitmap;
    private int downScaleFactor;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setDownScaleFactor(int downScaleFactor) {
        this.downScaleFactor = downScaleFactor;
    }
}
