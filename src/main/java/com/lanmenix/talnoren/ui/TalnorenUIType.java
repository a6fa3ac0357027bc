/*
 * Lists the talnoren screens; each constant owns its own DelegateUI holder, which builds that
 * screen's TalnorenUI through a UIFactory tied to the constant. create binds the holder to a
 * TalnorenService under a name derived from the constant, and show, isShowing and destroy pass
 * straight through to that holder.
 */
package com.lanmenix.talnoren.ui;

import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.ValueHolder;
import com.coloros.screenshot.common.ui.DelegateUI;
import service.TalnorenService;

public enum TalnorenUIType {

    TALNOREN_CAPTURE_PREVIEW,  //movieshot预览图
    TALNOREN_MANUEL_CAPTURE,
    TALNOREN_EDIT_SCREEN,      //movieshot编辑
    TALNOREN_STITCH_PREVIEW,
    TALNOREN_MANUEL_STITCH,    //手动
    TALNOREN_LINES_STITCH_PREVIEW; //条纹

    /**
     * The holder is per constant, so each screen type has at most one delegate, shared by all
     * callers.
     */
    DelegateUI<TalnorenService, TalnorenUI> uiHolder = new DelegateUI<TalnorenService, TalnorenUI>(new UIFactory(this));

    public final void destroy() {
        uiHolder.destroy();
    }

    public final void create(final TalnorenService ctx) {
        // The holder name is "TalnorenUIs." plus the constant name, for example
        // "TalnorenUIs.TALNOREN_EDIT_SCREEN".
        uiHolder.init("TalnorenUIs." + name(), new ValueHolder<TalnorenService>(ctx));
    }

    public final boolean isShowing() {
        return uiHolder.isShowing();
    }

    public final void show(ConcurrentBundle extra, long delayMillis) {
        uiHolder.showUI(extra, delayMillis);
    }

    private static class UIFactory implements Factory<TalnorenUI, TalnorenService> {
        private final TalnorenUIType type;

        public UIFactory(final TalnorenUIType type) {
            this.type = type;
        }

        /**
         * Only TALNOREN_MANUEL_CAPTURE and TALNOREN_EDIT_SCREEN build a screen, from the holder's
         * service and the given name; every other constant returns null, and extra is not used.
         */
        @Override
        public TalnorenUI create(final ValueHolder<TalnorenService> ctx, final String name, final ConcurrentBundle extra) {
            switch (type) {
                case TALNOREN_MANUEL_CAPTURE:
                    return new UITalnorenManuelCapture(ctx.getValue(), name);
                case TALNOREN_EDIT_SCREEN:
                    return new UITalnorenEditScreen(ctx.getValue(), name);
                default:
                    return null;
            }
        }
    }
}
