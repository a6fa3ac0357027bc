package com.calvofen.support.util;

/**
 * 向下取整的整除与取模
 */
public class MathUtils {

    public static int floorDiv(int x, int y) {
        int r = x / y;
        // if the signs are different and modulo not zero, round down
        if ((x ^ y) < 0 && (r * y != x)) {
            r--;
        }
        return r;
    }

    public static int floorMod(int x, int y) {
        // The result takes the sign of y, e.g. floorMod(-7, 2) = 1.
        return x - floorDiv(x, y) * y;
    }
}
