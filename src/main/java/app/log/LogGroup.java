/*
 * Holds one KeyedLog per registered key under a shared tag and forwards suppress and emit calls by
 * key; keys that were never registered are ignored silently.
 */
package app.log;

import android.util.ArrayMap;

public class LogGroup {
    private final String tag;
    private final ArrayMap<String, KeyedLog> loggers = new ArrayMap<>();

    public LogGroup(String tag) {
        this.tag = tag;
    }

    public void suppressKey(String key) {
        KeyedLog kLogger = loggers.get(key);
        if (kLogger != null) {
            kLogger.suppress();
        }
    }

    public void emitKey(String key) {
        KeyedLog kLogger = loggers.get(key);
        if (kLogger != null) {
            kLogger.emit();
        }
    }

    /**
     * Registering an existing key replaces its KeyedLog, which drops any pending suppression.
     */
    public void register(String key) {
        loggers.put(key, new KeyedLog(tag, key));
    }

}
