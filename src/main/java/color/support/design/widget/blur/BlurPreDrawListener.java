/*
 * Pre-draw hook that redraws the blurring view whenever the blurred view, both read from
 * ColorBlurUtil, has changed.
 */
package color.support.design.widget.blur;

import android.view.ViewTreeObserver;

class BlurPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    ColorBlurUtil util;

    BlurPreDrawListener(ColorBlurUtil util) {
        this.util = util;
    }

    @Override
    public boolean onPreDraw() {
        if (util.blurredView == null || util.blurringView == null) {
            return true;
        }
        // A blurring view that is already dirty will redraw anyway, so no second invalidation is
        // queued; every path returns true, so the draw pass is never cancelled.
        if (util.blurringView.isDirty()) {
            return true;
        }
        if (util.blurredView.isDirty()) {
            if (util.blurringView.isShown()) {
                util.blurringView.invalidate();
            }
        }
        return true;
    }
}
