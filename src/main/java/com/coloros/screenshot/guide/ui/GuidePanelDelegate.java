/*
 * Lazily creates a guide panel UI through a factory and forwards show, dismiss and visibility
 * queries to it. It keeps UIManager in step: a shown UI is moved to the top, and a dismissed one
 * is removed.
 */
package com.coloros.screenshot.guide.ui;

import com.coloros.screenshot.common.ui.UIManager;
import com.coloros.screenshot.guide.core.GuideContext;

import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.LazyHolder;

/**
 * 案内パネル共通Delegate
 */
public class GuidePanelDelegate extends LazyHolder<BaseGuidePanelUI, GuideContext> {

    /**
     * コンストラクタ
     *
     * @param factory 生成インターフェース
     */
    public GuidePanelDelegate(Factory<BaseGuidePanelUI, GuideContext> factory) {
        super(factory, null);
    }

    /**
     * 構成Class名を取得
     *
     * @return 構成Class名
     */
    @Override
    public String getClassName() {
        return "GuideDelegateUI";
    }

    /**
     * 終了処理
     *
     * @param ui 案内UI
     */
    @Override
    protected void onDestroy(BaseGuidePanelUI ui) {
        // Ends the held UI by calling its quit().
        ui.quit();
    }

    /**
     * 案内ダイアログクローズ処理
     */
    public void dismissGuideDialog() {
        // Creates the UI on demand even when the only goal is to close its dialog; if instance is
        // still null after create, nothing happens.
        if (instance == null) {
            this.create();
        }
        if (instance != null) {
            instance.dismissDialog();
        }
    }

    /**
     * 案内UI表示処理
     *
     * @param extra ダイアログ表示情報
     */
    public void showGuide(ConcurrentBundle extra, long delayTimeMillis) {
        if (instance == null) {
            this.create();
        }
        if (instance != null) {
            instance.show(extra, delayTimeMillis);
            // Moved to the top right after show is requested, even though onUIShow itself may
            // still be waiting in the handler queue.
            UIManager.getInstance().moveToTop(instance);
        }
    }

    /**
     * 案内UIの表示状態
     *
     * @return true:表示している、false:表示していない
     */
    public boolean isShowing() {
        boolean shown = false;
        // Unlike the other methods, this never creates the UI; with no instance it reports false.
        if (instance != null) {
            shown = instance.isShowing();
        }
        return shown;
    }

    /**
     * 案内UI解放
     *
     * @param extra       ダイアログ表示情報
     * @param immediately 即時解放を行う
     */
    public void dismissGuide(ConcurrentBundle extra, boolean immediately) {
        if (instance == null) {
            this.create();
        }
        if (instance != null) {
            instance.dismiss(extra, immediately);
            // Removed from UIManager as soon as dismissal is requested, possibly before a queued
            // dismiss message has run.
            UIManager.getInstance().remove(instance);
        }
    }
}
