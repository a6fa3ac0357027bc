/*
 * Provides a time picker view that inflates a layout with hour and minute spinners and an am/pm
 * control, which may be a button or a two-value spinner depending on the inflated layout. The hour
 * spinner holds a wall-clock value (1–12) in 12-hour mode or 0–23 in 24-hour mode, and mIsAm
 * supplies the half of day, so getCurrentHour and setCurrentHour convert between that pair and a
 * 0–23 hour. Every spinner change, am/pm toggle and setter that changes a value ends in
 * onTimeChanged, which reports the 0–23 hour and minute to the registered listener. Layout weights
 * and spinner order are adjusted from the default locale's language and direction.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import resources.ArrayRes;
import resources.AttrRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;

import com.calvofen.support.util.ColorDarkModeUtil;

import java.util.Calendar;
import java.util.Locale;

public class OppoTimePicker extends FrameLayout {
    private static final boolean DEFAULT_ENABLED_STATE = true;
    private static final int HOURS_IN_HALF_DAY = 12;

    private TextView mMinuteText, mHourText;
    private ViewGroup mMinuteLayout;
    private static final int LONGPRESS_UPDATE_INTERVAL = 100;
    private final Button mAmPmButton;
    private final ColorNumberPicker mOppoHourSpinner;
    private final ColorNumberPicker mOppoAmPmSpinner;
    private final ColorNumberPicker mOppoMinuteSpinner;
    /**
     * Localized am/pm labels, indexed by Calendar.AM (0) and Calendar.PM (1).
     */
    private final String[] mAmPmStrings;
    private boolean mIsEnabled = DEFAULT_ENABLED_STATE;
    /**
     * Only meaningful in 12-hour mode; getCurrentHour ignores it when mIs24HourView is true.
     */
    private boolean mIsAm;
    /**
     * Defaults to false, so a newly built picker starts in 12-hour mode with a 1–12 hour range.
     */
    private boolean mIs24HourView;

    private OnTimeChangedListener mOnTimeChangedListener;

    /**
     * Used only to read the current hour and minute when the view is built.
     */
    private Calendar mTempCalendar;
    private Locale mCurrentLocale;

    public static interface OnTimeChangedListener {
        void onTimeChanged(OppoTimePicker view, int hourOfDay, int minute);
    }

    /**
     * Installed by the constructor so that onTimeChanged has a listener to call before the caller
     * registers one.
     */
    private static final OnTimeChangedListener NO_OP_CHANGE_LISTENER = new OnTimeChangedListener() {
        public void onTimeChanged(OppoTimePicker view, int hourOfDay, int minute) {
        }
    };

    public OppoTimePicker(Context context) {
        this(context, null);
    }

    public OppoTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, AttrRes.oppoTimePickerStyle);
    }

    public OppoTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ColorDarkModeUtil.setForceDarkAllow(this, false);
        // Must run before the setCurrentHour and setCurrentMinute calls below, which read
        // mTempCalendar.
        setCurrentLocale(Locale.getDefault());
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes.oppo_time_picker, this, true);

        ColorNumberPicker.OnValueChangeListener onChangeListener = new ColorNumberPicker.OnValueChangeListener() {
            public void onValueChange(ColorNumberPicker spinner, int oldVal, int newVal) {
                onTimeChanged();
            }
        };

        mMinuteText = (TextView) findViewById(IdRes.oppo_timepicker_minute_text);
        mHourText = (TextView) findViewById(IdRes.oppo_timepicker_hour_text);
        mMinuteLayout = (ViewGroup) findViewById(IdRes.minute_layout);
        mOppoHourSpinner = (ColorNumberPicker) findViewById(IdRes.hour);
        mOppoHourSpinner.setTwoDigitFormatter();
        mOppoHourSpinner.setOnValueChangedListener(onChangeListener);

        mMinuteText.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        mHourText.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        mOppoMinuteSpinner = (ColorNumberPicker) findViewById(IdRes.minute);
        mOppoMinuteSpinner.setTwoDigitFormatter();
        mOppoMinuteSpinner.setMinValue(0);
        mOppoMinuteSpinner.setMaxValue(59);
        mOppoMinuteSpinner.setOnLongPressUpdateInterval(LONGPRESS_UPDATE_INTERVAL);
        mOppoMinuteSpinner.setOnValueChangedListener(onChangeListener);

        /* Get the localized am/pm strings and use them in the spinner */
        mAmPmStrings = getContext().getResources().getStringArray(ArrayRes.oppo_time_picker_ampm);
        // The layout decides the am/pm control's type; exactly one of mAmPmButton and
        // mOppoAmPmSpinner is left non-null, and later methods branch on which one is null.
        View amPmView = findViewById(IdRes.amPm);
        if (amPmView instanceof Button) {
            mOppoAmPmSpinner = null;
            mAmPmButton = (Button) amPmView;
            mAmPmButton.setOnClickListener(new OnClickListener() {
                public void onClick(View button) {
                    button.requestFocus();
                    mIsAm = !mIsAm;
                    updateAmPmControl();
                    onTimeChanged();
                }
            });
        } else {
            mAmPmButton = null;
            final ColorNumberPicker amPmSpinner = (ColorNumberPicker) amPmView;
            mOppoAmPmSpinner = amPmSpinner;
            amPmSpinner.setMinValue(0);
            amPmSpinner.setMaxValue(1);
            amPmSpinner.setDisplayedValues(mAmPmStrings);
            amPmSpinner.setOnValueChangedListener(new ColorNumberPicker.OnValueChangeListener() {
                public void onValueChange(ColorNumberPicker picker, int oldVal, int newVal) {
                    picker.requestFocus();
                    // With only two values, any change is a flip, so the flag is toggled rather
                    // than read from newVal.
                    mIsAm = !mIsAm;
                    updateAmPmControl();
                    onTimeChanged();
                }
            });
        }

        // Sets the hour range before the hour is assigned, so the initial value falls within the
        // spinner's range.
        updateHourControl();
        updateAmPmControl();

        setOnTimeChangedListener(NO_OP_CHANGE_LISTENER);

        // The calendar's 0–23 hour is converted by setCurrentHour into a wall-clock value plus
        // mIsAm in 12-hour mode.
        setCurrentHour(mTempCalendar.get(Calendar.HOUR_OF_DAY));
        setCurrentMinute(mTempCalendar.get(Calendar.MINUTE));

        if (!isEnabled()) {
            setEnabled(false);
        }
        reorderSpinners();

        // Appends a spoken label plus a shared tip to each spinner when accessibility is on; the
        // am/pm spinner gets only the tip.
        if (mOppoHourSpinner.isAccessibilityEnable()) {
            String tipSuffix = context.getResources().getString(
                    StringRes.picker_talkback_tip);
            mOppoHourSpinner.addTalkbackSuffix(context
                    .getString(StringRes.color_hour) + tipSuffix);
            mOppoMinuteSpinner.addTalkbackSuffix(context
                    .getString(StringRes.color_minute) + tipSuffix);
            if (mOppoAmPmSpinner != null) {
                mOppoAmPmSpinner.addTalkbackSuffix(tipSuffix);
            }
        }
    }

    @Override
    public int getBaseline() {
        // Aligns this view in baseline-aligned layouts by the hour spinner's text.
        return mOppoHourSpinner.getBaseline();
    }

    private void onTimeChanged() {
        if (mOnTimeChangedListener != null) {
            mOnTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute());
        }
    }

    /**
     * For English, moves the am/pm spinner to the end of its parent.
     */
    private void reorderSpinners() {
        if (Locale.getDefault().getLanguage().equals("en")) {
            // Only the spinner variant is moved; a Button am/pm control keeps its layout position.
            LinearLayout mOppoAmPmSpinner = this.mOppoAmPmSpinner;
            if (mOppoAmPmSpinner != null) {
                ViewGroup parent = (ViewGroup)mOppoAmPmSpinner.getParent();
                // Removing and re-adding the view places it last among its parent's children, so
                // the am/pm spinner appears after the others.
                parent.removeView(mOppoAmPmSpinner);
                this.mOppoAmPmSpinner.setAlignPosition(1);
                parent.addView(mOppoAmPmSpinner);
            }
        }
    }

    /**
     * Sets the current locale.
     *
     * @param locale The current locale.
     */
    private void setCurrentLocale(Locale locale) {
        // Skips rebuilding the calendar when the locale has not changed.
        if (locale.equals(mCurrentLocale)) {
            return;
        }
        mCurrentLocale = locale;
        mTempCalendar = Calendar.getInstance(locale);
    }

    /**
     * In 24-hour mode with left-to-right layout, both weights are 1 so hour and minutes share
     * spare width equally; in right-to-left layout the existing weights are kept. In 12-hour mode,
     * English gives all spare width to the hour spinner, while other languages set the hour weight
     * to 0 and leave the minutes weight as it was.
     */
    private void setWeight() {
        LinearLayout.LayoutParams hourParams = (LinearLayout.LayoutParams)mOppoHourSpinner.getLayoutParams();
        LinearLayout.LayoutParams minutesParams = (LinearLayout.LayoutParams)mMinuteLayout.getLayoutParams();
        if(is24HourView()) {
            if(!isLayoutRtl()) {
                hourParams.weight = 1.0f;
                minutesParams.weight = 1.0f;
            }
            mOppoHourSpinner.setLayoutParams(hourParams);
            mMinuteLayout.setLayoutParams(minutesParams);
        } else {
            if (Locale.getDefault().getLanguage().equals("en")) {
                hourParams.weight = 1.0f;
                minutesParams.weight = 0.0f;
            } else {
                hourParams.weight = 0.0f;
                if(is24HourView() && !isLayoutRtl()) {
                    minutesParams.weight = 1.0f;
                }
            }
            mOppoHourSpinner.setLayoutParams(hourParams);
            mMinuteLayout.setLayoutParams(minutesParams);
        }
    }

    /**
     * Set the state of the spinners appropriate to the current {@link #mIsAm}.
     */
    private void updateAmPmControl() {
        if (is24HourView()) {
            if (mOppoAmPmSpinner != null) {
                mOppoAmPmSpinner.setVisibility(View.GONE);
                setWeight();
            } else {
                mAmPmButton.setVisibility(View.GONE);
            }
        } else {
            // Calendar.AM is 0 and Calendar.PM is 1, matching both the spinner's 0–1 range and the
            // indices of mAmPmStrings.
            int index = mIsAm ? Calendar.AM : Calendar.PM;
            if (mOppoAmPmSpinner != null) {
                mOppoAmPmSpinner.setValue(index);
                mOppoAmPmSpinner.setVisibility(View.VISIBLE);
                setWeight();
            } else {
                mAmPmButton.setText(mAmPmStrings[index]);
                mAmPmButton.setVisibility(View.VISIBLE);
            }
        }
        // Also covers the Button branches, which do not call setWeight themselves.
        setWeight();
    }

    /**
     * Set the range of the hours spinner appropriate to the current 24-hour mode.
     */
    private void updateHourControl() {
        if (is24HourView()) {
            mOppoHourSpinner.setMinValue(0);
            mOppoHourSpinner.setMaxValue(23);
        } else {
            mOppoHourSpinner.setMinValue(1);
            mOppoHourSpinner.setMaxValue(HOURS_IN_HALF_DAY);
        }
        // Wrapping lets the minute spinner roll from 59 to 0 and the hour spinner from the top of
        // its range back to the bottom.
        mOppoHourSpinner.setWrapSelectorWheel(true);
        mOppoMinuteSpinner.setWrapSelectorWheel(true);
    }

    /**
     * Used to save / restore state of time picker
     */
    private static class SavedState extends BaseSavedState {

        private final int mHour;
        private final int mMinute;

        private SavedState(Parcelable superState, int hour, int minute) {
            super(superState);
            mHour = hour;
            mMinute = minute;
        }

        private SavedState(Parcel in) {
            super(in);
            mHour = in.readInt();
            mMinute = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order of the two writes must match the order of the reads in the Parcel
            // constructor.
            super.writeToParcel(dest, flags);
            dest.writeInt(mHour);
            dest.writeInt(mMinute);
        }

        int getHour() {
            return mHour;
        }

        int getMinute() {
            return mMinute;
        }

        @SuppressWarnings({"unused", "hiding"})
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Method that get Current Hour
     */
    public Integer getCurrentHour() {
        // In 12-hour mode 12 maps to 0 by the modulo: 12 AM gives 0, 12 PM gives 0 + 12 = 12, and
        // 3 PM gives 3 + 12 = 15.
        int currentHour = mOppoHourSpinner.getValue();
        if (is24HourView()) {
            return currentHour;
        } else if (mIsAm) {
            return currentHour % HOURS_IN_HALF_DAY;
        } else {
            return (currentHour % HOURS_IN_HALF_DAY) + HOURS_IN_HALF_DAY;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setCurrentLocale(newConfig.locale);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Accepts only states produced by onSaveInstanceState; any other Parcelable throws a
        // ClassCastException here.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setCurrentHour(ss.getHour());
        setCurrentMinute(ss.getMinute());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, getCurrentHour(), getCurrentMinute());
    }

    public void scrollForceFinished() {
        // Stops any running scroll on each spinner that exists, so the values read afterwards are
        // final.
        if (mOppoHourSpinner != null) {
            mOppoHourSpinner.scrollForceFinished();
        }
        if (mOppoMinuteSpinner != null) {
            mOppoMinuteSpinner.scrollForceFinished();
        }
        if (mOppoAmPmSpinner != null) {
            mOppoAmPmSpinner.scrollForceFinished();
        }
    }

    /**
     * Set the current hour.
     */
    public void setCurrentHour(Integer currentHour) {
        // A null hour is ignored, and an hour equal to the current one returns without notifying
        // the listener.
        if (currentHour != null && currentHour != getCurrentHour()) {
            if (!is24HourView()) {
                // convert [0,23] ordinal to wall clock display
                if (currentHour >= HOURS_IN_HALF_DAY) {
                    mIsAm = false;
                    if (currentHour > HOURS_IN_HALF_DAY) {
                        currentHour = currentHour - HOURS_IN_HALF_DAY;
                    }
                } else {
                    mIsAm = true;
                    if (currentHour == 0) {
                        currentHour = HOURS_IN_HALF_DAY;
                    }
                }
                updateAmPmControl();
            }
            mOppoHourSpinner.setValue(currentHour);
            onTimeChanged();
        }
    }

    /**
     * Set the current minute
     */
    public void setCurrentMinute(Integer currentMinute) {
        // The argument must not be null, since equals is called on it; an unchanged minute returns
        // without notifying.
        if (currentMinute.equals(getCurrentMinute())) {
            return;
        }
        mOppoMinuteSpinner.setValue(currentMinute);
        onTimeChanged();
    }

    /**
     * Returns current minute.
     *
     * @return The current minute.
     */
    public Integer getCurrentMinute() {
        return mOppoMinuteSpinner.getValue();
    }

    public boolean is24HourView() {
        return mIs24HourView;
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Returns early when the state already matches, so the child controls are not updated
        // again; mIsEnabled is set last, after every child has been updated.
        if (mIsEnabled == enabled) {
            return;
        }
        super.setEnabled(enabled);
        mOppoMinuteSpinner.setEnabled(enabled);
        mOppoHourSpinner.setEnabled(enabled);
        if (mOppoAmPmSpinner != null) {
            mOppoAmPmSpinner.setEnabled(enabled);
        } else {
            mAmPmButton.setEnabled(enabled);
        }
        mIsEnabled = enabled;
    }

    /**
     * Sets whether in the 24 hour view or 12 hour view.
     *
     * @param is24HourView Whether in 24 hour format.
     */
    public void setIs24HourView(Boolean is24HourView) {
        if (mIs24HourView == is24HourView) {
            return;
        }
        // Read before the flag changes, because getCurrentHour interprets the spinner value
        // according to the current mode.
        int currentHour = getCurrentHour();
        mIs24HourView = is24HourView;
        updateHourControl();
        // Re-applies the saved 0–23 hour under the new range; for example 3 PM read as 15 becomes
        // spinner value 15 after switching to 24-hour mode.
        setCurrentHour(currentHour);
        updateAmPmControl();
        mOppoHourSpinner.requestLayout();
    }

    @Override
    public boolean isLayoutRtl() {
        // Decided by the default locale's direction, not by this view's resolved layout direction.
        return (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        // Replaces any earlier listener; passing null makes onTimeChanged do nothing.
        mOnTimeChangedListener = onTimeChangedListener;
    }

    public void setRowNumber(int number) {
        // Non-positive counts are ignored, and nothing changes unless the am/pm control is a
        // spinner, since all three spinners must be non-null.
        if(number <= 0) return;
        if(mOppoHourSpinner != null && mOppoMinuteSpinner != null && mOppoAmPmSpinner != null){
            mOppoHourSpinner.setPickerRowNumber(number);
            mOppoMinuteSpinner.setPickerRowNumber(number);
            mOppoAmPmSpinner.setPickerRowNumber(number);
        }
    }

    public void setTextVisibility(boolean visiable) {
        if(visiable) {
            mMinuteText.setVisibility(View.VISIBLE);
            mHourText.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hour and minute labels also give up their layout
            // space.
            mMinuteText.setVisibility(View.GONE);
            mHourText.setVisibility(View.GONE);
        }
    }
}
