// Stand-in for the vendor UI-library wheel ColorNumberPicker (OppoTimePicker), built on the platform
// NumberPicker. The platform wheel always shows three rows and finishes its own scrolling, so the
// row number and alignment are only recorded.
package com.calvofen.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityManager;
import android.widget.NumberPicker;

import java.util.Locale;

public class ColorNumberPicker extends NumberPicker {
    public interface OnValueChangeListener {
        void onValueChange(ColorNumberPicker picker, int oldVal, int newVal);
    }

    private OnValueChangeListener mListener;
    private String mTalkbackSuffix = "";
    private int mAlignPosition;
    private int mPickerRowNumber;

    public ColorNumberPicker(Context context) {
        this(context, null);
    }

    public ColorNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnValueChangedListener((picker, oldVal, newVal) -> {
            updateContentDescription();
            if (mListener != null) {
                mListener.onValueChange(ColorNumberPicker.this, oldVal, newVal);
            }
        });
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    /** Shows the values with two digits (07, 08 ...). */
    public void setTwoDigitFormatter() {
        setFormatter(value -> String.format(Locale.getDefault(), "%02d", value));
    }

    public boolean isAccessibilityEnable() {
        AccessibilityManager manager = getContext().getSystemService(AccessibilityManager.class);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /** Text spoken after the current value. */
    public void addTalkbackSuffix(String suffix) {
        mTalkbackSuffix = suffix == null ? "" : suffix;
        updateContentDescription();
    }

    @Override
    public void setValue(int value) {
        super.setValue(value);
        updateContentDescription();
    }

    private void updateContentDescription() {
        String[] displayed = getDisplayedValues();
        int index = getValue() - getMinValue();
        String text = displayed != null && index >= 0 && index < displayed.length
                ? displayed[index] : String.valueOf(getValue());
        setContentDescription(text + mTalkbackSuffix);
    }

    public void setAlignPosition(int position) {
        mAlignPosition = position;
    }

    public void setPickerRowNumber(int number) {
        mPickerRowNumber = number;
    }

    public void scrollForceFinished() {
    }
}
