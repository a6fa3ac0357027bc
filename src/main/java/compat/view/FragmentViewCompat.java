/*
 * Abstract fragment base whose getDefaultInt returns 0 whatever defValue is passed.
 */
package compat.view;

import androidx.fragment.app.i_2;

public abstract class FragmentViewCompat extends i_2 {
    public int getDefaultInt(int defValue) {
        return 0;
    }
}
