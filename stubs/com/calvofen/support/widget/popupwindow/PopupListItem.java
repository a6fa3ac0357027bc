// Stand-in for the vendor UI-library class PopupListItem: one row of ColorPopupListWindow.
package com.calvofen.support.widget.popupwindow;

import android.graphics.drawable.Drawable;

public class PopupListItem {
    private final Drawable mIcon;
    private final String mTitle;
    private final boolean mEnabled;

    public PopupListItem(Drawable icon, String title, boolean enabled) {
        mIcon = icon;
        mTitle = title;
        mEnabled = enabled;
    }

    public PopupListItem(String title, boolean enabled) {
        this(null, title, enabled);
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
