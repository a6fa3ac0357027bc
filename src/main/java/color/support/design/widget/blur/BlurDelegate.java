/*
 * Chooses a blur implementation once, at construction, and forwards both calls to it; when none
 * was chosen, blur returns null and release does nothing.
 */
package color.support.design.widget.blur;

import android.content.Context;
import android.graphics.Bitmap;

import com.calvofen.support.util.ColorDarkModeUtil;
import com.calvofen.support.util.ColorOSVersionUtil;

public class BlurDelegate implements Blur2 {

    private Blur2 delegate;

    public BlurDelegate(Context context, ColorBlurConfig config) {
        // A RenderScript blur is used only at version code 11 or higher outside night mode, and
        // this check is not repeated later.
        if (ColorOSVersionUtil.getColorOSVersionCode() >= 11 && !ColorDarkModeUtil.isNightMode(context)) {
            delegate = new RenderScriptBlur(context, config);
        }
    }

    @Override
    public Bitmap blur(Bitmap src, boolean isSimple, int algotithm) {
        if (delegate != null) {
            return delegate.blur(src, isSimple, algotithm);
        }
        return null;
    }

    @Override
    public void release() {
        if (delegate != null) {
            delegate.release();
        }
    }
}
