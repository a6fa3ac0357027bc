/*
 * Shows a preference category whose header hides its top divider and pads its root from the top
 * when flagged as the first category, and shows the divider with no top padding otherwise. The
 * flag comes from the isFirstCategory attribute or setIsFirstCategory, and each bind applies it to
 * the views found in the holder.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import resources.DimenRes;
import resources.IdRes;
import resources.StyleableAttrs;

public class ColorPreferenceCategory extends PreferenceCategory {

    private boolean mIsFirst;
    private int mPadding;

    public ColorPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableAttrs.ColorPreferenceCategory, 0, 0);
        mIsFirst = a.getBoolean(StyleableAttrs.ColorPreferenceCategory_isFirstCategory, false);
        // Read whether or not the category starts as first, so a later setIsFirstCategory(true)
        // has the value ready.
        mPadding = context.getResources().getDimensionPixelSize(
                DimenRes.support_preference_category_padding_top);
        a.recycle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        if (mIsFirst) {
            changeDividerVisibility(holder, IdRes.oppo_category_top_divider,
                    View.GONE, IdRes.oppo_category_root, mPadding);
        } else {
            changeDividerVisibility(holder, IdRes.oppo_category_top_divider,
                    View.VISIBLE, IdRes.oppo_category_root, 0);
        }
    }

    private void changeDividerVisibility(PreferenceViewHolder holder, int id,
                                         int visibility, int rootId, int padding) {
        // Padding is changed only when the divider view exists. The root must be a LinearLayout,
        // and its left, right and bottom padding are reset to zero.
        View view = holder.findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
            LinearLayout root = (LinearLayout) holder.findViewById(rootId);
            if (root != null) {
                root.setPadding(0, padding, 0, 0);
            }
        }
    }

    public void setIsFirstCategory(boolean isFirst) {
        mIsFirst = isFirst;
        // Rebinds the view so onBindViewHolder applies the new divider state. It runs even when
        // the flag did not change.
        notifyChanged();
    }
}
