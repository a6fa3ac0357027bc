/*
 * Obtain state that refuses IDLE and WAIT events and accepts every other StateType without
 * consulting the context.
 */
package app.longshot.state;

import app.longshot.LongshotContext;

public class ObtainState extends LongshotState {
    public ObtainState(LongshotContext context, String name) {
        super(context, name);
    }

    @Override
    public String getClassName() {
        return "StateObtain";
    }

    @Override
    protected boolean accepts(StateType event) {
        switch (event) {
            case IDLE:
            case WAIT:
                return false;
            default:
                return true;
        }
    }
}
