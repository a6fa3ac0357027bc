/*
 * Provides a switch preference whose click starts the switch's loading state instead of toggling
 * the value. Switch changes pass through the preference change listener before being stored. Each
 * bind finds the ColorSwitch in the holder and keeps references to it, and after the parent class
 * binds it, attaches the loading-state listener and this class's checked-change listener.
 * startLoading, stopLoading and setOnLoadingStateChangedListener act on the switch from the most
 * recent bind, so they do nothing before the first bind. When the colorEnalbeClickSpan attribute
 * is set, the summary gets the same link handling as ColorSpannablePreference.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import resources.AttrRes;
import resources.IdRes;
import resources.StyleableAttrs;

import com.calvofen.support.widget.ColorLoadingView;
import com.calvofen.support.widget.ColorSwitch;

public class ColorSwitchLoadingPreference extends SwitchPreferenceCompat {

    /**
     * One shared instance is reattached to the switch on every bind.
     */
    private final Listener mListener = new Listener();

    private ColorLoadingView mLoadingView;
    /**
     * Last switch widget seen in a bind. It is null before the first bind and may be any View
     * type, so uses check instanceof ColorSwitch.
     */
    View mCheckableView;
    private boolean mShowDivider = true;
    private Drawable mDividerDrawable;
    private boolean mIsEnableClickSpan;
    private ColorSwitch.OnLoadingStateChangedListener mOnLoadingStateChangedListener;

    private ColorSwitch mSwitchView;

    public ColorSwitchLoadingPreference(Context context) {
        this(context, null);
    }

    public ColorSwitchLoadingPreference(Context context, AttributeSet attrs) {
        this(context, attrs, AttrRes.colorSwitchLoadPreferenceStyle);
    }

    public ColorSwitchLoadingPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public ColorSwitchLoadingPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableAttrs.ColorPreference, defStyle, 0);
        // Falls back to the field's initial true when the attribute is missing.
        mShowDivider = a.getBoolean(StyleableAttrs.ColorPreference_colorShowDivider, mShowDivider);
        mDividerDrawable = a.getDrawable(StyleableAttrs.ColorPreference_colorDividerDrawable);
        // Off unless set, which leaves the summary without link handling.
        mIsEnableClickSpan = a.getBoolean(StyleableAttrs.ColorPreference_colorEnalbeClickSpan, false);
        a.recycle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        final View preferenceView = view.findViewById(IdRes.color_preference);
        if (preferenceView != null) {
            // Row click sound and haptics are turned off here; onClick turns on the switch's sound
            // and tactile flags instead.
            preferenceView.setSoundEffectsEnabled(false);
            preferenceView.setHapticFeedbackEnabled(false);
        }

        mCheckableView = view.findViewById(IdRes.switchWidget);
        if (mCheckableView instanceof ColorSwitch) {
            // Detach the listener before super.onBindViewHolder() binds the switch
            ((ColorSwitch) mCheckableView).setOnCheckedChangeListener(null);
            // Kept separately so onClick can reach the switch after the bind.
            mSwitchView = (ColorSwitch) mCheckableView;
        }

        // The parent binds the title, summary and checked state. Without the detach above, setting
        // the checked state here could reach mListener from an earlier bind and run the change
        // listener again.
        super.onBindViewHolder(view);

        if (mCheckableView instanceof ColorSwitch) {
            ColorSwitch switchView = (ColorSwitch) mCheckableView;
            switchView.setLoadingStyle(true);
            switchView.setLaidOut();
            switchView.setOnLoadingStateChangedListener(mOnLoadingStateChangedListener);
            // Attached last, so this listener, not any set during the parent's binding, receives
            // user toggles.
            switchView.setOnCheckedChangeListener(mListener);
        }

        if (mIsEnableClickSpan) {
            // Same touch handling as ColorSpannablePreference: the pressed state applies only to
            // presses inside the summary's selection, and false is always returned so link clicks
            // still reach LinkMovementMethod.
            final TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
            if (summaryView != null) {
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
                        if (start == end || offset <= start || offset >= end) {
                            hasSelect = true;
                        }
                        switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            if (hasSelect) {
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
                            summaryView.postInvalidateDelayed(ColorSpannablePreference.DELAY_TIME);
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Clicking starts the switch's loading state instead of toggling it.
     **/
    @Override
    protected void onClick() {
        // Does not call the parent onClick, so a click neither flips nor persists the checked
        // value. Before the first bind mSwitchView is null and the click does nothing.
        if (mSwitchView != null) {
            // Click to start animating, should play sound.
            mSwitchView.setShouldPlaySound(true);
            mSwitchView.setTactileFeedbackEnabled(true);

            // Should directly start to loading state.
            mSwitchView.startLoading();
        }
    }

    /**
     * Sets the divider drawable. A null drawable is ignored.
     *
     * @param divider the drawable to use
     */
    public void setDividerDrawable(Drawable divider) {
        if (divider != null) {
            mDividerDrawable = divider;
            notifyChanged();
        }
    }

    public void setOnLoadingStateChangedListener(ColorSwitch.OnLoadingStateChangedListener listener) {
        // Stored for future binds and also applied at once to the switch from the last bind, if
        // that is a ColorSwitch.
        mOnLoadingStateChangedListener = listener;

        if (mCheckableView instanceof ColorSwitch) {
            ((ColorSwitch)mCheckableView).setOnLoadingStateChangedListener(listener);
        }
    }

    /**
     * Sets whether the preference item should display a divider.
     * By default, this is true.
     *
     * @param showDivider true if a divider should be shown; otherwise false
     */
    public void setShowDivider(boolean showDivider) {
        // Rebinds only when the value actually changes.
        if (mShowDivider != showDivider) {
            mShowDivider = showDivider;
            notifyChanged();
        }
    }

    /** Used to show or hide progress bar.
     * @param show if true, progress bar will show, else hide progress bar.
     * @deprecated use {@link #startLoading()} or {@link #stopLoading()} instead.
     */
    @Deprecated
    public void showProgressBar(boolean show) {
        // Both views are needed; with either null the call does nothing.
        if (mLoadingView == null || mCheckableView == null) {
            return;
        }

        if (show) {
            mLoadingView.setVisibility(View.VISIBLE);
            // The loading view and the switch swap visibility, so only one shows at a time.
            mCheckableView.setVisibility(View.GONE);
        } else {
            mLoadingView.setVisibility(View.GONE);
            mCheckableView.setVisibility(View.VISIBLE);
        }
    }

    public void startLoading() {
        // No-op before the first bind or when the bound widget is not a ColorSwitch.
        if (mCheckableView != null && mCheckableView instanceof ColorSwitch) {
            ((ColorSwitch)mCheckableView).startLoading();
        }
    }

    public void stopLoading() {
        if (mCheckableView != null && mCheckableView instanceof ColorSwitch) {
            ((ColorSwitch)mCheckableView).stopLoading();
        }
    }

    /**
     * Gets the progress bar widget associated with this preference.
     *
     * @deprecated use {@link #startLoading()} or {@link #stopLoading()} instead.
     */
    @Deprecated
    public ColorLoadingView getProgressBar() {
        return mLoadingView;
    }

    /**
     * Gets the switch widget associated with this preference.
     */
    public View getSwitch() {
        // Null until the first bind; afterwards it is the widget from the most recent bind.
        return mCheckableView;
    }

    private class Listener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
            if (!callCustomChangeListener(isChecked)) {
                // Listener didn't like it, change it back.
                buttonView.setChecked(!isChecked);
                return;
            }

            // Accepted values are stored and persisted through TwoStatePreference.setChecked.
            setChecked(isChecked);
        }
    }

    private boolean callCustomChangeListener(Object newValue) {
        if (getOnPreferenceChangeListener() == null) {
            // With no change listener every new value is accepted. Otherwise the listener's return
            // decides; for example, false keeps the old value.
            return true;
        }
        return getOnPreferenceChangeListener().onPreferenceChange(this, newValue);
    }
}
