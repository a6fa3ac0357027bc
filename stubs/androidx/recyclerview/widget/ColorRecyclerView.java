// Stand-in for the vendor support widget androidx.recyclerview.widget.ColorRecyclerView, a themed
// RecyclerView; the plain RecyclerView does the work.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ColorRecyclerView extends RecyclerView {
    public ColorRecyclerView(Context context) {
        super(context);
    }

    public ColorRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
