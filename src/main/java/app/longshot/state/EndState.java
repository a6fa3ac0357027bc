/*
 * Long-shot state named StateEnd that keeps the default rule, accepting every StateType event.
 */
package app.longshot.state;

import app.longshot.LongshotContext;

public class EndState extends LongshotState {

    public EndState(LongshotContext context, String name) {
        super(context, name);
    }

    @Override
    public String getClassName() {
        return "StateEnd";
    }
}
