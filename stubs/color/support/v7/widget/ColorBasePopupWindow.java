// Stand-in for the vendor UI-library class ColorBasePopupWindow: the PopupWindow type that
// ColorBaseListPopupWindow shows.
package color.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

public class ColorBasePopupWindow extends PopupWindow {
    public ColorBasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
