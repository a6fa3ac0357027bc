package app.security.screenshot;

import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.LazyHolder;
import app.log.Logger2;
import app.log.ShotUtils;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

/**
 * Lazily builds one reject check through the factory and holds the prompt string resource of its
 * reject. A check that could not be built never rejects.
 */
public final class BaseScreenshotState extends LazyHolder<RejectBase, ScreenshotContext> {

    public BaseScreenshotState(Factory<RejectBase, ScreenshotContext> factory, int resId) {
        super(factory, buildCode(resId));
    }

    private static ConcurrentBundle buildCode(int resId) {
        ConcurrentBundle bundle = new ConcurrentBundle();
        bundle.put("Reason", resId);
        return bundle;
    }

    public int readCode(ConcurrentBundle params) {
        return ShotUtils.asInt(params.get("Reason"), 0);
    }

    /**
     * The prompt string resource; 0 for ACCEPTED.
     */
    public int getValue() {
        return readCode(bundle);
    }

    public boolean check(boolean log) {
        if (instance == null) {
            create();
        }
        boolean result = instance != null && instance.isRejected();
        if (log && result) {
            Logger2.debug(logTag, "isReject : " + instance.getName());
        }
        return result;
    }

    @Override
    public String getClassName() {
        return "ScreenshotReject";
    }
}
