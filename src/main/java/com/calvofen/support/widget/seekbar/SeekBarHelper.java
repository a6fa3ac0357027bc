/*
 * Holds the default colors, radius values, scale factors and animation timings for a seek bar
 * widget. It also provides helpers that pick a state-dependent color with a fallback and test
 * whether a touch lands on the padded track. Color lookups read the view's current drawable state,
 * so the result changes as that state changes.
 */
package com.calvofen.support.widget.seekbar;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

public class SeekBarHelper {
    /**
     * Black at alpha 12 of 255, a faint translucent tint.
     */
    static final int DEFAULT_BACKGROUND_COLOR = Color.argb(12, 0, 0, 0);//默认底部背景色
    static final float BACKGROUND_RADIUS_SCALE = 2.0f;
    static final int DEFAULT_PROGRESS_COLOR = Color.parseColor("#4D4D4D");//默认进度颜色
    static final float PROGRESS_RADIUS_SCALE = 2.667f;//进度半径的缩放系数

    static final int DEFAULT_SECONDARYPROGRESS_COLOR = Color.argb(76, 255, 255, 255);
    static final int DEFAULT_THUMB_COLOR = Color.WHITE;//默认滑块颜色
    static final float THUMB_IN_RADIUS_SCALE = 1.417f;//正常滑块半径缩放系数
    static final float THUMB_OUT_RADIUS_SCALE = 1.722f;//放大滑块半径缩放系数
    static final int TOUCH_ANIMATION_ENLARGE_DURATION = 115;//放大动画时长
    static final int TOUCH_ANIMATION_SHRINK_DURATION = 87;//缩小动画时长
    static final float FAST_MOVE_SCALE_RANGE = 2f;//fastmove距离系数
    static final int FAST_MOVE_VELOCITY = 95;//fastmove滑动速度
    static final int VELOCITY_COMPUTE_TIME = 100;//计算滑动速度时间
    static final int RELEASE_ANIM_DURATION = 120;

    // Actual particular values to use.设置半径默认值
    static final float DEFAULT_THUMB_IN_RADIUS = 4f;
    static final float DEFAULT_THUMB_OUT_RADIUS = 6f;
    static final float DEFAULT_THUMB_SCALE_IN_RADIUS = 3.67f;
    static final float DEFAULT_THUMB_SCALE_OUT_RADIUS = 7f;
    static final float DEFAULT_THUMB_SHADOW_RADIUS = 14f;

    static final float DEFAULT_BACKGROUND_RADIUS = 1f;
    static final float DEFAULT_PROGRESS_RADIUS = 1f;
    static final float DEFAULT_PROGRESS_SCALE_RADIUS = 2f;

    /**
     * Falls back to the background default, not the progress or thumb default.
     */
    static int getDefaultColor(View view, ColorStateList csl) {
        return getColor(view, csl, DEFAULT_BACKGROUND_COLOR);
    }

    static int getColor(View view, ColorStateList csl, int defaultColor) {
        if (csl == null) {
            return defaultColor;
        }

        // Returns defaultColor as well when no state entry in csl matches.
        return csl.getColorForState(view.getDrawableState(), defaultColor);
    }

    /**
     * @return TRUE|FALSE touch event in the view.
     */
    static boolean touchInSeekBar(MotionEvent event, View view) {
        float x = event.getX();
        float y = event.getY();
        // Padding is excluded only horizontally: with width 200 and 16 padding on each side, x
        // must be 16 to 184. Vertically the whole height counts.
        return x >= view.getPaddingLeft() && x <= view.getWidth() - view.getPaddingRight()
                && y >= 0f && y <= view.getHeight();
    }
}
