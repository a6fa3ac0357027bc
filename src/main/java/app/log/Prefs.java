/*
 * Stores boolean flags in one private SharedPreferences file. An absent key reads as true, and
 * writes are applied asynchronously with apply.
 */
package app.log;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    private final SharedPreferences prefs;

    public Prefs(Context context) {
        prefs = context.getSharedPreferences("com.coloros.screenshot", Context.MODE_PRIVATE);
    }

    public boolean readFlag(String key) {
        return prefs.getBoolean(key, true);
    }

    public void writeFlag(String key, boolean flag) {
        prefs.edit().putBoolean(key, flag).apply();
    }
}
