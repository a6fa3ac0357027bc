package com.coloros.screenshot.longshot.stitch;

import android.graphics.Bitmap;

/**
 * Row matching for the long shot, in Java. Rows are compared over the columns left..right,
 * sampled every stepX pixels. A sampled pixel is "equal" when its difference is at most devMin
 * and "bad" when it is above devMax; isYuv 0 compares luma, any other value the largest RGB
 * channel difference. A row matches when it has no bad pixel and at least proportion/256 of its
 * pixels are equal (160 asks for 62.5%). The answer goes to result.dup. The two debug bitmaps are
 * not written.
 */
public final class NativeStitch {
    private NativeStitch() {
    }

    /**
     * Compares two pictures row by row (row y of the first with row y of the second, for height
     * rows) and gives the number of matching rows, or 0 when fewer than minCount match.
     */
    public static void nativeMatch(Bitmap bitmap1, Bitmap bitmap2, int height, int width, int left, int right,
            int stepX, int stepY, int devMin, int devMax, int proportion, int minCount, NativeResult result,
            int isYuv, int mode, String tag, Bitmap debug1, Bitmap debug2) {
        int rows = Math.min(height, Math.min(bitmap1.getHeight(), bitmap2.getHeight()));
        int[][] rows1 = readRows(bitmap1, 0, rows, width, left, right, stepX, stepY, isYuv);
        int[][] rows2 = readRows(bitmap2, 0, rows, width, left, right, stepX, stepY, isYuv);
        int matched = 0;
        for (int i = 0; i < rows1.length; i++) {
            if (rowMatches(rows1[i], rows2[i], devMin, devMax, proportion, isYuv)) {
                matched += Math.max(1, stepY);
            }
        }
        matched = Math.min(matched, rows);
        result.setDup(matched < minCount ? 0 : matched);
    }

    /**
     * Finds how many rows at the bottom of the first picture (height1 rows) repeat at the top of
     * the second (height2 rows): of the overlaps whose rows all match, the one with the least mean
     * difference (the larger one on a tie), as a smooth or flat page also matches a few rows off.
     * Gives 0 when no overlap of at least minCount rows (and at least 2 rows) matches.
     */
    public static void nativeStitch(Bitmap bitmap1, Bitmap bitmap2, int height1, int height2, int width, int left,
            int right, int stepX, int stepY, int devMin, int devMax, int proportion, int minCount,
            NativeResult result, int isYuv, int mode, String tag, Bitmap debug1, Bitmap debug2) {
        int h1 = Math.min(height1, bitmap1.getHeight());
        int h2 = Math.min(height2, bitmap2.getHeight());
        int[][] rows1 = readRows(bitmap1, 0, h1, width, left, right, stepX, 1, isYuv);
        int[][] rows2 = readRows(bitmap2, 0, h2, width, left, right, stepX, 1, isYuv);
        int step = Math.max(1, stepY);
        int minDup = Math.max(2, minCount);
        int dup = 0;
        double best = Double.MAX_VALUE;
        for (int overlap = Math.min(h1, h2); overlap >= minDup && best > 0; overlap--) {
            int start = h1 - overlap;
            // The middle row first: a wrong overlap usually fails there at once.
            if (!rowMatches(rows1[start + overlap / 2], rows2[overlap / 2], devMin, devMax, proportion, isYuv)) {
                continue;
            }
            long sum = 0;
            int count = 0;
            boolean same = true;
            for (int y = 0; y < overlap && same; y += step) {
                same = rowMatches(rows1[start + y], rows2[y], devMin, devMax, proportion, isYuv);
                sum += rowDifference(rows1[start + y], rows2[y], isYuv);
                count++;
            }
            if (same && (double) sum / count < best) {
                best = (double) sum / count;
                dup = overlap;
            }
        }
        result.setDup(dup);
    }

    private static int[][] readRows(Bitmap bitmap, int top, int count, int width, int left, int right, int stepX,
            int stepY, int isYuv) {
        int from = Math.max(0, left);
        int to = Math.min(Math.min(right, width), bitmap.getWidth());
        int span = Math.max(0, to - from);
        int step = Math.max(1, stepX);
        int samples = span == 0 ? 0 : (span + step - 1) / step;
        int rowStep = Math.max(1, stepY);
        int[][] rows = new int[(Math.max(0, count) + rowStep - 1) / rowStep][samples];
        int[] line = new int[span];
        for (int i = 0; i < rows.length; i++) {
            if (span > 0) {
                bitmap.getPixels(line, 0, span, from, top + i * rowStep, span, 1);
            }
            for (int s = 0; s < samples; s++) {
                int color = line[s * step];
                rows[i][s] = isYuv == 0 ? luma(color) : color;
            }
        }
        return rows;
    }

    private static int luma(int color) {
        return (299 * ((color >> 16) & 0xFF) + 587 * ((color >> 8) & 0xFF) + 114 * (color & 0xFF)) / 1000;
    }

    private static int difference(int a, int b, int isYuv) {
        if (isYuv == 0) {
            return Math.abs(a - b);
        }
        int red = Math.abs(((a >> 16) & 0xFF) - ((b >> 16) & 0xFF));
        int green = Math.abs(((a >> 8) & 0xFF) - ((b >> 8) & 0xFF));
        int blue = Math.abs((a & 0xFF) - (b & 0xFF));
        return Math.max(red, Math.max(green, blue));
    }

    private static long rowDifference(int[] row1, int[] row2, int isYuv) {
        long sum = 0;
        for (int i = 0; i < row1.length; i++) {
            sum += difference(row1[i], row2[i], isYuv);
        }
        return sum;
    }

    private static boolean rowMatches(int[] row1, int[] row2, int devMin, int devMax, int proportion, int isYuv) {
        if (row1.length == 0) {
            // No column to compare (left..right is empty): nothing matches.
            return false;
        }
        int equal = 0;
        for (int i = 0; i < row1.length; i++) {
            int diff = difference(row1[i], row2[i], isYuv);
            if (diff > devMax) {
                return false;
            }
            if (diff <= devMin) {
                equal++;
            }
        }
        return equal * 256 >= proportion * row1.length;
    }
}
