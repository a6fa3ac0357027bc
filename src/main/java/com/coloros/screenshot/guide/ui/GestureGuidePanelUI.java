/*
 * Shows the gesture guide as an expanded panel whose content is a ViewPager2 of guide pages paired
 * with a ColorPageIndicator. On show it reads the page list from the extras, calls
 * PanelGuideController.completeGuidePanel and starts the dialog. When the dialog's content view is
 * initialized, it builds a PanelGuideAdapter from that list and links pager and indicator in both
 * directions. Sheet state changes then turn pager swiping on or off, and dismissal drops the pager
 * reference.
 */
package com.coloros.screenshot.guide.ui;

import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import color.support.v7.widget.pageindicator.ColorPageIndicator;

import com.coloros.screenshot.guide.core.GuideContext;
import com.coloros.screenshot.ui.dialog.PanelDialog;
import com.lanmenix.talnoren.R;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import guide.GuideAdapter;
import app.ui.guide.PanelGuideAdapter;
import app.guide.PanelGuideController;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * パネル形式のジェスチャー案内UIを描画するクラス
 */
public class GestureGuidePanelUI extends BaseGuidePanelUI implements PanelDialog.SheetStateListener {

    /**
     * The page list handed to the adapter. onUIShow reassigns it from the PanelGuidePages extra,
     * passing the current array as the default.
     */
    private int mPages[] = {1, 2, 3};

    private final int mPanelMaxHeight;
    private final int mPanelPeekHeight;

    /**
     * Held weakly so this UI does not keep the pager view alive. It is null until
     * onInitContentView finds both the pager and the indicator.
     */
    private WeakReference<ViewPager2> mGuidePager = null;

    /**
     * コンストラクタ
     *
     * @param context 共通コンテキスト
     * @param name    名前
     */
    public GestureGuidePanelUI(GuideContext context, String name) {
        super(context, name);
        Resources res = context.getContext().getResources();
        mPanelMaxHeight = res.getDimensionPixelSize(R.dimen.panel_guide_max_height);
        // The navigation bar is checked once, here, so the peek height stays fixed for the
        // lifetime of this object.
        if (context.isNavigationBarVisible()) {
            mPanelPeekHeight = res.getDimensionPixelSize(R.dimen.panel_guide_peek_height_when_use_nav_bar);
        } else {
            mPanelPeekHeight = res.getDimensionPixelSize(R.dimen.panel_guide_peek_height);
        }
    }

    private ViewPager2 getGuideViewPager() {
        return mGuidePager != null ? mGuidePager.get() : null;
    }

    @Override
    public void onPanelSheetStateChanged(int newState) {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onPanelSheetStateChanged : newState=" + newState);
        ViewPager2 pager = getGuideViewPager();
        if (pager != null) {
            // Only state 3 re-enables swiping and, 500 ms later, lets a GuideAdapter play its
            // animations; every other state disables swiping.
            if (newState == 3) {
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onPanelSheetStateChanged : enable scroll pager");
                pager.setUserInputEnabled(true);
                RecyclerView.Adapter adapter = pager.getAdapter();
                if (adapter instanceof GuideAdapter) {
                    mContext.getMainThreadHandler().postDelayed(() ->
                            ((GuideAdapter) adapter).setEnablePlayAnim(true), 500);
                }
            } else {
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onPanelSheetStateChanged : disable scroll pager");
                pager.setUserInputEnabled(false);
            }
        }
    }

    @Override
    protected void onPrepareDialog(PanelDialog dialog) {
        super.onPrepareDialog(dialog);
        // Registers this object as the sheet listener, which is where onPanelSheetStateChanged
        // comes from. These settings come before the base class sets its listeners and heights.
        dialog.setSheetListener(this);
        dialog.setExpanded(true);
        dialog.setDragEnabled(false);
    }

    @Override
    protected void onUIDismiss(ConcurrentBundle extra) {
        super.onUIDismiss(extra);
        // Clearing the reference keeps later sheet state changes from touching the old pager.
        mGuidePager = null;
    }

    /**
     * 案内UI表示処理
     *
     * @param extra ダイアログ表示情報
     */
    @Override
    protected void onUIShow(ConcurrentBundle extra) {
        super.onUIShow(extra);
        if (extra != null) {
            mPages = ShotUtils.asIntArray(extra.get("PanelGuidePages"), mPages);
        }

        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onUIShow : pages=" + Arrays.toString(mPages));

        // Called on every show, before the dialog is started.
        PanelGuideController.completeGuidePanel(mContext.getContext());
        showDialog(extra);
    }

    @Override
    public String getClassName() {
        return "GestureGuidePanelUI";
    }

    @Override
    protected int getContentLayout() {
        return R.layout.panel_guide;
    }

    @Override
    protected String getDialogName() {
        return "GestureGuidePanel";
    }

    @Override
    protected int getPanelPeekHeight() {
        return mPanelPeekHeight;
    }

    @Override
    protected int getPanelMaxHeight() {
        return mPanelMaxHeight;
    }

    @Override
    protected void onInitContentView(View contentView) {
        super.onInitContentView(contentView);
        ViewPager2 pager = contentView.findViewById(R.id.guide_content_pager);
        ColorPageIndicator indicator = contentView.findViewById(R.id.guide_content_indicator);
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onInitContentView : pager=" + pager + ", indicator=" + indicator);
        // Both views are required; if either is missing, nothing is wired and mGuidePager keeps
        // its earlier value.
        if ((pager != null) && (indicator != null)) {
            mGuidePager = new WeakReference<>(pager);
            pager.setOverScrollMode(ViewPager2.OVER_SCROLL_NEVER);
            pager.setHorizontalFadingEdgeEnabled(false);
            // Built from mPages as it stands when the content view is initialized.
            PanelGuideAdapter adapter = PanelGuideAdapter.builder()
                    .addPages(mPages)
                    .build();
            if (adapter != null) {
                pager.setAdapter(adapter);
                indicator.setDotsCount(adapter.getItemCount());
                pager.setCurrentItem(0);
                indicator.setCurrentPosition(0);
                // A tap on a dot moves the pager to that page, and the page callback below sends
                // scroll events to the indicator and selections to both the adapter and the
                // indicator.
                indicator.setOnDotClickListener(position -> {
                    pager.setCurrentItem(position);
                });
                pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }

                    @Override
                    public void onPageSelected(int position) {
                        adapter.onPageSelected(position);
                        indicator.onPageSelected(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        indicator.onPageScrollStateChanged(state);
                    }
                });
            }
        }
    }
}
