/*
 * Declares what a spinner exposes to callers: whether its dropdown is showing, a hook for dropdown
 * dismissal, an item click listener, and a flag about updating after animation.
 */
package com.calvofen.support.widget;

import color.support.v7.internal.widget.AdapterViewCompat;

public interface ColorSpinnerCallback {

    static interface DropdownDismissListener {
        void startDropdownDismiss();
    }

    static interface DropdownDismissCallback {
        void setDismissListener(DropdownDismissListener dismissListener);
    }

    boolean isDropDownShowing();

    void setDropdownDismissCallback(DropdownDismissCallback callback);

    void setDropdownItemClickListener(AdapterViewCompat.OnItemClickListener listener);

    void setDropdownUpdateAfterAnim(boolean updateAfterAnim);

}
