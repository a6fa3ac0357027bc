/*
 * Hosts a preview, a menu, and back and settings icons, all found once inflation finishes. Window
 * insets go only to the preview. extraPadding adds side space the size of the navigation bar, but
 * only when the screen orientation is 0 or 6.
 */
package com.coloros.screenshot.ui.widget.longshot;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.talnoren.DisplayUtils;
import com.coloros.screenshot.ui.drag.anim.CaptureFloatUtils;
import com.coloros.screenshot.ui.widget.BaseInsetViewLayout;
import com.coloros.screenshot.ui.widget.MenuLayout;
import com.coloros.screenshot.ui.widget.PictureLayout;
import com.lanmenix.talnoren.R;

public class LongshotDonePageLayout extends BaseInsetViewLayout {

    private MenuLayout mMenuLayout;
    private PictureLayout mPreviewLayout;
    private View mBackIcon;
    private View mSettingsIcon;

    public LongshotDonePageLayout(Context context) {
        this(context, null);
    }

    public LongshotDonePageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongshotDonePageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LongshotDonePageLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Does nothing before inflation finishes, since the preview is null until then.
     */
    @Override
    public void applyInsets(Rect innerInsets) {
        if (mPreviewLayout != null) {
            mPreviewLayout.applyInsets(innerInsets);
        }
    }

    /**
     * Uses the larger of the default nav bar height and the shared layout value, which counts as 0
     * when its flag is unset. Icon margins grow with += rather than being set, so each call adds
     * the value again: two calls with 120 add 240.
     */
    public void extraPadding() {
        int navBarHeight = DisplayUtils.getInstance().getNavBarHeightDefault();
        int navBarHeightLand = DisplayUtils.getInstance().isSharedFlagSet() ?
                DisplayUtils.getInstance().getSharedLayoutValue() : 0;
        boolean isRTL = CaptureFloatUtils.isRtl();
        int result = Math.max(navBarHeight, navBarHeightLand);
        int orientation = DisplayUtils.getInstance().getScreenOrientation();
        // In any other orientation, nothing is changed, including padding and margins left from
        // earlier calls.
        if (orientation == 0 || orientation == 6) {
            if (mPreviewLayout != null) {
                mPreviewLayout.setExtraPendingSide(result);
            }
            if (mMenuLayout != null) {
                mMenuLayout.setPadding(result, 0, result, 0);
            }
            int topMargin = getContext().getResources()
                    .getDimensionPixelOffset(R.dimen.setting_icon_margin_top_land);
            if (mBackIcon != null) {
                FrameLayout.LayoutParams backLp =
                        (FrameLayout.LayoutParams)mBackIcon.getLayoutParams();
                backLp.topMargin = topMargin;
                // In RTL, the opposite horizontal margin of each icon grows, so the extra space
                // stays on the same visual side as the mirrored layout.
                if (isRTL) {
                    backLp.rightMargin += result;
                } else {
                    backLp.leftMargin += result;
                }
                mBackIcon.setLayoutParams(backLp);
            }
            if (mSettingsIcon != null) {
                FrameLayout.LayoutParams settingsLp =
                        (FrameLayout.LayoutParams)mSettingsIcon.getLayoutParams();
                settingsLp.topMargin = topMargin;
                if (isRTL) {
                    settingsLp.leftMargin += result;
                } else {
                    settingsLp.rightMargin += result;
                }
                mSettingsIcon.setLayoutParams(settingsLp);
            }
        }
    }

    /**
     * The children are looked up here, not in the constructor, because they exist only once
     * inflation completes. Until then every field is null, and the methods above skip them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPreviewLayout = (PictureLayout) findViewById(R.id.longshot_preview);
        mMenuLayout = (MenuLayout) findViewById(R.id.menu);
        mBackIcon = findViewById(R.id.back_button);
        mSettingsIcon = findViewById(R.id.setting_icon);
    }
}
