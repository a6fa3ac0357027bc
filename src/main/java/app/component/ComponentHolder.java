/*
 * Keeps the given Android context and builds a ComponentHelper from that same context when
 * constructed.
 */
package app.component;

import android.content.Context;

import app.component.helper.ComponentHelper;

public class ComponentHolder {
    private final Context context;
    private final ComponentHelper helper;

    public ComponentHolder(Context context) {
        this.context = context;
        this.helper = new ComponentHelper(context);
    }
}
