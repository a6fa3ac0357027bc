// Stand-in for the vendor UI-library view ColorSearchView (ColorSearchViewAnimate): appcompat's
// SearchView with access to its text field.
package com.calvofen.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

public class ColorSearchView extends SearchView {
    public ColorSearchView(Context context) {
        this(context, null);
    }

    public ColorSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchAutoComplete getSearchAutoComplete() {
        return findViewById(androidx.appcompat.R.id.search_src_text);
    }
}
