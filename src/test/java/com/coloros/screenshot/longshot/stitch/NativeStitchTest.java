package com.coloros.screenshot.longshot.stitch;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Random;

/** The overlap search the stitcher runs on the bottom of the last frame and the top of the new one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeStitchTest {
    private static final int W = 320;

    /** Rows of black and white stripes, each row's stripes shifted by its own random amount. */
    private static Bitmap page(long seed, int height) {
        Random random = new Random(seed);
        Bitmap page = Bitmap.createBitmap(W, height, Bitmap.Config.ARGB_8888);
        int[] row = new int[W];
        for (int y = 0; y < height; y++) {
            int shift = random.nextInt(32);
            for (int x = 0; x < W; x++) {
                row[x] = ((x + shift) / 16) % 2 == 0 ? 0xFFFFFFFF : 0xFF000000;
            }
            page.setPixels(row, 0, W, 0, y, W, 1);
        }
        return page;
    }

    private static int overlap(Bitmap last, Bitmap curr) {
        NativeResult result = new NativeResult();
        NativeStitch.nativeStitch(last, curr, last.getHeight(), curr.getHeight(), W, 0, W, 1, 1, 50, 80, 160, 15,
                result, 0, 2, "test", null, null);
        return result.getDup();
    }

    @Test
    public void cropsDRowsApartOverlapByHeightMinusD() {
        Bitmap page = page(1, 300);
        int h = 200;
        int d = 60;
        Bitmap last = Bitmap.createBitmap(page, 0, 0, W, h);
        Bitmap curr = Bitmap.createBitmap(page, 0, d, W, h);
        assertEquals(h - d, overlap(last, curr));
        assertEquals(0, overlap(last, Bitmap.createBitmap(page(2, 300), 0, d, W, h)));
    }

    @Test
    public void smoothPageOverlapsWhereRowsMatchBest() {
        // A gray ramp: rows a few apart differ less than the "equal" deviation, so larger overlaps pass too.
        Bitmap page = Bitmap.createBitmap(W, 300, Bitmap.Config.ARGB_8888);
        int[] row = new int[W];
        for (int y = 0; y < 300; y++) {
            Arrays.fill(row, 0xFF000000 | 0x010101 * (y * 255 / 300));
            page.setPixels(row, 0, W, 0, y, W, 1);
        }
        Bitmap last = Bitmap.createBitmap(page, 0, 0, W, 200);
        Bitmap curr = Bitmap.createBitmap(page, 0, 60, W, 200);
        assertEquals(140, overlap(last, curr));
    }
}
