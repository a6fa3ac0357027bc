/*
 * An image view that loads its background and src attributes through AppCompat's TintTypedArray.
 * It sends setImageResource through the per-Context TintManager, so drawables that have a tint
 * list registered there are tinted.
 */
package color.support.v7.internal.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.TintTypedArray;

public class TintImageView extends AppCompatImageView {

    /**
     * The order here fixes the indexes used below: 0 is background and 1 is src.
     */
    private static final int[] TINT_ATTRS = {
            android.R.attr.background,
            android.R.attr.src
    };

    private final TintManager mTintManager;

    public TintImageView(Context context) {
        this(context, null);
    }

    public TintImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TintTypedArray a = TintTypedArray.obtainStyledAttributes(getContext(), attrs, TINT_ATTRS, defStyleAttr, 0);
        if (a.length() > 0) {
            if (a.hasValue(0)) {
                setBackgroundDrawable(a.getDrawable(0));
            }
            if (a.hasValue(1)) {
                setImageDrawable(a.getDrawable(1));
            }
        }
        a.recycle();

        // Set after super returns, so mTintManager is null during any image call made from the
        // superclass constructor.
        mTintManager = TintManager.getInstance(context);
    }

    @Override
    public void setImageResource(int resId) {
        setImageDrawable(mTintManager.getDrawable(resId));
    }
}
