/*
 * Base for delete tasks that, on finishing, immediately send the stop-service control code with
 * the finishing bundle and then run the normal finish steps.
 */
package task2;

import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import service2.ControlMessage;
import service2.ServiceContext;
import app.task.BaseTask;

public abstract class DeleteTaskBase extends BaseTask<ServiceContext> {
    public DeleteTaskBase(ServiceContext data, String name, long delay, LogCategory logLevel) {
        super(data, name, delay, logLevel);
    }

    @Override
    protected void onFinish(ConcurrentBundle bundle) {
        // Sent before super.onFinish, so a subclass must add its bundle entries before calling
        // this method.
        sendMessageNow(ControlMessage.STOP_SERVICE.getCode(), bundle);
        super.onFinish(bundle);
    }
}
