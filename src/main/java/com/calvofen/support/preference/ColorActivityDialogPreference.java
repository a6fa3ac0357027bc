/*
 * Extends a ListPreference so each row can also show a jump marker image, up to three status lines
 * and an assignment text. The constructor reads these values, plus a divider flag, once from XML
 * attributes and the default style. onBindViewHolder copies them onto the row's views whenever the
 * list binds this preference. Each setter stores a new value only when it differs from the current
 * one and then calls notifyChanged, which makes the list bind the row again so the new value
 * appears.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import resources.AttrRes;
import resources.IdRes;
import resources.StyleableAttrs;

public class ColorActivityDialogPreference extends ListPreference {

    /**
     * Kept so setJump(int) can turn a resource id into a drawable after construction.
     */
    Context mContext;

    /**
     * Marker drawable for the jump image; null hides that image on bind.
     */
    Drawable mJumpRes;
    /**
     * Three optional status lines; on bind each one is shown only when it is non-empty and hidden
     * otherwise.
     */
    CharSequence mStatusText1;
    CharSequence mStatusText2;
    CharSequence mStatusText3;
    private CharSequence mAssignment;
    /**
     * Defaults to true, and this value is the fallback when colorShowDivider is absent from both
     * the XML and the style.
     */
    private boolean mShowDivider = true;

    public ColorActivityDialogPreference(Context context) {
        this(context, null);
    }

    public ColorActivityDialogPreference(Context context, AttributeSet attrs) {
        // Uses the colorActivityDialogPreferenceStyle theme attribute as the default style, so a
        // theme can set these values for every instance without per-XML attributes.
        this(context, attrs, AttrRes.colorActivityDialogPreferenceStyle);
    }

    public ColorActivityDialogPreference(Context context,
                                         AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorActivityDialogPreference(Context context,
                                         AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        // Attributes missing from both the XML and the style come back null, and a null value
        // hides its view on bind.
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableAttrs.ColorJumpPreference, defStyleAttr, defStyleRes);
        this.mJumpRes = a.getDrawable(StyleableAttrs.ColorJumpPreference_color_jump_mark);
        this.mStatusText1 = a
                .getText(StyleableAttrs.ColorJumpPreference_color_jump_status1);
        this.mStatusText2 = a
                .getText(StyleableAttrs.ColorJumpPreference_color_jump_status2);
        this.mStatusText3 = a
                .getText(StyleableAttrs.ColorJumpPreference_color_jump_status3);
        // Recycling returns the array to the framework pool, so it must come after the last read
        // from it.
        a.recycle();

        TypedArray prefs = context.obtainStyledAttributes(attrs,
                StyleableAttrs.ColorPreference, defStyleAttr, defStyleRes);
        // Passing the current field as the default keeps true when the attribute is absent.
        this.mShowDivider = prefs.getBoolean(
                StyleableAttrs.ColorPreference_colorShowDivider, mShowDivider);
        this.mAssignment = prefs.getText(StyleableAttrs.ColorPreference_colorAssignment);
        prefs.recycle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The superclass binds the standard views first, and the extra views below are filled in
        // afterwards.
        super.onBindViewHolder(holder);
        // findViewById returns null when the row layout lacks this id, so every block checks for
        // null before touching its view.
        ImageView jumpImageView = (ImageView) holder
                .findViewById( IdRes.color_preference_widget_jump);
        if (jumpImageView != null) {
            Drawable jumpRes = mJumpRes;
            // Both branches set visibility explicitly because holders are reused across rows;
            // without the GONE branch a reused row could keep showing an earlier marker.
            if (jumpRes != null) {
                jumpImageView.setImageDrawable(jumpRes);
                jumpImageView.setVisibility(View.VISIBLE);
            } else {
                jumpImageView.setVisibility(View.GONE);
            }
        }
        TextView status1TextView = (TextView) holder
                .findViewById( IdRes.color_statusText1);
        if (status1TextView != null) {
            CharSequence text1 = mStatusText1;
            // TextUtils.isEmpty treats null and zero length alike, so setStatusText1("") hides the
            // line just as null does.
            if (!TextUtils.isEmpty(text1)) {
                status1TextView.setText(text1);
                status1TextView.setVisibility(View.VISIBLE);
            } else {
                status1TextView.setVisibility(View.GONE);
            }
        }
        TextView status2TextView = (TextView) holder
                .findViewById( IdRes.color_statusText2);
        if (status2TextView != null) {
            CharSequence text2 = mStatusText2;
            if (!TextUtils.isEmpty(text2)) {
                status2TextView.setText(text2);
                status2TextView.setVisibility(View.VISIBLE);
            } else {
                status2TextView.setVisibility(View.GONE);
            }
        }
        TextView status3TextView = (TextView) holder
                .findViewById( IdRes.color_statusText3);
        if (status3TextView != null) {
            CharSequence text3 = mStatusText3;
            if (!TextUtils.isEmpty(text3)) {
                status3TextView.setText(text3);
                status3TextView.setVisibility(View.VISIBLE);
            } else {
                status3TextView.setVisibility(View.GONE);
            }
        }
        TextView assignmentView = (TextView) holder.findViewById(IdRes.assignment);
        if (assignmentView != null) {
            // Read through the getter rather than the field, so a subclass overriding
            // getAssignment decides what is shown.
            CharSequence assignment = getAssignment();
            if (!TextUtils.isEmpty(assignment)) {
                assignmentView.setText(assignment);
                assignmentView.setVisibility(View.VISIBLE);
            } else {
                assignmentView.setVisibility(View.GONE);
            }
        }
    }

    public CharSequence getAssignment() {
        return mAssignment;
    }

    public void setAssignment(CharSequence assignment) {
        // TextUtils.equals accepts null on either side and compares the characters, so setting
        // equal text does not trigger another bind.
        if (!TextUtils.equals(mAssignment, assignment)) {
            mAssignment = assignment;
            notifyChanged();
        }
    }

    public Drawable getJump() {
        return this.mJumpRes;
    }

    public CharSequence getStatusText1() {
        return this.mStatusText1;
    }

    public CharSequence getStatusText2() {
        return this.mStatusText2;
    }

    public CharSequence getStatusText3() {
        return this.mStatusText3;
    }

    public boolean isShowDivider() {
        return mShowDivider;
    }

    public void setJump(Drawable jumpRes) {
        // Compared by reference: a different Drawable object always notifies, even when it draws
        // the same image.
        if (this.mJumpRes != jumpRes) {
            this.mJumpRes = jumpRes;
            notifyChanged();
        }
    }

    public void setShowDivider(boolean show) {
        if (mShowDivider != show) {

            mShowDivider = show;
            notifyChanged();
        }
    }

    public void setStatusText1(CharSequence statusText) {

        // Null-safe change test: null to null is no change, while null to text or text to null is
        // a change. For non-null input, equality follows the argument's equals, so a String
        // compared with a styled CharSequence of the same characters counts as a change.
        if ((statusText == null && mStatusText1 != null)
                || (statusText != null && !statusText.equals(mStatusText1))) {
            mStatusText1 = statusText;
            notifyChanged();
        }
    }

    public void setStatusText2(CharSequence statusText) {
        if ((statusText == null && mStatusText2 != null)
                ||(statusText != null && !statusText.equals(mStatusText2))) {
            mStatusText2 = statusText;
            notifyChanged();
        }
    }

    public void setStatusText3(CharSequence statusText) {
        if ((statusText == null && mStatusText3 != null)
                ||(statusText != null && !statusText.equals(mStatusText3))) {
            mStatusText3 = statusText;
            notifyChanged();
        }
    }

    public void setJump(int resId) {
        // Resolves the id through the stored context on each call, then hands the result to
        // setJump(Drawable), whose reference check decides whether to notify.
        setJump(mContext.getResources().getDrawable(resId));
    }
}
