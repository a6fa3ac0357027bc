/*
 * Tooltip built on ColorToolTips that offers the same methods as GuideFloatingTextView; all but
 * setText are empty or return null or 0, and it closes on a touch outside.
 */
package com.coloros.screenshot.ui.widget.guide;

import android.content.Context;
import android.view.View;

import com.calvofen.support.widget.ColorToolTips;

import app.talnoren.ui.EventType;

public class GuideTips extends ColorToolTips {

    /**
     * Kept to resolve string resources in setText.
     */
    private final Context mContext;

    public GuideTips(Context context) {
        super(context, 0);
        mContext = context;

        setDismissOnTouchOutside(true);

        setWindowLayoutType(EventType.TOAST.getCode());
    }

    public Object getExtra(int key) {
        return null;
    }

    public int getUpArrowMarginSpace() {
        return 0;
    }

    public void setCancelAction(View.OnClickListener listener) {}

    public void setCancelButtonEnabled(boolean enabled) {}

    public void setDirection(boolean right) {}

    public void setDirection(int direction) {}

    public void setExtra(int key, Object extra) {}

    public void setText(int resId) {
        // Resolves the resource ID to a string and shows it as the tooltip content.
        setContent(mContext.getString(resId));
    }
}
