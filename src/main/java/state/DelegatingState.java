package state;

import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.LazyHolder;
import com.coloros.screenshot.common.core.ScreenshotComponent;

public final class DelegatingState<C extends ScreenshotComponent>
        extends LazyHolder<BaseState, C>
        implements StateEventHandler {

    public DelegatingState(Factory<BaseState, C> factory) {
        // The second argument is passed as null.
        super(factory, null);
    }

    @Override
    protected void onDestroy(BaseState object) {
        // DO Nothing
    }

    @Override
    public String getClassName() {
        return "DelegateState";
    }

    /**
     * Back to the starting point: the state built so far is dropped, and the next event builds a
     * new one for the same context.
     */
    public final void start() {
        instance = null;
    }

    public final void enter() {
        // enter never creates the state. It is a no-op until handleEvent or handle has built the
        // instance.
        if (instance != null) {
            instance.onEnter();
        }
    }

    @Override
    public final boolean handleEvent(StateEventHandler event) {
        if (instance == null) {
            // Built lazily on first use. create may still leave instance null.
            create();
        }
        // Reports false when no state could be created.
        return instance != null && instance.handleEvent(event);
    }

    public final void handle(ConcurrentBundle bundle) {
        if (instance == null) {
            create();
        }
        // The bundle is dropped if creation failed.
        if (instance != null) {
            instance.dispatch(bundle);
        }
    }
}
