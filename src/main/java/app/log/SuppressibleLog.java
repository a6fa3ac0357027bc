/*
 * Skips exactly one log call after suppressNext. Repeated suppressNext calls before that call
 * still skip only one.
 */
package app.log;

public class SuppressibleLog {
    private boolean suppressed = false;
    private final String tag;

    public SuppressibleLog(String tag) {
        this.tag = tag;
    }

    public void log(String msg) {
        if (suppressed) {
            suppressed = false;
        } else {
            // Unsuppressed messages go to ShotUtils.throwNotCalledSuper together with the tag.
            ShotUtils.throwNotCalledSuper(tag, msg);
        }
    }

    public void suppressNext() {
        suppressed = true;
    }
}
