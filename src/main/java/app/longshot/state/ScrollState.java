/*
 * Scroll state that accepts an event only when the context reports a next step and no stitching or
 * comparing is under way.
 */
package app.longshot.state;

import app.longshot.LongshotContext;

public class ScrollState extends LongshotState {

    public ScrollState(LongshotContext context, String name) {
        super(context, name);
    }

    @Override
    public String getClassName() {
        return "StateScroll";
    }

    @Override
    protected boolean accepts(StateType event) {
        // 先判断滑动条件
        if (!context.hasNext(true)) {
            return false;
        }
        // 通过判断并发状态
        return !context.isStitchingOrComparing();
    }
}
