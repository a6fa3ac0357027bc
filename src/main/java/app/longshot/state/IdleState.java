/*
 * Idle long-shot state that refuses STOP and accepts any other StateType event.
 */
package app.longshot.state;

import app.longshot.LongshotContext;

public class IdleState extends LongshotState {
    public IdleState(LongshotContext context, String name) {
        super(context, name);
    }

    @Override
    public String getClassName() {
        return "StateIdle";
    }

    /**
     * Each accepted event first sets the context's shortcuts panel state to true, a side effect of
     * the check itself.
     */
    @Override
    protected boolean accepts(StateType event) {
        switch (event) {
            case STOP:
                return false;
            default:
                context.setShortcutsPanelState(true);
                return true;
        }
    }
}
