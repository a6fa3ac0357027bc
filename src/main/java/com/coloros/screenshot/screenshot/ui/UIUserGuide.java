/*
 * Shows a full-screen paged user guide over a copy of the cached screenshot. onUIShow switches the
 * state to GUIDE and opens the dialog only when the cached bitmap is usable. onInitDecorView sets
 * that copy as the window background, and onInitContentView wires the pager, dot indicator and
 * close button, which shows only on the last page. Back or close plays an exit animation and then
 * closes the screenshot context. Dismissal updates the three-finger guide state, recycles the copy
 * and brings back the fingerprint icon that onShow hid.
 */
package com.coloros.screenshot.screenshot.ui;

import app.talnoren.ui.EventType;
import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;

import androidx.viewpager2.widget.ViewPager2;

import color.support.v7.widget.pageindicator.ColorPageIndicator;

import app.cache.ScreenshotCache;
import app.event.ReportEvent;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import app.talnoren.BitmapUtils2;
import app.talnoren.ui.ViewFinder;

import com.coloros.screenshot.common.core.ScreenshotUiEvent;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.anim.AreaSaveExitAnim;
import com.coloros.screenshot.screenshot.anim.BaseAnimListener;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.guide.GuidePagerAdapter;
import com.coloros.screenshot.screenshot.state.ScreenshotState;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.dialog.DialogConstants;
import com.coloros.screenshot.ui.drawable.SafeBitmapDrawable;
import com.lanmenix.talnoren.R;

