/*
 * A switch preference row that reads extra styled attributes at construction: the divider flag and
 * drawable, the clickable-summary flag, the icon border and radius, and the assignment text. On
 * each bind it attaches its own checked-change listener to a ColorSwitch widget. It can also make
 * summary links clickable with a press highlight, sizes the rounded icon's corner radius, and
 * shows or hides the assignment text. The bound switch is kept so that onClick can turn on sound
 * and tactile feedback on it before the toggle runs. The listener sends widget toggles through the
 * change listener and puts the widget back if the change is refused.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.preference.SwitchPreference;
import androidx.preference.PreferenceViewHolder;

import resources.AttrRes;
import resources.IdRes;
import resources.StyleableAttrs;

import com.calvofen.support.widget.ColorRoundImageView;
import com.calvofen.support.widget.ColorSwitch;

public class ColorSwitchPreference extends SwitchPreference {

    /**
     * One listener instance is shared by every bind; it compares against the preference's stored
     * state, not against any one widget.
     */
    private final Listener mListener = new Listener();

    private boolean mShowDivider = true;

    private Drawable mDividerDrawable;

    private boolean mIsEnableClickSpan;
    private boolean mHasBorder;
    /**
     * Starts from the attribute, which defaults to 14 raw pixels with no density scaling. A later
     * bind may overwrite it from the icon drawable, clamped to the range mMinRadius to mMaxRadius.
     */
    private int mRadius;
    private int mMaxRadius;
    private int mMinRadius;
    private float mScale;
    /**
     * Holds the most recently bound ColorSwitch; it is null before the first bind, so the feedback
     * and sound setters do nothing until then.
     */
    private com.calvofen.support.widget.ColorSwitch mSwitchView;
    private CharSequence mAssignment;

    public ColorSwitchPreference(Context context) {
        this(context, null);
    }

    public ColorSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, AttrRes.switchPreferenceStyle);
    }

    public ColorSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Only defStyleAttr reaches the superclass and the styled-attribute lookup.
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs
                .ColorPreference, defStyleAttr, 0);

        mShowDivider = array.getBoolean(StyleableAttrs.ColorPreference_colorShowDivider, mShowDivider);
        mDividerDrawable = array.getDrawable(StyleableAttrs.ColorPreference_colorDividerDrawable);
        mIsEnableClickSpan = array.getBoolean(StyleableAttrs.ColorPreference_colorEnalbeClickSpan, false);
        mHasBorder = array.getBoolean(StyleableAttrs.ColorPreference_hasBorder, false);
        mRadius = array.getDimensionPixelSize(StyleableAttrs.ColorPreference_preference_icon_radius, 14);
        mAssignment = array.getText(StyleableAttrs.ColorPreference_colorAssignment);
        array.recycle();

        // Worked bounds: at density 3.0 the minimum is 14*3/3 = 14 and the maximum is 36*3/3 = 36;
        // at density 2.0 they are 28/3 = 9 and 72/3 = 24 after int truncation.
        mScale = context.getResources().getDisplayMetrics().density;
        mMinRadius = (int) (14 * mScale / 3);
        mMaxRadius = (int) (36 * mScale / 3);
    }

    /**
     * Maps 0, 1 and 2 to 14 and 3 to 16; any other value keeps the initial 14.
     */
    public int getBorderRectRadius(int density) {
        int result = 14;
        switch (density) {
            case 0:
                result = 14;
                break;
            case 1:
            case 2:
                result = 14;
                break;
            case 3:
                result = 16;
                break;
        }
        return result;
    }


    public CharSequence getAssignment() {
        return mAssignment;
    }

    /**
     * Binds the row's views: hooks up the switch widget, the optional clickable
     * summary spans, the rounded icon and the assignment text.
     * @param view The holder of the row's views.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        View itemView = view.findViewById(IdRes.color_preference);
        if (itemView != null) {
            itemView.setSoundEffectsEnabled(false);
            itemView.setHapticFeedbackEnabled(false);
        }
        // Only a ColorSwitch is set up here; any other switch widget is left to the superclass
        // binding alone.
        final View file = view.findViewById(android.R.id.switch_widget);
        if (file instanceof com.calvofen.support.widget.ColorSwitch) {
            com.calvofen.support.widget.ColorSwitch switchView = (com.calvofen.support.widget.ColorSwitch) file;
            switchView.setOnCheckedChangeListener(null);
            mSwitchView = switchView;
        }
        if (file instanceof com.calvofen.support.widget.ColorSwitch) {
            com.calvofen.support.widget.ColorSwitch switchView = (com.calvofen.support.widget.ColorSwitch) file;
            switchView.setLaidOut();
            switchView.setOnCheckedChangeListener(mListener);
        }
        // The superclass binds the title, the summary and the switch's checked state after the
        // listener is in place.
        super.onBindViewHolder(view);

        if (mIsEnableClickSpan) {
            final TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
            if (summaryView != null) {
                // A transparent highlight keeps the link selection from tinting the tapped text.
                summaryView.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
                summaryView.setMovementMethod(LinkMovementMethod.getInstance());
                summaryView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // checkSpan is true when there is no selection, or when the touch offset
                        // lies on or outside the selection's ends. For example, with selection
                        // 5..12, offset 8 leaves it false, while offset 5 or 12 sets it true.
                        boolean checkSpan = false;
                        int action = event.getActionMasked();
                        int selectionStart = summaryView.getSelectionStart();
                        int selectionEnd = summaryView.getSelectionEnd();
                        float x = event.getX();
                        float y = event.getY();
                        int off = summaryView.getOffsetForPosition(x, y);
                        if (selectionStart == selectionEnd || off <= selectionStart || off >= selectionEnd) {
                            checkSpan = true;
                        }
                        // Every branch returns false, so the TextView's own touch handling and
                        // LinkMovementMethod still receive the event; this block only drives the
                        // pressed look.
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                if (checkSpan) {
                                    return false;
                                }
                                summaryView.setPressed(true);
                                summaryView.invalidate();
                                break;
                            case MotionEvent.ACTION_CANCEL: // fall through
                            case MotionEvent.ACTION_UP:
                                summaryView.setPressed(false);
                                // The redraw after release is posted 70 ms later, so the pressed
                                // state stays visible briefly.
                                summaryView.postInvalidateDelayed(70L);
                                break;

                        }
                        return false;
                    }
                });
            }
        }

        View iconFrame = view.itemView.findViewById(android.R.id.icon);
        if (iconFrame != null && iconFrame instanceof com.calvofen.support.widget.ColorRoundImageView) {
            // A height of zero means the icon has not been laid out yet, so the earlier mRadius is
            // kept.
            if (iconFrame.getHeight() != 0) {
                Drawable dd = ((com.calvofen.support.widget.ColorRoundImageView) iconFrame).getDrawable();
                if (dd != null) {
                    // Example: an intrinsic height of 96 gives 16, which stays 16 inside 14..36 at
                    // density 3; a height of 48 gives 8, which is raised to 14.
                    mRadius = dd.getIntrinsicHeight() / 6;
                    mRadius = mRadius < mMinRadius ? mMinRadius : mRadius > mMaxRadius ? mMaxRadius : mRadius;
                }
            }
            com.calvofen.support.widget.ColorRoundImageView colorRoundView = (com.calvofen.support.widget.ColorRoundImageView) iconFrame;
            colorRoundView.setHasBorder(mHasBorder);
            colorRoundView.setBorderRectRadius(mRadius);
        }
        TextView assignment = (TextView) view.itemView.findViewById(IdRes.assignment);
        if (assignment != null) {
            final CharSequence assignmentText = getAssignment();
            // Null or empty text hides the view with GONE, so it takes no space.
            if (!TextUtils.isEmpty(assignmentText)) {
                assignment.setText(assignmentText);
                assignment.setVisibility(View.VISIBLE);
            } else {
                assignment.setVisibility(View.GONE);
            }
        }
    }

    private boolean callCustomChangeListener(Object newValue) {
        // With no change listener set, every new value is accepted.
        return getOnPreferenceChangeListener() == null || getOnPreferenceChangeListener().onPreferenceChange(this, newValue);
    }

    @Override
    protected void onClick() {
        // Sound and feedback are enabled on the bound switch before the superclass toggles the
        // value.
        setPlaySound(true);
        setPerformFeedBack(true);
        super.onClick();
    }

    public void setAssignment(CharSequence assignment) {
        // TextUtils.equals compares contents, so setting the same text again skips the
        // notifyChanged rebind.
        if (!TextUtils.equals(mAssignment, assignment)) {
            mAssignment = assignment;
            notifyChanged();
        }
    }

    /**
     * Sets a custom divider drawable; a null drawable is ignored.
     * @param drawable the divider drawable
     */
    public void setDividerDrawable(Drawable drawable) {
        // A null drawable is ignored, so this setter cannot clear a divider that is already set.
        if (drawable != null) {
            mDividerDrawable = drawable;
            notifyChanged();
        }
    }

    public void setPerformFeedBack(boolean performFeedBack) {
        if (mSwitchView != null) {
            mSwitchView.setTactileFeedbackEnabled(performFeedBack);
        }
    }

    public void setPlaySound(boolean playSound) {
        if (mSwitchView != null) {
            mSwitchView.setShouldPlaySound(playSound);
        }
    }

    public void setShowDivider(boolean showDivider) {
        if (mShowDivider != showDivider) {
            mShowDivider = showDivider;
            notifyChanged();
        }
    }

    private class Listener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Returns early when the preference already holds the new value, for example when the
            // widget is only being synced to it.
            if (isChecked() == isChecked) {
                return;
            }
            if (!callCustomChangeListener(isChecked)) {
                // When the change is refused, the widget is flipped back. That flip calls this
                // method again, but the value then matches the preference, so the first check
                // returns at once.
                buttonView.setChecked(!isChecked);
                return;
            }
            setChecked(isChecked);
        }
    }

}
