/*
 * Common base for states bound to a ScreenshotComponent; dispatch is final and always forwards to
 * onDispatch, which, like onEnter, does nothing unless overridden.
 */
package state;

import app.log.ConcurrentBundle;
import app.log.AppLog;
import app.log.NameProvider;
import com.coloros.screenshot.common.core.ScreenshotComponent;

public abstract class BaseState<C extends ScreenshotComponent>
        implements NameProvider, StateEventHandler {

    protected final String tag;

    protected final C context;

    private final String name;

    public BaseState(C context, String name) {
        // getClassName runs during construction, before subclass fields are set, so overrides must
        // not read them.
        this.tag = "[TalnoRen]" + AppLog.padTag(getClassName());
        this.context = context;
        this.name = name;
    }

    protected void onEnter() {
        // DO Nothing
    }

    protected void onDispatch(ConcurrentBundle bundle) {
        // DO Nothing
    }

    public final void dispatch(ConcurrentBundle bundle) {
        onDispatch(bundle);
    }
}
