/*
 * Handles the delete action by stopping the DELETE task group, passing along the context bundle
 * that BaseAction.start filled with the start ID.
 */
package screenshot.action;

import android.os.Bundle;

import app.log.ConcurrentBundle;
import service2.ServiceContext;
import task2.TaskGroup;

public class ActionDelete extends BaseAction {
    @Override
    public String getClassName() {
        return "ActionDelete";
    }

    public ActionDelete(ServiceContext host, String name) {
        super(host, name);
    }

    @Override
    protected void execute(Bundle extras, ConcurrentBundle ctx) {
        TaskGroup.DELETE.stop(ctx);
    }
}
