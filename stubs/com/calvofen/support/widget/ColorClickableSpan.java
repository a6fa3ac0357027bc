// Stand-in for the vendor UI-library span ColorClickableSpan (ColorSecurityAlertDialog): a clickable,
// not underlined link that reports clicks to its listener.
package com.calvofen.support.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColorClickableSpan extends ClickableSpan {
    public interface SpannableStrClickListener {
        void onClick();
    }

    private final Context mContext;
    private SpannableStrClickListener mListener;

    public ColorClickableSpan(Context context) {
        mContext = context;
    }

    public void setStatusBarClickListener(SpannableStrClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
