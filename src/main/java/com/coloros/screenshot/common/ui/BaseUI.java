package com.coloros.screenshot.common.ui;

import android.util.Log;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.LogGroup;
import app.log.NameProvider;
import app.log.ResultCallback;

import com.coloros.screenshot.common.core.ComponentMarker;
import com.coloros.screenshot.common.core.ScreenshotComponent;
import com.coloros.screenshot.ui.dialog.DialogConstants;

/**
 * The base ui class.
 *
 * @param <C> the Context type
 */
public abstract class BaseUI<C extends ScreenshotComponent>
        implements NameProvider, ComponentMarker, DialogConstants {
    /**
     * The constant String ON_QUIT.
     */
    private static final String ON_QUIT = "onQuit";

    /**
     * The protected final String TAG.
     */
    protected final String TAG = "[TalnoRen]" + AppLog.padTag(getClassName());

    /**
     * The protected final C mContext.
     */
    protected final C mContext;

    /**
     * The protected final String mName.
     */
    protected final String mName;

    /**
     * The protected final LogGroup mSuperChecks.
     */
    protected final LogGroup mSuperChecks;

    /**
     * The constructor of BaseUI.
     *
     * @param ctx  the context
     * @param name the name
     */
    public BaseUI(final C ctx, final String name) {
        mContext = ctx;
        mName = name;
        // Registers the onQuit check; quit reports it if a subclass override of onQuit did not
        // call the super method.
        mSuperChecks = new LogGroup(getClassName());
        mSuperChecks.register(ON_QUIT);
    }

    /**
     * Dismiss the UI(Activity).
     *
     * @param values  the values
     * @param animate the animate flag
     */
    public abstract void dismiss(ConcurrentBundle values, boolean animate);

    /**
     * Dismiss the UI(Dialog).
     */
    public abstract void dismissDialog();

    /**
     * Get the Component object.
     *
     * @return the context
     */
    public C getBaseContext() {
        return mContext;
    }

    /**
     * Get the name of UI.
     *
     * @return the name
     */
    public final String getName() {
        return mName;
    }

    /**
     * Hide the UI(Activity).
     *
     * @param values the values
     */
    public abstract void hide(ConcurrentBundle values);

    /**
     * Judge the UI is hide.
     *
     * @return true if hidden
     */
    public abstract boolean isHiding();

    /**
     * Check this UI is showing.
     *
     * @return true by show it, false by not
     */
    public abstract boolean isShowing();

    /**
     * Check this UI is touchable or not.
     *
     * @return true
     */
    public boolean isTouchable() {
        return true;
    }

    /**
     * Check the super method has been called after the call to overridden callback method.
     */
    protected void onQuit() {
        // Subclasses that override onQuit must call super, otherwise emitKey in quit reports the
        // missing call.
        mSuperChecks.suppressKey(ON_QUIT);
    }

    /**
     * Show the UI.
     *
     * @param values the values
     * @param delay  the delay time
     */
    public abstract void show(ConcurrentBundle values, long delay);

    /**
     * Update the UI(Activity).
     *
     * @param values the values
     */
    public abstract void update(ConcurrentBundle values);

    /**
     * Quit this class.
     */
    public final void quit() {
        // Any exception from onQuit or the check is logged and swallowed, so quit never throws to
        // its caller.
        try {
            onQuit();
            mSuperChecks.emitKey(ON_QUIT);
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * The abstract class of SuffixedInfo for UI.
     */
    public abstract class SuffixedInfo implements ResultCallback {
        /**
         * The protected final NameProvider parent.
         */
        protected final NameProvider parent;

        /**
         * The constructor of SuffixedInfo.
         *
         * @param np the parent
         */
        public SuffixedInfo(final NameProvider np) {
            parent = np;
        }

        /**
         * Get the suffix of the class name to construct a combined one.
         *
         * @return the suffix
         */
        protected abstract String getSuffix();

        /**
         * Get the class name.
         *
         * @return the class name
         */
        @Override
        public String getClassName() {
            // For example a parent named "ShotUI" with suffix "close" gives "ShotUI.close".
            return parent.getClassName() + "." + getSuffix();
        }
    }

    /**
     * Set ui's visibility if necessary.
     */
    public abstract void setViewVisibility();
}
