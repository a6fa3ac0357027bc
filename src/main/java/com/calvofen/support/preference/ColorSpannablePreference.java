/*
 * Shows a preference whose summary can hold clickable link spans. Its extra assignment line comes
 * from the colorAssignment attribute or setAssignment and is shown only when non-empty. On bind,
 * the summary gets LinkMovementMethod and a touch listener that shows the pressed look only for
 * presses inside the current selection. The assignment view is then filled or hidden. A changed
 * assignment calls notifyChanged, so the next bind shows it.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import resources.IdRes;
import resources.StyleableAttrs;

public class ColorSpannablePreference extends Preference {

    /**
     * Milliseconds to wait before redrawing the summary after its pressed state is cleared.
     * ColorSwitchLoadingPreference reuses it.
     */
    static final int DELAY_TIME = 70;

    /**
     * The assignment text. Use "colorAssignment" to setup.
     */
    private CharSequence mAssignment;

    public ColorSpannablePreference(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ColorSpannablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ColorSpannablePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        final TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableAttrs.ColorPreference, defStyle, defStyleRes);
        // Null when the attribute is absent, which onBindViewHolder treats as empty and hides the
        // assignment view.
        mAssignment = a.getText(StyleableAttrs.ColorPreference_colorAssignment);
        a.recycle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);

        final TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        if (summaryView != null) {
            // A transparent highlight keeps the selection that LinkMovementMethod sets over a
            // tapped link from being drawn.
            summaryView.setHighlightColor(getContext().getResources().
                    getColor(android.R.color.transparent));
            summaryView.setMovementMethod(LinkMovementMethod.getInstance());
            summaryView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean hasSelect = false;
                    boolean hasAction = false;
                    int action = event.getActionMasked();
                    int start = summaryView.getSelectionStart();
                    int end = summaryView.getSelectionEnd();

                    float x = event.getX();
                    float y = event.getY();
                    int offset = summaryView.getOffsetForPosition(x, y);
                    // hasSelect is true when there is no selection or the touch falls on or
                    // outside its bounds. For a selection 4..10, offset 7 keeps it false, while
                    // offset 10 or 2 sets it.
                    if (start == end || offset <= start || offset >= end) {
                        hasSelect = true;
                    }
                    switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (hasSelect) {
                            // Touches outside the selection leave the pressed state alone.
                            return false;
                        }
                        summaryView.setPressed(true);
                        summaryView.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        hasAction = true;
                        break;
                    default:
                        break;
                    }
                    if (hasAction) {
                        summaryView.setPressed(false);
                        summaryView.postInvalidateDelayed(DELAY_TIME);
                    }
                    // Always returning false lets TextView handle the event too, so
                    // LinkMovementMethod still dispatches link clicks.
                    return false;
                }
            });
        }

        TextView assignmentView = (TextView) view.findViewById(IdRes.assignment);
        if (assignmentView != null) {
            CharSequence assignment = getAssignment();
            if (!TextUtils.isEmpty(assignment)) {
                assignmentView.setText(assignment);
                assignmentView.setVisibility(View.VISIBLE);
            } else {
                // Null and empty text both hide the view.
                assignmentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the assignment.
     *
     * @return The assignment.
     */
    public CharSequence getAssignment() {
        return mAssignment;
    }

    /**
     * Sets the assignment.
     *
     * @param assignment The assignment of this Preference.
     */
    public void setAssignment(CharSequence assignment) {
        // TextUtils.equals accepts nulls and compares content, so setting equal text does not
        // trigger a rebind.
        if (!TextUtils.equals(mAssignment, assignment)) {
            mAssignment = assignment;
            notifyChanged();
        }
    }
}
