package app.component.helper;

import android.content.Context;

/**
 * Helper bound to the context of a ComponentHolder.
 */
public class ComponentHelper {
    private final Context context;

    public ComponentHelper(Context context) {
        this.context = context;
    }
}
