/*
 * Lists the long-shot events. Each constant also owns a DelegatingState whose factory builds the
 * matching concrete state. request gives that machine a name and the context, start starts it, and
 * handleEvent forwards events to it, so a constant is both an event and a state holder.
 */
package app.longshot.state;

import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.ValueHolder;
import app.longshot.LongshotContext;
import state.BaseState;
import state.DelegatingState;
import state.StateEventHandler;

/**
 * 这里记录了所有的状态事件
 */
public enum StateType implements StateEventHandler {
    END,
    OBTAIN,
    PREPARE,
    RELEASE,
    SCROLL,
    STOP,
    TRIM,
    WAIT,
    IDLE;

    /**
     * One machine per constant, created along with the enum; its factory chooses the state class
     * from this constant.
     */
    private final transient DelegatingState<LongshotContext> machine = new DelegatingState<>(new StateFactory(this));

    public final void start() {
        machine.start();
    }

    /**
     * 注册长截屏上下文.
     */
    public final void request(LongshotContext context) {
        // The machine name is built from the constant, e.g. SCROLL gives LongshotStates.SCROLL.
        machine.init("LongshotStates." + this.name(), new ValueHolder<>(context));
    }

    /**
     * 交给委托的状态机处理事件.
     */
    @Override
    public final boolean handleEvent(StateEventHandler event) {
        return machine.handleEvent(event);
    }

    private static class StateFactory implements Factory<BaseState, LongshotContext> {
        private final StateType owner;

        public StateFactory(StateType owner) {
            this.owner = owner;
        }

        @Override
        public BaseState create(ValueHolder<LongshotContext> context, String name, ConcurrentBundle updatable) {
            // RELEASE has no case, so it falls to default and create returns null for it.
            switch (owner) {
                case PREPARE:
                    return new PrepareState(context.getValue(), name);
                case IDLE:
                    return new IdleState(context.getValue(), name);
                case OBTAIN:
                    return new ObtainState(context.getValue(), name);
                case SCROLL:
                    return new ScrollState(context.getValue(), name);
                case STOP:
                    return new StopState(context.getValue(), name);
                case WAIT:
                    return new WaitState(context.getValue(), name);
                case TRIM:
                    return new TrimState(context.getValue(), name);
                case END:
                    return new EndState(context.getValue(), name);
                default:
                    break;
            }
            return null;
        }
    }
}
