package com.oppo.cobox.utils;

import android.graphics.RectF;

/**
 * Size arithmetic for fitting images into target areas.
 */
public class ImageUtils {
    /**
     * Scale mode that covers the whole target; the image may overflow one axis.
     */
    public static final int SCALE_FILL = 1;
    /**
     * Scale mode that fits the image inside the target.
     */
    public static final int SCALE_FIT = 2;

    private ImageUtils() {
    }

    /**
     * Scale that maps a src-sized image onto a dst-sized area, by mode: 1 covers the area, 2 fits
     * inside it. An empty source gives 1.
     */
    public static float scaleImage(float srcWidth, float srcHeight, float dstWidth, float dstHeight, int mode) {
        if (srcWidth <= 0 || srcHeight <= 0) {
            return 1.0f;
        }
        float scaleX = dstWidth / srcWidth;
        float scaleY = dstHeight / srcHeight;
        return (mode == SCALE_FILL) ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
    }

    /**
     * Fit-inside scale that never enlarges: an image already inside the limits keeps scale 1.
     */
    public static float fitLimitScale(float width, float height, float maxWidth, float maxHeight) {
        return Math.min(1.0f, scaleImage(width, height, maxWidth, maxHeight, SCALE_FIT));
    }

    /**
     * Largest power-of-two sample size that keeps the decoded image at least as large as the
     * destination on both axes. A missing destination (0 or less) gives 1.
     */
    public static int adviseSamplaSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        int sampleSize = 1;
        if (dstWidth <= 0 || dstHeight <= 0) {
            return sampleSize;
        }
        while (srcWidth / (sampleSize * 2) >= dstWidth && srcHeight / (sampleSize * 2) >= dstHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Scale (at most 1) that brings the image inside the destination. A missing destination (0 or
     * less) gives 1.
     */
    public static float adviseImageScale(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        if (dstWidth <= 0 || dstHeight <= 0) {
            return 1.0f;
        }
        return fitLimitScale(srcWidth, srcHeight, dstWidth, dstHeight);
    }

    public static boolean isEmptyRect(RectF rect) {
        return rect == null || rect.isEmpty();
    }

    public static int mixAlphaToColor(int color, int alpha) {
        return BitmapUtils.mixAlphaToColor(color, alpha);
    }
}
