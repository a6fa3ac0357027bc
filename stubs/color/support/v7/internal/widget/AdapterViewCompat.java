// Stand-in for the vendor UI-library class AdapterViewCompat; ColorSpinnerCallback names only its
// item-click listener type.
package color.support.v7.internal.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class AdapterViewCompat extends ViewGroup {
    public interface OnItemClickListener {
        void onItemClick(AdapterViewCompat parent, View view, int position, long id);
    }

    public AdapterViewCompat(Context context) {
        super(context);
    }
}
