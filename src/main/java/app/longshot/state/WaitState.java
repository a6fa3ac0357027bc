/*
 * Wait state named StateWait that keeps the default rule and accepts every StateType event.
 */
package app.longshot.state;

import app.longshot.LongshotContext;

public class WaitState extends LongshotState {

    public WaitState(LongshotContext context, String name) {
        super(context, name);
    }

    @Override
    public String getClassName() {
        return "StateWait";
    }
}
