/*
 * Shows a horizontal-bar progress dialog whose progress and maximum go to a
 * ColorHorizontalProgressBar once it exists and to inherited fields before then. The constructor
 * records the cancelable flag and cancel listener. onCreate inflates the layout, sets the body
 * padding and, when cancelable, adds a cancel button, all before the inherited onCreate runs.
 */
package com.calvofen.support.dialog.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import resources.DimenRes;
import resources.IdRes;
import resources.LayoutRes;

import com.calvofen.support.widget.progressbar.ColorHorizontalProgressBar;

public class ColorProgressSpinnerDialog extends ColorSpinnerDialog {

    /**
     * Stays null until onCreate inflates the layout, so each getter and setMax checks it and
     * otherwise uses the inherited mMax or mProgressVal.
     */
    private ColorHorizontalProgressBar mProgressBar;
    private LinearLayout mBody;
    /**
     * Set only through the three-argument constructor; in onCreate it picks the bottom padding and
     * whether a cancel button is added.
     */
    private boolean mCancelable = false;
    private OnCancelListener mCancelListener;

    public ColorProgressSpinnerDialog(Context context) {
        super(context);
    }

    public ColorProgressSpinnerDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Only stores the flag and listener in fields; nothing here passes them to the base dialog.
     */
    public ColorProgressSpinnerDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener) {
        super(context);

        mCancelable = cancelable;
        mCancelListener = cancelListener;

    }

    /**
     * Before onCreate this returns whatever setMax stored in mMax, so a value set early is still
     * reported.
     */
    @Override
    public int getMax() {
        if (mProgressBar != null) {
            return mProgressBar.getMax();
        }
        return mMax;
    }

    @Override
    public int getProgress() {
        if (mProgressBar != null) {
            return mProgressBar.getProgress();
        }
        return mProgressVal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the layout's progress view must be a ColorHorizontalProgressBar
        View view = LayoutInflater.from(getContext()).inflate(
                LayoutRes.color_progress_dialog_horizontal, null);
        mProgressBar = (ColorHorizontalProgressBar) view.findViewById(IdRes.progress);
        mBody = (LinearLayout) view.findViewById(IdRes.body);

        // Set dialog body paddings
        Resources resources = this.getContext().getResources();
        // The top padding is the same in both branches; only the bottom padding resource changes
        // with the cancelable flag.
        if (mCancelable) {
            mBody.setPadding(0, resources.getDimensionPixelSize(
                    DimenRes.color_progress_dialog_padding_top),
                    0, resources.getDimensionPixelSize(
                            DimenRes.color_progress_cancelable_dialog_padding_bottom));
        } else {
            mBody.setPadding(0, resources.getDimensionPixelSize(
                    DimenRes.color_progress_dialog_padding_top),
                    0, resources.getDimensionPixelSize(
                            DimenRes.color_progress_dialog_padding_bottom));
        }

        setView(view);
        if (mCancelable) {
            // The button sits in the positive slot but is labelled with the platform's cancel
            // string; a click calls the stored listener with the dialog, and nothing happens if
            // the listener is null.
            setButton(DialogInterface.BUTTON_POSITIVE,
                    getContext().getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            if (mCancelListener!=null){
                                mCancelListener.onCancel(dialog);
                            }
                        }
                    });
        }
        // The view and button are set up first, so they are already configured when the inherited
        // onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setMax(int max) {
        if (mProgressBar != null) {
            mProgressBar.setMax(max);
        } else {
            mMax = max;
        }
    }

    /**
     * Unlike setMax, this branches on the inherited mHasStarted flag rather than on a null check,
     * and stores the value in mProgressVal until that flag is true.
     */
    @Override
    public void setProgress(int value) {
        if (mHasStarted) {
            mProgressBar.setProgress(value);
        } else {
            mProgressVal = value;
        }
    }
}
