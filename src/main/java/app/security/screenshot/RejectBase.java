/*
 * Abstract base for screenshot reject checks: subclasses decide refusal in isRejected, while the
 * base holds the shared context, display name, numeric code and a log tag built once at
 * construction.
 */
package app.security.screenshot;

import app.log.AppLog;
import app.log.NameProvider;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

public abstract class RejectBase implements NameProvider {
    protected final ScreenshotContext context;
    protected final String name;
    protected final int code;
    protected final String tag;

    public RejectBase(ScreenshotContext context, String name, int code) {
        // getClassName runs from this constructor, before subclass fields are assigned, so
        // overrides must return a value without reading their own fields.
        this.tag = "[TalnoRen]" + AppLog.padTag(getClassName());
        this.context = context;
        this.name = name;
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    public abstract boolean isRejected();

    public final String getName() {
        return this.name;
    }
}
