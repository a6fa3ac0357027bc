/*
 * Reads themed values out of TypedArrays. Colour and drawable resources are loaded through
 * ResourceCompat when possible, with the array's own getter used for inline values or failed
 * lookups. It also resolves dimensions given as theme attributes, chooses between alternative
 * attribute indices, and builds TextAppearance objects from style references.
 */
package app.textappearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import compat.ResourceCompat;

public class ThemeAttributes {

    public static ColorStateList getColorStateList(
            Context context, TypedArray attributes, int index) {
        // A non-zero resource id is loaded through ResourceCompat. An inline colour, a zero id or
        // a null result falls through to the TypedArray, which returns null for an undefined
        // attribute.
        if (attributes.hasValue(index)) {
            final int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                final ColorStateList value = ResourceCompat.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }

        return attributes.getColorStateList(index);
    }

    /**
     * Same steps as getColorStateList, but for a TintTypedArray.
     */
    public static ColorStateList getAppCompatColorStateList(
            Context context, TintTypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            final int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                final ColorStateList value = ResourceCompat.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }

        return attributes.getColorStateList(index);
    }

    public static int getDimensionPixelSize(
            Context context,
            TypedArray attributes,
            int index,
            int defValue) {
        TypedValue value = new TypedValue();
        // A value of type TYPE_ATTRIBUTE is an ?attr reference whose data is the attribute id. It
        // is resolved against the current theme, and defValue is kept if the theme does not define
        // it.
        if (attributes.getValue(index, value)
                && value.type == TypedValue.TYPE_ATTRIBUTE) {
            TypedArray resolved = context.getTheme().obtainStyledAttributes(new int[]{value.data});
            defValue = resolved.getDimensionPixelSize(0, defValue);
            resolved.recycle();
            return defValue;
        }
        return attributes.getDimensionPixelSize(index, defValue);
    }

    public static Drawable getDrawable(Context context, TypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            final int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                final Drawable value = ResourceCompat.getDrawable(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }

        return attributes.getDrawable(index);
    }

    /**
     * Returns index when that attribute is set, and otherwise fallbackIndex without checking it.
     */
    static int resolveAttrIndex(TypedArray attributes, int index, int fallbackIndex) {
        return attributes.hasValue(index) ? index : fallbackIndex;
    }

    public static TextAppearance getTextAppearance(
            Context context, TypedArray attributes, int index) {
        // Returns null when the attribute is unset or holds no resource id, such as an inline
        // value.
        if (attributes.hasValue(index)) {
            int textAppearanceId = attributes.getResourceId(index, 0);
            if (textAppearanceId != 0) {
                return new TextAppearance(context, textAppearanceId);
            }
        }
        return null;
    }
}
