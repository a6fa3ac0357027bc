/*
 * Lists the global screenshot actions, each with its own DelegateAction built in the enum
 * constructor. register hands the service host to that delegate, start forwards to it, and the
 * delegate's factory maps the constant to its concrete action class on first use.
 */
package screenshot.action;

import android.os.Bundle;

import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.ValueHolder;
import service2.ServiceContext;

public enum GlobalAction {
    DELETE,
    EDIT,
    LONGSHOT,
    SEND,
    SETTINGS,
    UNKNOWN;
    
    private final DelegateAction delegate;

    private static class ActionFactory implements Factory<BaseAction, ServiceContext> {
        private final GlobalAction actionType;

        public ActionFactory(GlobalAction actionType2) {
            this.actionType = actionType2;
        }

        @Override
        public BaseAction create(ValueHolder<ServiceContext> scheme, String actionTag, ConcurrentBundle ctx) {
            // UNKNOWN falls to the default branch and yields null, so its delegate never holds an
            // action.
            switch (this.actionType) {
                case DELETE:
                    return new ActionDelete(scheme.getValue(), actionTag);
                case EDIT:
                    return new ActionEdit(scheme.getValue(), actionTag);
                case LONGSHOT:
                    return new ActionLongshot(scheme.getValue(), actionTag);
                case SEND:
                    return new ActionSend(scheme.getValue(), actionTag);
                case SETTINGS:
                    return new ActionSettings(scheme.getValue(), actionTag);
                default:
                    return null;
            }
        }
    }

    private GlobalAction() {
        StringBuilder sb = new StringBuilder();
        // The action name is a fixed service class prefix joined to the constant name with a dot,
        // giving each constant a distinct name.
        sb.append("com.coloros.screenshot.service.GlobalService").append(".").append(name());
        this.delegate = new DelegateAction(new ActionFactory(this), sb.toString());
    }

    public final void run() {
        this.delegate.destroy();
    }

    public final String getActionName() {
        return this.delegate.getActionName();
    }

    public final void register(ServiceContext host) {
        StringBuilder sb = new StringBuilder();
        sb.append("GlobalActions").append(".").append(name());
        // The host goes in as a ValueHolder, the same type the factory's create method reads the
        // host from with getValue.
        this.delegate.init(sb.toString(), new ValueHolder<>(host));
    }

    public final void start(Bundle bundle, int startId) {
        this.delegate.start(bundle, startId);
    }
}
