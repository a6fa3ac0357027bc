/*
 * Base for the long-shot states: handleEvent passes StateType events to accepts, which subclasses
 * override, and rejects every other event type.
 */
package app.longshot.state;

import app.longshot.LongshotContext;
import state.BaseState;
import state.StateEventHandler;

public abstract class LongshotState extends BaseState<LongshotContext> {

    public LongshotState(LongshotContext context, String name) {
        super(context, name);
    }

    /**
     * Default rule for states that define none of their own.
     */
    protected boolean accepts(StateType event) {
        return true;
    }

    @Override
    public boolean handleEvent(StateEventHandler event) {
        if (event instanceof StateType) {
            return accepts((StateType) event);
        }
        // 只接受 StateType 事件
        return false;
    }
}
