/*
 * Enumerates the screenshot screens and gives each constant a ScreenshotUI kept in a DelegateUI
 * holder and built by that constant's UIFactory. register() must run first: it names the holder
 * "ScreenshotUIs." plus the constant's name and stores the context, which the holder later passes
 * to the factory. The show, hide, update and dismiss methods pass straight through to the holder.
 * getCurrent reverses the naming to find which constant owns the top touchable UI.
 */
package com.coloros.screenshot.screenshot.ui;

import android.text.TextUtils;

import app.feature.FeatureFlag;
import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.ValueHolder;

import com.coloros.screenshot.common.ui.BaseUI;
import com.coloros.screenshot.common.ui.DelegateUI;
import com.coloros.screenshot.common.ui.UIManager;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

public enum ScreenshotUIs {
    CAPTURE,
    DEBUG,
    DELETE,
    EDIT,
    LONGSHOT,
    LONGSHOT_DONE,
    WAIT,
    AREA_SCREENSHOT,
    @Deprecated
    GUIDE,
    UNKNOWN;

    /**
     * Created together with each constant, so every constant owns one holder and one factory bound
     * to itself.
     */
    private final DelegateUI<ScreenshotContext, ScreenshotUI> uiHolder = new DelegateUI<>(new UIFactory(this));

    public final void dismissUI(ConcurrentBundle b, boolean sync) {
        uiHolder.dismissUI(b, sync);
    }

    public final boolean isShowing() {
        return uiHolder.isShowing();
    }

    public final boolean isHiding() {
        return uiHolder.isHiding();
    }

    public final void updateUI(ConcurrentBundle b) {
        uiHolder.updateUI(b);
    }

    public final void showDelayed(ConcurrentBundle b, long delay) {
        uiHolder.showUI(b, delay);
    }

    public final void hideUI(ConcurrentBundle b) {
        uiHolder.hideUI(b);
    }

    public final void dismissDialog() {
        uiHolder.closeDialog();
    }

    private static class UIFactory implements Factory<ScreenshotUI, ScreenshotContext> {
        private final ScreenshotUIs type;

        public UIFactory(ScreenshotUIs type) {
            this.type = type;
        }

        @Override
        public ScreenshotUI create(ValueHolder<ScreenshotContext> contextHolder, String name, ConcurrentBundle b) {
            ScreenshotUI val = null;
            switch (type) {
                // UNKNOWN yields null, so its holder gets no UI object.
                case UNKNOWN: {
                    val = null;
                    break;
                }
                default:
                    break;
                case CAPTURE: {
                    // Chooses CaptureScreenUi when both FLOAT_CAPTURE flags are on, UICaptureFloat
                    // when only FLOAT_CAPTURE is on, and UICapture otherwise.
                    if (FeatureFlag.FLOAT_CAPTURE.isEnabled()) {
                        if (FeatureFlag.FLOAT_CAPTURE_V2.isEnabled()) {
                            val = new CaptureScreenUi(contextHolder.getValue(), name);
                        } else {
                            val = new UICaptureFloat(contextHolder.getValue(), name);
                        }
                    } else {
                        val = new UICapture(contextHolder.getValue(), name);
                    }
                    break;
                }
                case GUIDE: {
                    val = new UIUserGuide(contextHolder.getValue(), name);
                    break;
                }
                case EDIT: {
                    val = new UIEdit(contextHolder.getValue(), name);
                    break;
                }
                case DELETE: {
                    val = new UIDelete(contextHolder.getValue(), name);
                    break;
                }
                case DEBUG: {
                    val = new DebugUi(contextHolder.getValue(), name);
                    break;
                }
                case LONGSHOT_DONE: {
                    // Without AUTO_LONGSHOT, LONGSHOT_DONE takes the object that LONGSHOT's holder
                    // returns from getOrCreate, so both constants then refer to one UI object.
                    if (FeatureFlag.AUTO_LONGSHOT.isEnabled()) {
                        val = new UILongshotDone(contextHolder.getValue(), name);
                    } else {
                        val = ScreenshotUIs.LONGSHOT.getUI();
                    }
                    break;
                }
                case LONGSHOT: {
                    if (FeatureFlag.AUTO_LONGSHOT.isEnabled()) {
                        val = new LongshotAutoUI(contextHolder.getValue(), name);
                    } else {
                        val = new LongshotUI(contextHolder.getValue(), name);
                    }
                    break;
                }
                case WAIT: {
                    val = new WaitUI(contextHolder.getValue(), name);
                    break;
                }
                case AREA_SCREENSHOT: {
                    val = new UIAreaScreenshot(contextHolder.getValue(), name);
                    break;
                }
            }
            return val;
        }
    }

    /**
     * Reveals the UI once the view it starts from has finished its animation (the holder's
     * visibility call; release() is the one that ends the holder).
     */
    public final void destroy() {
        uiHolder.applyVisibility();
    }

    private ScreenshotUI getUI() {
        return uiHolder.getOrCreate();
    }

    public final void register(final ScreenshotContext context) {
        // This holder name is what getCurrent later strips back down to the constant's name.
        uiHolder.init("ScreenshotUIs." + name(), new ValueHolder<ScreenshotContext>(context));
    }

    public final void release() {
        uiHolder.release();
    }

    /**
     * Ends this UI's part in a UI switch: its dialog is dismissed once the switch is ready (see
     * ScreenshotUI.dismissDialog); until then the target UI's start dismisses it.
     */
    public final void startUI() {
        dismissDialog();
    }

    public final void dismiss() {
        // Asynchronous dismissal with no bundle.
        dismissUI(null, false);
    }

    /**
     * Example: a top UI named "ScreenshotUIs.LONGSHOT" loses its prefix and maps to LONGSHOT. No
     * top UI, or a null, empty or unmatched name, gives UNKNOWN.
     */
    public static ScreenshotUIs getCurrent() {
        ScreenshotUIs uiType = ScreenshotUIs.UNKNOWN;
        final BaseUI<?> ui = UIManager.getInstance().getTopTouchable();
        if (ui != null) {
            String name = ui.getName();
            if (!TextUtils.isEmpty(name)) {
                // Strip the "ScreenshotUIs." prefix added in register()
                if (name.startsWith("ScreenshotUIs.")) {
                    // 14 is the length of "ScreenshotUIs."; names without that prefix are tried
                    // unchanged.
                    name = name.substring(14);
                }
                try {
                    uiType = ScreenshotUIs.valueOf(name);
                } catch (IllegalArgumentException e) {
                    // ignore
                }
            }
        }
        return uiType;
    }
}
