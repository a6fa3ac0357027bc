/*
 * Wraps a reject rule that a factory builds on demand, storing the reject reason code in the
 * parameter bundle handed to the LazyHolder base. Priority and reject queries first create the
 * rule if it is absent. They fall back to priority 0 or not rejected when creation leaves no
 * instance.
 */
package screenshot.reject;

import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.LazyHolder;
import app.log.Logger2;
import app.log.ShotUtils;

import com.coloros.screenshot.common.core.ScreenshotComponent;

public final class DelegateRejectRule<T extends RejectRule, C extends ScreenshotComponent> extends LazyHolder<T, C> {

    private static ConcurrentBundle buildReason(int reason){
        final ConcurrentBundle bundle = new ConcurrentBundle();
        bundle.put("Reason", reason);
        return bundle;
    }

    /**
     * Reads the value stored under "Reason" through ShotUtils.asInt, with 0 passed as the default.
     */
    public int getReason(final ConcurrentBundle params){
        return ShotUtils.asInt(params.get("Reason"), 0);
    }

    public int getRejectPriority() {
        if(instance==null){
            create();
        }
        return instance!=null ? instance.getPriority() : 0;
    }

    public boolean isRejected(boolean warning) {
        if(instance==null){
            create();
        }
        boolean result = instance!=null && instance.isRejected();
        if(warning && result){
            Logger2.debug(logTag, "isReject : " + instance.getName());
        }
        return result;
    }

    public DelegateRejectRule(Factory<T, C> factory, int reason) {
        super(factory, buildReason(reason));
    }

    @Override
    public String getClassName() {
        return "DelegateReject";
    }

}
