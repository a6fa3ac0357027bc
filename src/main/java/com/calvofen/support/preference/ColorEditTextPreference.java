/*
 * Extends an EditTextPreference with the same extra row content: a jump marker, three status
 * lines, an assignment text and divider settings. The constructor reads these values once from XML
 * attributes, with no default style. onBindViewHolder shows or hides each extra view depending on
 * whether its value is present. The setters change a value only when it differs from the current
 * one and then call notifyChanged so that the row is bound again.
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

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

import resources.IdRes;
import resources.StyleableAttrs;

public class ColorEditTextPreference extends EditTextPreference {

    /**
     * Needed by setJump(int) to resolve resource ids later.
     */
    private Context mContext;

    private Drawable mJumpRes;
    /**
     * Read from colorDividerDrawable; null when that attribute is absent.
     */
    private Drawable mDividerDrawable;
    private CharSequence mStatusText1;
    private CharSequence mStatusText2;
    private CharSequence mStatusText3;
    private CharSequence mAssignment;
    private boolean mShowDivider = true;

    public ColorEditTextPreference(Context context, AttributeSet attrs) {
        // The superclass reads its own attributes with EditTextPreference's default style before
        // the custom attributes are read below.
        super(context, attrs);
        mContext = context;
        // defStyleAttr and defStyleRes are 0, so no default style supplies values here; only the
        // XML attributes and the theme do.
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableAttrs.ColorJumpPreference, 0, 0);
        this.mJumpRes = a.getDrawable(StyleableAttrs.ColorJumpPreference_color_jump_mark);
        this.mStatusText1 = a
                .getText(StyleableAttrs.ColorJumpPreference_color_jump_status1);
        this.mStatusText2 = a
                .getText(StyleableAttrs.ColorJumpPreference_color_jump_status2);
        this.mStatusText3 = a
                .getText(StyleableAttrs.ColorJumpPreference_color_jump_status3);
        // Must be recycled only after the last read from the array.
        a.recycle();

        TypedArray prefs = context.obtainStyledAttributes(attrs,
                StyleableAttrs.ColorPreference, 0, 0);
        this.mShowDivider = prefs.getBoolean(
                StyleableAttrs.ColorPreference_colorShowDivider, mShowDivider);
        this.mDividerDrawable = prefs.getDrawable(StyleableAttrs.ColorPreference_colorDividerDrawable);
        this.mAssignment = prefs.getText(StyleableAttrs.ColorPreference_colorAssignment);
        prefs.recycle();
    }

    public ColorEditTextPreference(Context context) {
        // With null attrs every custom value takes its default: drawables and texts are null and
        // the divider flag stays true.
        this(context, null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ImageView jumpImageView = (ImageView) holder
                .findViewById( IdRes.color_preference_widget_jump);
        if (jumpImageView != null) {
            Drawable jumpRes = mJumpRes;
            // Visibility is set in both branches because holders are reused, and a reused row
            // would otherwise keep its earlier state.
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
            // Null and empty text both hide the line.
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
            // Goes through the getter so that an override controls the shown text.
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
        // Null-safe and compares content, so setting equal text does not notify.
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

    public void setDividerDrawable(Drawable divider) {
        // A null argument is ignored, so this cannot clear the divider; any non-null drawable
        // notifies, even the same object.
        if (divider != null) {
            mDividerDrawable = divider;
            notifyChanged();
        }
    }

    public void setJump(Drawable jumpRes) {
        // Reference comparison, so a new but identical Drawable still notifies.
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

        // null to null is no change; otherwise the argument's equals decides, so a String and a
        // styled sequence with the same characters differ.
        if ((statusText == null && mStatusText1 != null)
                ||(statusText != null && !statusText.equals(mStatusText1))) {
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
        // Resolves the id on each call and delegates to setJump(Drawable) for the change check.
        setJump(mContext.getResources().getDrawable(resId));
    }
}
