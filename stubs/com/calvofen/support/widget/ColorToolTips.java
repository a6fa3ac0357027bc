// Stand-in for the vendor UI-library tooltip ColorToolTips (super of GuideTips): a popup window that
// shows one text.
package com.calvofen.support.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ColorToolTips extends PopupWindow {
    protected Context mContext;

    private final TextView mContentView;

    /** style: a theme for the tip's content, or 0 for the context's own. */
    public ColorToolTips(Context context, int style) {
        super(context);
        mContext = style != 0 ? new ContextThemeWrapper(context, style) : context;
        mContentView = new TextView(mContext);
        int padding = Math.round(12 * mContext.getResources().getDisplayMetrics().density);
        mContentView.setPadding(padding, padding, padding, padding);
        mContentView.setTextColor(0xFFFFFFFF);
        mContentView.setBackground(new ColorDrawable(0xE6333333));
        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** With true, a touch outside the tip closes it. */
    public void setDismissOnTouchOutside(boolean dismiss) {
        setOutsideTouchable(dismiss);
        setFocusable(dismiss);
    }

    public void setContent(String content) {
        mContentView.setText(content);
    }
}
