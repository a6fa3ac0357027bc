/*
 * Base for reject rules: each subclass decides in isRejected whether a screenshot is refused,
 * while the base keeps the target, display name and a fixed priority.
 */
package screenshot.reject;

import app.log.AppLog;
import app.log.NameProvider;

import com.coloros.screenshot.common.core.ScreenshotComponent;

public abstract class RejectRule<T extends ScreenshotComponent> implements NameProvider {

    protected final int priority;
    protected final String name;
    protected final T target;
    /**
     * getClassName runs during base construction, before subclass fields are set, so overrides
     * must not depend on subclass state.
     */
    protected final String logTag = "[TalnoRen]" + AppLog.padTag(getClassName());

    public abstract boolean isRejected();

    public RejectRule(T target, String name, int priority) {
        this.target = target;
        this.name = name;
        this.priority = priority;
    }

    public final int getPriority() {
        return priority;
    }

    public final String getName() {
        return name;
    }
}
