/*
 * Holds the two views that BlurPreDrawListener checks on each pre-draw pass.
 */
package color.support.design.widget.blur;

import android.view.View;

public class ColorBlurUtil {

    // 执行模糊绘制的View
    View blurringView;

    // 被模糊的View
    View blurredView;
}
