/*
 * Base for one-shot service actions. start wraps each run: it creates a fresh ConcurrentBundle
 * holding the start ID, calls the subclass's execute, routes any exception to onException, and
 * always ends with onFinish. Subclasses that override the hooks call super so the matching log
 * keys are handled.
 */
package screenshot.action;

import android.os.Bundle;
import android.util.Log;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.LogGroup;
import app.log.NameProvider;
import service2.ServiceContext;

public abstract class BaseAction implements NameProvider {
    protected final String name;
    protected final ServiceContext service;
    private final LogGroup logger;
    /**
     * Field initializers run before the constructor body, so getClassName is called on the
     * subclass before its own fields are set; this works because every subclass returns a string
     * literal.
     */
    protected final String tag = ("[TalnoRen]" + AppLog.padTag(getClassName()));

    protected abstract void execute(Bundle bundle, ConcurrentBundle concurrentBundle);

    public BaseAction(ServiceContext host, String name2) {
        this.service = host;
        this.name = name2;
        this.logger = new LogGroup(getClassName());
        this.logger.register("onException");
        this.logger.register("onFinish");
    }

    protected void onException(ConcurrentBundle data, Exception e) {
        AppLog.logInfo(AppLog.LogCategory.SERVICE, this.tag, "onException : " + Log.getStackTraceString(e));
        this.logger.suppressKey("onException");
    }

    protected void onFinish(ConcurrentBundle data) {
        this.logger.suppressKey("onFinish");
    }

    public final void start(Bundle extras, int startId) {
        AppLog.logInfo(AppLog.LogCategory.SERVICE, this.tag, "start(" + startId + ")");
        // A new bundle per start keeps data from separate starts apart; "StartID" is always
        // present for execute and the hooks.
        ConcurrentBundle data = new ConcurrentBundle();
        data.put("StartID", startId);
        try {
            execute(extras, data);
        } catch (Exception e) {
            onException(data, e);
            this.logger.emitKey("onException");
        } finally {
            onFinish(data);
            this.logger.emitKey("onFinish");
        }
    }
}
