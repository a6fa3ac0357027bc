/*
 * Stores the Android context passed to its constructor in a final field.
 */
package app.component;

import android.content.Context;

public class ContextHolder {
    private final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