public class UIUserGuide extends ScreenshotUI implements ViewFinder,
        Dialog2.DismissListener, Dialog2.KeyListener, DialogInterface.OnShowListener {
    /**
     * Stored in onInitDecorView; the exit animation runs on this view.
     */
    private View mDecor;
    private final int mBackgroundColor;
    /**
     * Background bitmap made in onInitDecorView; on dismiss it is recycled and replaced by the
     * helper's return value.
     */
    private Bitmap mGuideBackground;

    public UIUserGuide(ScreenshotContext context, String owner) {
        super(context, owner);
        Context ctx = ShotUtils.wrapWithTheme(context.getContext());
        mBackgroundColor = ShotUtils.getColorDefault(ctx, R.color.guide_background_color);
    }

    @Override
    public boolean onAdjustVolume(int keyCode) {
        AppLog.logVerbose(LogCategory.UI, TAG,
                "onAdjustVolume " + keyCode + " : " + getClassName());
        // Always false, so the volume key is never consumed by the guide.
        return false;
    }

    @Override
    public boolean onBackPressed() {
        AppLog.logVerbose(LogCategory.UI, TAG, "onBackPressed : " + getClassName());
        onCancelDialog();

        return true;
    }


    /**
     * Closes the context from both animation end and cancel, so an interrupted animation still
     * closes; without a decor view nothing closes and only a log line is written.
     */
    private void onCancelDialog() {
        if (mDecor != null) {
            AppLog.logVerbose(LogCategory.UI, TAG, "onCancelDialog : start exit after cancel.");
            AreaSaveExitAnim animation = new AreaSaveExitAnim(mDecor, mContext.getContext());
            animation.startAnimation(new BaseAnimListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    ((ScreenshotContext) mContext).close("user_manual_cancel_area_screenshot");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ((ScreenshotContext) mContext).close("user_manual_cancel_area_screenshot");
                }
            });
        } else {
            AppLog.logVerbose(LogCategory.UI, TAG, "onCancelDialog : no decor view");
        }
    }

    @Override
    public boolean onInterceptCancel() {
        return false;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Hidden while the guide shows; onDialogDismiss and onHideDialog show it again.
        mContext.hideFingerprintIcon();
    }

    @Override
    public boolean onInterceptDismiss() {
        return false;
    }

    @Override
    public void onDialogDismiss() {
        mContext.getUserGuideController().updateThreeFingersGuideState();
        // Only the bitmap copied in onInitDecorView is recycled, not the cache's own bitmap.
        mGuideBackground = BitmapUtils2.recycleBitmap(mGuideBackground);
        mContext.showFingerprintIcon();
    }

    @Override
    public String getClassName() {
        return "UIUserGuide";
    }

    @Override
    protected String getDialogName() {
        return "Guide";
    }

    @Override
    public View onFindViewById(int id) {
        ViewFinder finder = findDialog();
        if (finder != null) {
            return finder.onFindViewById(id);
        }
        return null;
    }

    @Override
    protected void onHideDialog(Dialog2 dialog) {
        super.onHideDialog(dialog);
        mContext.showFingerprintIcon();
    }

    @Override
    protected void onInitContentView(View content) {
        super.onInitContentView(content);

        final View mLayout = content.findViewById(R.id.layout);
        // All pager wiring is skipped when the content has no R.id.layout view.
        if (mLayout != null) {
            mLayout.setBackgroundColor(mBackgroundColor);

            final ViewPager2 mViewPager = content.findViewById(R.id.view_pager);
            final ColorPageIndicator mIndicator = content.findViewById(R.id.page_dot);
            final Button mCloseButton = content.findViewById(R.id.btn_close);
            final GuidePagerAdapter mGuidePagerAdapter = new GuidePagerAdapter();
            mCloseButton.setOnClickListener(v -> onCancelDialog());
            mViewPager.setAdapter(mGuidePagerAdapter);
            // The dot count comes from the adapter, and both pager and indicator start at page 0
            // so they stay in step.
            mIndicator.setDotsCount(mGuidePagerAdapter.getItemCount());
            mViewPager.setCurrentItem(0);
            mIndicator.setCurrentPosition(0);
            // Tapping a dot moves the pager, and the pager callbacks below move the indicator,
            // keeping the two in sync both ways.
            mIndicator.setOnDotClickListener(index -> mViewPager.setCurrentItem(index));
            mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    mIndicator.onPageSelected(position);
                    // For example, with 3 pages the close button shows only at position 2;
                    // INVISIBLE keeps its space in the layout on other pages.
                    if (position == mGuidePagerAdapter.getItemCount() - 1) {
                        mCloseButton.setVisibility(View.VISIBLE);
                    } else {
                        mCloseButton.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    mIndicator.onPageScrollStateChanged(state);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            });
        }
    }

    @Override
    protected void onInitDecorView(View decor) {
        super.onInitDecorView(decor);
        mDecor = decor;

        // Lays the guide out behind the status and navigation bars and hides the status bar.
        int sysui = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        mDecor.setSystemUiVisibility(sysui);

        // set dialog background
        ScreenshotCache cache = ScreenshotCache.getInstance();
        // The background uses the helper's result rather than the cached bitmap itself; with no
        // result the decor keeps its default background.
        mGuideBackground = BitmapUtils2.copyImmutable(cache.getBitmap());
        if (mGuideBackground != null) {
            mDecor.setBackground(new SafeBitmapDrawable(mGuideBackground));
        }
    }

    @Override
    protected int getMessage() {
        return ScreenshotUiEvent.SCREENSHOT_GUIDE.ordinal();
    }

    /**
     * Opens the dialog only when the cached bitmap is usable; otherwise nothing is shown, though
     * the state is already GUIDE.
     */
    private void showUI(ConcurrentBundle bundle) {
        ScreenshotCache fm = ScreenshotCache.getInstance();
        Bitmap current = fm.getBitmap();

        if (BitmapUtils2.isUsable(current)) {
            AppLog.logInfo(LogCategory.UI, TAG, "onUIShow : new capture bitmap");
            int orientation = mContext.getScreenOrientation();
            showActivity(this, R.layout.guide, 1,
                    getDialogName(), DialogConstants.items, EventType.GUIDE, bundle,
                    mBackgroundColor, mBackgroundColor,
                    R.style.ScreenshotDialogEnterAnim,
                    false, true, false, orientation, -2142764032, 0, false,
                    true,
                    this, DialogConstants.windowListener, this);
        }
    }

    @Override
    protected void onUIShow(ConcurrentBundle bundle) {
        super.onUIShow(bundle);
        // The state changes before showUI, even when showUI ends up opening nothing.
        mContext.changeState(ScreenshotState.GUIDE);
        showUI(bundle);
    }

    public ClassLoader getClassLoader() {
        return mContext.getContext().getClassLoader();
    }

    @Override
    protected void onUIUpdate(ConcurrentBundle bundle) {
        super.onUIUpdate(bundle);
        ReportEvent cmd = getCmdUpdate(bundle);
        // Only REPORT_CLOSE is acted on; every other command, including DEFAULT and null, is
        // ignored.
        if (ReportEvent.REPORT_CLOSE == cmd) {
            if (bundle == null) {
                bundle = new ConcurrentBundle();
            }
            bundle.put("UpdateDialog", findDialog());
            bundle.put("UpdateContent", cmd);
            SharedData data = mContext.getSharedData();
            if (data != null) {
                // The shared data's clear flag is turned off before the close update goes to the
                // content.
                data.setNeedClear(false);
            }
            mContext.updateContent(bundle);
        }
    }

    /**
     * Gives DEFAULT for a null bundle; otherwise the EditUpdate entry, which is null when the key
     * is absent.
     */
    private ReportEvent getCmdUpdate(ConcurrentBundle bundle) {
        if (bundle == null) return ReportEvent.DEFAULT;

        return (ReportEvent) bundle.get("EditUpdate");
    }

}
