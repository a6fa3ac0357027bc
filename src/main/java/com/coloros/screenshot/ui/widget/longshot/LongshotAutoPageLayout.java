/*
 * Positions the auto-longshot preview and its menu inside a full-screen layout whose background is
 * filled with the themed blur foreground color. The constructor reads the screen rotation once and
 * turns it into fixed paddings and side margins. These cover the navigation bar, and in the 0 and
 * 180 rotations also a shared-layout offset when that flag is set. On each changed layout pass,
 * onLayout sizes the preview to fit between the top padding and the menu while keeping the
 * layout's aspect ratio. It then sets the menu's margin offset and applies the navigation-bar
 * insets that loadMenuInsets stored from the screenshot context during construction.
 */
package com.coloros.screenshot.ui.widget.longshot;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Surface;
import android.widget.FrameLayout;

import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ShotUtils;
import app.talnoren.DisplayUtils;
import com.coloros.screenshot.common.core.ScreenshotComponent;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.ui.widget.BaseInsetViewLayout;
import com.coloros.screenshot.ui.widget.FinishMenu;
import com.coloros.screenshot.ui.widget.MenuLayout;
import com.lanmenix.talnoren.R;

public class LongshotAutoPageLayout extends BaseInsetViewLayout {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("LongshotAutoPageLayout");

    private LongshotAutoWidget mLongshotPreview;
    private MenuLayout mMenu;

    private int mOptionsMarginMain;
    private final int mMinMenuHeight;
    private final int mLineTouchWidth;
    private final int mPreviewPaddingTop;
    private final int mPreviewPaddingBottom;
    private final int mBackgroundMaskColor;
    /**
     * Horizontal space kept free for the navigation bar: set to its default height on the right in
     * rotation 90 and on the left in rotation 270, otherwise zero.
     */
    private int mLeftMargin;
    private int mRightMargin;
    /**
     * Starts empty and stays empty unless loadMenuInsets finds a visible navigation bar; only the
     * edge matching the rotation is set.
     */
    private Rect mInsets = new Rect();

    public LongshotAutoPageLayout(Context context) {
        this(context, null);
    }

    public LongshotAutoPageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongshotAutoPageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LongshotAutoPageLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        Resources res = context.getResources();
        int offsetTop = 0;
        int offsetBottom = 0;
        mLeftMargin = 0;
        mRightMargin = 0;
        boolean isShared = DisplayUtils.getInstance().isSharedFlagSet();
        // Portrait puts the navigation bar at the bottom and the shared offset at the top;
        // rotation 180 swaps them; landscape rotations add no vertical offset and use side margins
        // instead.
        switch (DisplayUtils.getInstance().getScreenRotation()) {
            case Surface.ROTATION_0:
                if (isShared) {
                    offsetTop = DisplayUtils.getInstance().getSharedLayoutValue();
                }
                offsetBottom = DisplayUtils.getInstance().getNavBarHeightDefault();
                break;
            case Surface.ROTATION_180:
                offsetTop = DisplayUtils.getInstance().getNavBarHeightDefault();
                if (isShared) {
                    offsetBottom = DisplayUtils.getInstance().getSharedLayoutValue();
                }
                break;
            case Surface.ROTATION_90:
                mRightMargin = DisplayUtils.getInstance().getNavBarHeightDefault();
                break;
            case Surface.ROTATION_270:
                mLeftMargin = DisplayUtils.getInstance().getNavBarHeightDefault();
                break;
        }

        mMinMenuHeight = res.getDimensionPixelSize(R.dimen.options_fix_height);
        mLineTouchWidth = context.getResources().getDimensionPixelSize(R.dimen.area_frame_line_touch_width);
        // The vertical paddings are the dimension resources plus the rotation offsets, so the
        // preview clears the navigation bar and shared area.
        mPreviewPaddingTop = res.getDimensionPixelSize(R.dimen.auto_preview_padding_top) + offsetTop;
        mPreviewPaddingBottom = res.getDimensionPixelSize(R.dimen.auto_preview_padding_bottom) + offsetBottom;

        mOptionsMarginMain = res.getDimensionPixelSize(
                R.dimen.options_margin_main);
        mBackgroundMaskColor = ShotUtils.getColorDefault(
                ShotUtils.wrapWithTheme(context), R.color.blur_foreground_color);

