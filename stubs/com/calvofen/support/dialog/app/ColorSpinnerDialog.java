// Stand-in for the vendor support library class com.calvofen.support.dialog.app.ColorSpinnerDialog
// (base of the rotating and progress spinner dialogs): a platform AlertDialog that keeps the
// progress values its subclasses read before their bar exists.
package com.calvofen.support.dialog.app;

import android.content.Context;

public class ColorSpinnerDialog extends android.app.AlertDialog {
    protected int mMax = 100;
    protected int mProgressVal = 0;
    protected boolean mHasStarted = false;

    public ColorSpinnerDialog(Context context) {
        super(context);
    }

    public ColorSpinnerDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mHasStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHasStarted = false;
    }

    public int getMax() {
        return mMax;
    }

    public int getProgress() {
        return mProgressVal;
    }

    public void setMax(int max) {
        mMax = max;
    }

    public void setProgress(int value) {
        mProgressVal = value;
    }
}
