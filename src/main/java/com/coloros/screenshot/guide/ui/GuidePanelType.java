/*
 * Lists the guide panel kinds, and each constant owns one GuidePanelDelegate whose factory builds
 * the UI for that constant. register gives the delegate its name and a holder for the
 * GuideContext, and the public methods forward to the delegate.
 */
package com.coloros.screenshot.guide.ui;

import com.coloros.screenshot.guide.core.GuideContext;

import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.ValueHolder;

/**
 * 案内パネルの種別定義
 */
public enum GuidePanelType {

    GESTURE_GUIDE, // ジェスチャー案内するためのパネル

    /**
     * Its factory returns null, so the delegate's null checks on instance skip the UI calls for
     * this constant.
     */
    UNKNOWN;

    // パネルすべてが必要なDelegate
    private final GuidePanelDelegate delegate = new GuidePanelDelegate(new PanelUiFactory(this));

    private static class PanelUiFactory implements Factory<BaseGuidePanelUI, GuideContext> {

        private final GuidePanelType panelType;

        public PanelUiFactory(GuidePanelType panelType) {
            this.panelType = panelType;
        }

        @Override
        public BaseGuidePanelUI create(ValueHolder<GuideContext> data, String tag, ConcurrentBundle param) {
            // GESTURE_GUIDE yields a GestureGuidePanelUI built from the holder's context and the
            // given tag; UNKNOWN and any other value yield null.
            switch (panelType) {
                case GESTURE_GUIDE:
                    return new GestureGuidePanelUI(data.getValue(), tag);

                case UNKNOWN:
                default:
                    return null;
            }
        }
    }

    public final void cancelTimer() {
        // Calls destroy on this constant's delegate; it does not go through
        // BaseGuidePanelUI.cancelTimer.
        delegate.destroy();
    }

    /**
     * 案内UI解放処理
     *
     * @param extra       ダイアログ表示情報
     * @param immediately 即時解放を行う
     */
    public final void dismiss(ConcurrentBundle extra, boolean immediately) {
        delegate.dismissGuide(extra, immediately);
    }

    /**
     * 案内ダイアログクローズ処理
     */
    public final void dismissDialog() {
        delegate.dismissGuideDialog();
    }

    /**
     * パネルUI登録
     *
     * @param context 共通コンテキスト
     */
    public final void register(GuideContext context) {
        // For example, GESTURE_GUIDE registers under the name GuidePanelUIs.GESTURE_GUIDE.
        String name = "GuidePanelUIs." + name();
        ValueHolder<GuideContext> holder = new ValueHolder<>(context);
        delegate.init(name, holder);
    }

    /**
     * 案内UI表示中状態
     *
     * @return true: 表示中、false:非表示
     */
    public final boolean isShowing() {
        return delegate.isShowing();
    }

    /**
     * 案内UI表示処理
     *
     * @param extra ダイアログ表示情報
     */
    public final void show(ConcurrentBundle extra, long delayTimeMillis) {
        delegate.showGuide(extra, delayTimeMillis);
    }
}