        setBackgroundColor(mBackgroundMaskColor);
        // Runs after the fields are set, so mInsets is ready before the first layout pass hands it
        // to the menu.
        loadMenuInsets();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mLongshotPreview = (LongshotAutoWidget) findViewById(R.id.longshot_preview);
        mMenu = (MenuLayout) findViewById(R.id.menu);
        FinishMenu finish = (FinishMenu) findViewById(R.id.finish);
        // The finish menu is optional in the inflated layout; when present it is switched into its
        // auto-view mode.
        if (finish != null) {
            finish.setAutoViewMode(true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        AppLog.logVerbose(LogCategory.VIEW, TAG, "onLayout : changed=" + changed + ", left=" + left
                + ", top=" + top
                + ", right=" + right + ", bottom=" + bottom);
        // All preview and menu geometry depends only on this view's size, so it is recomputed only
        // when the bounds actually change.
        if (changed) {
            // Falls back to the fixed minimum menu height when no menu child was inflated.
            int menuHeight = mMinMenuHeight;
            if (mMenu != null) {
                menuHeight = mMenu.getMeasuredHeight();
            }
            if (mLongshotPreview != null) {
                int layoutHeight = getMeasuredHeight();
                int layoutWidth = getMeasuredWidth();
                AppLog.logVerbose(LogCategory.VIEW, TAG, "onLayout : layout auto widget,"
                        + " layoutHeight=" + layoutHeight
                        + ", layoutWidth=" + layoutWidth
                        + ", menuHeight=" + menuHeight);
                // The preview gets the height left after both paddings and the menu, and a width
                // that keeps the layout's aspect ratio. For example, a 1000x2000 layout with
                // paddings of 100 and 100 and a 200 menu gives a height of 1600 and a width of
                // 800, centered with margins of 100 on each side. The division needs a nonzero
                // measured height.
                int previewHeight = layoutHeight - mPreviewPaddingTop
                        - mPreviewPaddingBottom - menuHeight;
                int previewWidth = (previewHeight * layoutWidth) / layoutHeight;
                int widthMargin = (layoutWidth - mLeftMargin - mRightMargin - previewWidth) / 2;
                FrameLayout.LayoutParams lp =
                        (FrameLayout.LayoutParams) mLongshotPreview.getLayoutParams();
                // The top margin is pulled up by the frame line's touch width, so the touch band
                // of the preview's top edge sits on the padding line rather than below it.
                lp.topMargin = mPreviewPaddingTop - mLineTouchWidth;
                // The side margins include the navigation-bar margin on its side, so the preview
                // centers within the space left over.
                lp.leftMargin = mLeftMargin + widthMargin;
                lp.rightMargin = widthMargin + mRightMargin;
                AppLog.logVerbose(LogCategory.VIEW, TAG, "onLayout : layout auto widget,"
                        + " topMargin=" + lp.topMargin
                        + ", leftMargin=" + lp.leftMargin
                        + ", rightMargin=" + lp.rightMargin);
                mLongshotPreview.setLayoutParams(lp);
            }

            if (mMenu != null) {
                // The menu offset starts from the main options margin. Portrait adds the
                // navigation bar height, and rotation 180 adds the shared-layout value when the
                // flag is set; other rotations keep the base margin.
                int offset = mOptionsMarginMain;
                switch (DisplayUtils.getInstance().getScreenRotation()) {
                    case Surface.ROTATION_0:
                        offset += DisplayUtils.getInstance().getNavBarHeightDefault();
                        break;
                    case Surface.ROTATION_180:
                        if (DisplayUtils.getInstance().isSharedFlagSet()) {
                            offset += DisplayUtils.getInstance().getSharedLayoutValue();
                        }
                        break;
                }
                mMenu.setMarginOffset(offset);
            }

            // Reapplied on every changed layout, so the menu picks up the stored insets after its
            // own margins are set.
            applyMenuInsets();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        AppLog.logVerbose(LogCategory.VIEW, TAG,
                "onMeasure : getMeasuredHeight=" + height + ", getMeasuredWidth=" + width);
    }

    /**
     * apply menu insets
     */
    private void applyMenuInsets() {
        if (mMenu == null) {
            return;
        }

        ScreenshotComponent screenshot = ScreenshotContext.peekInstance();
        if (screenshot == null) {
            return;
        }
        boolean navbarHidden = screenshot.isNavigationBarHide();
        boolean navbarNone = screenshot.isNavigationBarNone();
        // The insets are skipped only when the navigation bar is reported hidden and not also
        // reported absent; in every other case the menu gets mInsets.
        if (!navbarHidden || navbarNone) {
            mMenu.setUserInsets(mInsets);
        }
    }

    /**
     * load menu insets from shared data instance
     */
    private void loadMenuInsets() {
        // Without a screenshot context, mInsets keeps its prior contents, which are empty when
        // called from the constructor.
        ScreenshotContext context = ScreenshotContext.peekInstance();
        if (context == null) {
            return;
        }

        // A hidden navigation bar clears any earlier inset, so the menu reserves no space for it.
        if (!context.isNavigationBarVisible()) {
            mInsets.setEmpty();
            return;
        }

        SharedData data = context.getSharedData();
        if (data != null) {
            final int navbarH = data.getNavigationbarHeight();
            // Only the edge where the navigation bar sits in this rotation receives its height,
            // and the other edges are left unchanged.
            switch (context.getScreenRotation()) {
                case Surface.ROTATION_0:
                    mInsets.bottom = navbarH;
                    break;
                case Surface.ROTATION_180:
                    mInsets.top = navbarH;
                    break;
                case Surface.ROTATION_90:
                    mInsets.right = navbarH;
                    break;
                case Surface.ROTATION_270:
                    mInsets.left = navbarH;
                    break;
            }
        }
    }
}
