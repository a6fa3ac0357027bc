/*
 * Reject check that refuses whenever the shared screenshot context reports itself unsupported,
 * leaving that decision to the context.
 */
package app.security.screenshot;

import com.coloros.screenshot.screenshot.core.ScreenshotContext;

public class RejectUnsupported extends RejectBase {
    public RejectUnsupported(ScreenshotContext context, String name, int code) {
        super(context, name, code);
    }

    @Override
    public boolean isRejected() {
        return this.context.isUnsupported();
    }

    @Override
    public String getClassName() {
        return "RejectUnsupported";
    }
}
