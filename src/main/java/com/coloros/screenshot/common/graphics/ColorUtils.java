package com.coloros.screenshot.common.graphics;

import android.graphics.Color;

// 颜色工具类
public class ColorUtils extends Color {
    private static final int sMaxColorChannel = 255;

    /**
     * 更新给定颜色的深浅度
     *
     * @param color 颜色的值
     * @param lightnessFact 深浅度
     * @return 更新后的颜色值
     */
    public static int updateLightness(int color, float lightnessFact) {
        // Alpha is kept as it is; only the red, green and blue channels are scaled by the same
        // factor.
        return Color.argb(Color.alpha(color),
                updateLightnessForColorChannel(Color.red(color), lightnessFact),
                updateLightnessForColorChannel(Color.green(color), lightnessFact),
                updateLightnessForColorChannel(Color.blue(color), lightnessFact));
    }

    /**
     * 将颜色通道值限制在最大值以内
     *
     * @param color 颜色通道值
     * @return 不超过最大值的颜色通道值
     */
    private static int limitColorChannel(int color) {
        return Math.min(color, sMaxColorChannel);
    }

    /**
     * 更新给定颜色的深浅度
     *
     * @param color 颜色值
     * @param lightnessFact 深浅度
     * @return 返回更新后的颜色值
     */
    private static int updateLightnessForColorChannel(int color, float lightnessFact) {
        // Only the upper bound is clamped: a factor above 1 lightens and saturates at 255, e.g.
        // 200 * 1.5 = 300 becomes 255. A negative factor is not clamped here, so it must stay at
        // zero or above.
        return limitColorChannel(Math.round(color * lightnessFact));
    }
}
