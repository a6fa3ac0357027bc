/*
 * Binds a fixed key to its own SuppressibleLog, so emit logs the key itself unless suppress was
 * called since the last emit.
 */
package app.log;

public class KeyedLog {
    private final SuppressibleLog logger;
    private final String key;

    public KeyedLog(String tag, String key) {
        this.logger = new SuppressibleLog(tag);
        this.key = key;
    }

    public void suppress() {
        logger.suppressNext();
    }

    public void emit() {
        logger.log(key);
    }

}
