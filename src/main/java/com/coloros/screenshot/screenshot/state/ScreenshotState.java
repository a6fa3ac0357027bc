/*
 * Lists the screenshot flow's states as enum constants and gives each one its own DelegatingState.
 * The machine gets the concrete BaseState for its constant from StateFactory, which picks, for
 * example, RollState or RollState2 from the AUTO_LONGSHOT feature flag. attach gives the machine
 * its ScreenshotContext and a name, and start, release, update and handleEvent pass straight to
 * that machine.
 */
package com.coloros.screenshot.screenshot.state;

import com.coloros.screenshot.screenshot.core.ScreenshotContext;

import app.feature.FeatureFlag;
import state.BaseState;
import state.DelegatingState;
import state.StateEventHandler;
import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.ValueHolder;

public enum ScreenshotState implements StateEventHandler {
    CLOSE,
    DONE,
    EDIT,
    FINISH,
    MAIN,
    ROLL,
    SAVE,
    AREA,
    GUIDE,
    NONE,
    ;

    /**
     * Each factory is bound to one constant and switches on it. GUIDE maps to StateNoneQuiet, and
     * ROLL, DONE and SAVE read the AUTO_LONGSHOT flag each time create runs.
     */
    private static class StateFactory implements Factory<BaseState, ScreenshotContext> {
        private final ScreenshotState owner;
        public StateFactory(ScreenshotState owner) {
            this.owner = owner;
        }
        @Override
        public BaseState create(ValueHolder<ScreenshotContext> owner, String name, ConcurrentBundle data) {
            switch (this.owner) {
                case NONE:
                    return new StateNone(owner.getValue(), name);
                case MAIN:
                    return new StateMain(owner.getValue(), name);
                case ROLL:
                    return FeatureFlag.AUTO_LONGSHOT.isEnabled() ? new RollState(owner.getValue(), name) : new RollState2(owner.getValue(), name);
                case DONE:
                    return FeatureFlag.AUTO_LONGSHOT.isEnabled() ? new StateDone(owner.getValue(), name) : new DoneState(owner.getValue(), name);
                case EDIT:
                    return new StateEdit(owner.getValue(), name);
                case AREA:
                    return new AreaState(owner.getValue(), name);
                case GUIDE:
                    return new StateNoneQuiet(owner.getValue(), name);
                case SAVE:
                    return FeatureFlag.AUTO_LONGSHOT.isEnabled() ? new SaveState2(owner.getValue(), name) : new SaveState(owner.getValue(), name);
                case CLOSE:
                    return new CloseState(owner.getValue(), name);
                case FINISH:
                    return new StateFinish(owner.getValue(), name);
            }
            return null;
        }
    }
    /**
     * Each constant holds its own machine; transient keeps it out of serialization.
     */
    private final transient DelegatingState<ScreenshotContext> stateMachine = new DelegatingState<ScreenshotContext>(new StateFactory(this));

    public final void start() {
        this.stateMachine.start();
    }
    public final void attach(ScreenshotContext owner) {
        // The machine is named "ScreenshotStates." plus the constant's name, for example
        // "ScreenshotStates.ROLL", and receives the context inside a ValueHolder.
        this.stateMachine.init("ScreenshotStates." + name(), new ValueHolder<ScreenshotContext>(owner));
    }
    public final void release() {
        // release calls the machine's enter(), not a teardown method.
        this.stateMachine.enter();
    }
    public final void update(ConcurrentBundle data) {
        this.stateMachine.handle(data);
    }
    @Override
    public final boolean handleEvent(StateEventHandler event) {
        return stateMachine.handleEvent(event);
    }
}
