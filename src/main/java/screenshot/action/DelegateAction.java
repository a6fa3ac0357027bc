/*
 * Holds one BaseAction that a factory creates on first start, and forwards start calls to it along
 * with the action name given at construction.
 */
package screenshot.action;

import android.os.Bundle;

import app.log.Factory;
import app.log.LazyHolder;
import service2.ServiceContext;

public final class DelegateAction extends LazyHolder<BaseAction, ServiceContext> {
    private final String actionName;

    public DelegateAction(Factory<BaseAction, ServiceContext> factory, String actionName2) {
        super(factory, null);
        this.actionName = actionName2;
    }

    @Override
    public String getClassName() {
        return "DelegateAction";
    }

    public void start(Bundle extras, int startId) {
        // The action is created lazily on first use
        if (this.instance == null) {
            create();
        }
        // The factory may return null, as GlobalAction does for UNKNOWN, in which case the start
        // is silently dropped.
        if (this.instance != null) {
            ((BaseAction) this.instance).start(extras, startId);
        }
    }

    public final String getActionName() {
        return this.actionName;
    }
}
