/*
 * Shows a rotating loading dialog. Its constructor also passes the cancelable flag and listener to
 * the base Dialog. onCreate sets padding and an optional cancel button the same way the progress
 * variant does. show() then works on the window's panel views. It sizes the panel to wrap its
 * content with a minimum width, makes the panel and title take clicks without acting on them, and
 * lets a tap on the surrounding frame dismiss the dialog when canceling on outside touch is
 * enabled.
 */
package com.calvofen.support.dialog.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import resources.DimenRes;
import resources.IdRes;
import resources.LayoutRes;

public class ColorRotatingSpinnerDialog extends ColorSpinnerDialog {

    private boolean mCancelable = false;
    private OnCancelListener mCancelListener;
    private TextView mTitleView;
    private ViewGroup mParentPanel;
    /**
     * Starts true and changes only through the setCanceledOnTouchOutside override; the frame's
     * click handler in show() reads it to decide whether to dismiss.
     */
    private boolean mIsCanceledOnTouchOutside = true;

    private LinearLayout mBody;

    public ColorRotatingSpinnerDialog(Context context) {
        super(context);
    }

    public ColorRotatingSpinnerDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Besides storing the fields, this calls Dialog's setCancelable and setOnCancelListener, so
     * the flag also governs cancelling through the back key.
     */
    public ColorRotatingSpinnerDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener) {
        super(context);

        mCancelable = cancelable;
        mCancelListener = cancelListener;
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view =  LayoutInflater.from(getContext())
                .inflate(LayoutRes.color_progress_dialog_rotating, null);
        mBody = (LinearLayout) view.findViewById(IdRes.body);

        // Set dialog body paddings
        Resources resources = this.getContext().getResources();
        if (mCancelable) {
            mBody.setPadding(0, resources.getDimensionPixelSize(
                    DimenRes.color_loading_dialog_padding_top),
                    0, resources.getDimensionPixelSize(
                            DimenRes.color_loading_cancelable_dialog_padding_bottom));
        } else {
            mBody.setPadding(0, resources.getDimensionPixelSize(
                    DimenRes.color_loading_dialog_padding_top),
                    0, resources.getDimensionPixelSize(
                            DimenRes.color_loading_dialog_padding_bottom));
        }

        setView(view);
        // A click on this button calls the stored listener with the dialog if one is set.
        if (mCancelable) {
            setButton(DialogInterface.BUTTON_POSITIVE,
                    getContext().getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            if (mCancelListener != null){
                                mCancelListener.onCancel(dialog);
                            }
                        }
                    });
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The value is copied into a field because the frame click handler in show() checks it.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        mIsCanceledOnTouchOutside = cancel;
    }

    /**
     * The lookups come after super.show() because Dialog.show() creates the dialog first, and only
     * then does findViewById find these views; found views are cached, but the listeners are set
     * again on every show.
     */
    @Override
    public void show() {
        super.show();
        if (mParentPanel == null) {
            mParentPanel = (ViewGroup) findViewById(IdRes.parentPanel);
        }
        if (mParentPanel != null) {
            ViewGroup.LayoutParams parentPanelParams = mParentPanel.getLayoutParams();
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the panel is as wide as its content,
            // bounded below by the minimum set next.
            parentPanelParams.width = -2;
            mParentPanel.setLayoutParams(parentPanelParams);
            // The minimum width is the dimension plus both horizontal paddings; with a 200px
            // dimension and 16px padding on each side it is 232px.
            mParentPanel.setMinimumWidth(getContext().getResources().getDimensionPixelSize(
                    DimenRes.color_loading_dialog_min_width) + mParentPanel.getPaddingLeft()
                    + mParentPanel.getPaddingRight());
            // An empty listener makes the panel clickable, so taps on it are handled here and
            // never reach the parent frame's dismiss handler.
            mParentPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing.
                }
            });
            FrameLayout parentPanelMain = (FrameLayout) mParentPanel.getParent();
            if (parentPanelMain != null) {
                // Taps that land on the frame outside the panel dismiss the dialog, but only while
                // it is showing and canceling on outside touch is enabled.
                parentPanelMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mIsCanceledOnTouchOutside && isShowing()) {
                            dismiss();
                        }
                    }
                });
            }
        }
        if (mTitleView == null) {
            mTitleView = (TextView) findViewById(IdRes.alertTitle);
        }
        if (mTitleView != null) {
            // Like the panel, the title takes its own clicks so they do not reach the frame's
            // dismiss handler.
            mTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing.
                }
            });
        }
    }
}
