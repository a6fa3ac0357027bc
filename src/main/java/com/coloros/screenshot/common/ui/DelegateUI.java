package com.coloros.screenshot.common.ui;

import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.LazyHolder;

import com.coloros.screenshot.common.core.ScreenshotComponent;

/**
 * Delegate ui holder.
 *
 * @param <C> Context type
 * @param <U> the type param
 */
public final class DelegateUI<C extends ScreenshotComponent, U extends BaseUI>
        extends LazyHolder<U, C> {
    /**
     * The constructor of DelegateUI.
     *
     * @param factory the factory
     */
    public DelegateUI(final Factory<U, C> factory) {
        // Nothing is built here; the UI is created by the factory on first use.
        super(factory, null);
    }

    @Override
    public String getClassName() {
        return "DelegateUI";
    }

    @Override
    protected void onDestroy(final U obj) {
        // quit the ui when it is destroyed
        obj.quit();
    }

    /**
     * Quits and drops the UI and ends the registration: the holder makes no new UI until it is
     * registered again for the next session.
     */
    public void release() {
        destroy();
    }

    /**
     * Dismiss the ui.
     *
     * @param values  the values
     * @param animate the animate flag
     */
    public void dismissUI(ConcurrentBundle values, boolean animate) {
        // Dismiss, hide, show, update and visibility calls build the UI first if needed; only
        // isShowing and isHiding report false without creating it.
        if (instance == null) {
            create();
        }

        if (instance != null) {
            instance.dismiss(values, animate);
            // pop up from ui manager
            UIManager.getInstance().remove(instance);
        }
    }

    /**
     * Judge the ui is hide.
     *
     * @return true if hidden
     */
    public boolean isHiding() {
        if (instance != null) {
            return instance.isHiding();
        }
        return false;
    }

    /**
     * Judge the ui is show.
     *
     * @return true if shown
     */
    public boolean isShowing() {
        if (instance != null) {
            return instance.isShowing();
        }
        return false;
    }

    /**
     * Dismiss the dialog.
     */
    public void closeDialog() {
        if (instance == null) {
            create();
        }

        if (instance != null) {
            instance.dismissDialog();
        }
    }

    /**
     * Hide the ui(Activity).
     *
     * @param values the values
     */
    public void hideUI(ConcurrentBundle values) {
        if (instance == null) {
            create();
        }

        if (instance != null) {
            instance.hide(values);
        }
    }

    /**
     * Apply ui's visibility.
     */
    public void applyVisibility() {
        if (instance == null) {
            create();
        }

        if (instance != null) {
            instance.setViewVisibility();
        }
    }

    /**
     * Show the UI.
     *
     * @param values the values
     * @param delay  the delay time
     */
    public void showUI(ConcurrentBundle values, long delay) {
        if (instance == null) {
            create();
        }

        if (instance != null) {
            instance.show(values, delay);
            // push into ui manager
            UIManager.getInstance().moveToTop(instance);
        }
    }

    /**
     * Update the UI.
     *
     * @param values the values
     */
    public void updateUI(ConcurrentBundle values) {
        if (instance == null) {
            create();
        }

        if (instance != null) {
            instance.update(values);
        }
    }
}
