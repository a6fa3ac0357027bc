// Stand-in for the reflection mirror of android.view.WindowManagerGlobal: its cached window
// manager service and window session.
package mirror.android.view;

import android.view.IWindowManager;
import android.view.IWindowSession;

import mirror.RefField;

public final class WindowManagerGlobal {
    public static final RefField<IWindowManager> sWindowManagerService =
            new RefField<>(android.view.WindowManagerGlobal.class, "sWindowManagerService");
    public static final RefField<IWindowSession> sWindowSession =
            new RefField<>(android.view.WindowManagerGlobal.class, "sWindowSession");

    private WindowManagerGlobal() {
    }
}
