// Stand-in for the maker UI library's ColorAppBarLayout (the settings page's app bar), which is
// not available; the material AppBarLayout does the same job.
package color.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.AppBarLayout;

public class ColorAppBarLayout extends AppBarLayout {

    public ColorAppBarLayout(Context context) {
        super(context);
    }

    public ColorAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
