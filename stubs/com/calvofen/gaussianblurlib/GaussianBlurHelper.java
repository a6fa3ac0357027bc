// Stand-in for the maker's com.calvofen.gaussianblurlib.GaussianBlurHelper (bitmap Gaussian blur).
package com.calvofen.gaussianblurlib;

import android.graphics.Bitmap;

/**
 * Blurs with three box-blur passes per axis, which approximates a Gaussian of the given radius.
 */
public final class GaussianBlurHelper {
    private static final GaussianBlurHelper INSTANCE = new GaussianBlurHelper();

    public static GaussianBlurHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @param radius    blur radius in pixels
     * @param blurLevel strength; the radius is scaled by it
     * @param isInitial first blur of a session (no difference here)
     * @return a new blurred bitmap, or null for an unusable source
     */
    public Bitmap generateGaussianBitmap(Bitmap source, int radius, float blurLevel, boolean isInitial) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int r = Math.max(1, Math.round(radius * blurLevel / 3f));
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, r, 1, w);
            boxBlur(tmp, pixels, h, w, r, w, 1);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * One box pass along lines of length len (step between pixels), lines apart by lineStep.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[base + clamp(i, len) * step];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int add = in[base + clamp(i + r + 1, len) * step];
                int sub = in[base + clamp(i - r, len) * step];
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
