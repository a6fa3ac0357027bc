/*
 * Blurs a bitmap with RenderScript's intrinsic Gaussian blur at the config's radius. Each call
 * copies the input into an input allocation sized to it, runs the script into a matching output
 * allocation and copies the result into an output bitmap cached by height; allocations are rebuilt
 * only when the size changes. The lock keeps release() from destroying the allocations while a
 * blur is using them.
 */
package color.support.design.widget.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.util.HashMap;
import java.util.Map;

class RenderScriptBlur extends BaseBlur {
    private final RenderScript renderScript;
    private final ScriptIntrinsicBlur blurScript;
    private Allocation inAllocation;
    private Allocation outAllocation;
    private int width, height;
    private final Object lock = new Object();

    public RenderScriptBlur(Context context, ColorBlurConfig config) {
        super(config);
        renderScript = RenderScript.create(context);
        // U8_4 means four 8-bit channels per pixel, matching the ARGB_8888 bitmaps this class
        // receives.
        blurScript = ScriptIntrinsicBlur.create(renderScript,
                Element.U8_4(renderScript));
    }

    private Bitmap outputBitmap;

    private Map<Integer, Bitmap> bitmapCache = new HashMap<>();

    private Bitmap blurBitmap(Bitmap input) {
        int width = input.getWidth();
        int height = input.getHeight();
        // A cached bitmap is reused only when its width also matches; otherwise a new one replaces
        // the entry for that height.
        Bitmap cacheBitmap = bitmapCache.get(height);
        if (cacheBitmap != null && cacheBitmap.getWidth() == width && cacheBitmap.getHeight() == height) {
            outputBitmap = cacheBitmap;
        } else {
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCache.put(height, outputBitmap);
        }
        synchronized (lock) {
            if (inAllocation == null || this.width != width || this.height != height) {
                this.width = width;
                this.height = height;
                destroyAllocations();

                inAllocation = Allocation.createFromBitmap(renderScript, input,
                        Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                outAllocation = Allocation.createTyped(renderScript, inAllocation.getType());
            }

            inAllocation.copyFrom(input);
            // setRadius accepts only values above 0 and up to 25, so the config's radius must lie
            // in that range.
            blurScript.setRadius(config.getBlurRadius());
            blurScript.setInput(inAllocation);
            blurScript.forEach(outAllocation);

            outAllocation.copyTo(outputBitmap);
        }
        // The same bitmap is returned for every call of that size, so each blur overwrites the
        // previous result.
        return outputBitmap;
    }

    private void destroyAllocations() {
        if (inAllocation != null) {
            inAllocation.destroy();
            inAllocation = null;
        }

        if (outAllocation != null) {
            outAllocation.destroy();
            outAllocation = null;
        }
    }

    @Override
    public void release() {
        super.release();
        synchronized (lock) {
            if (renderScript != null) {
                renderScript.destroy();
            }

            if (blurScript != null) {
                blurScript.destroy();
            }
            destroyAllocations();
        }
    }

    @Override
    public Bitmap blur(Bitmap src, boolean isSimple, int algotithm) {
        return blurBitmap(src);
    }
}
