/*
 * Offers a visibility switch for a shortcuts panel backed by an OplusScreenshotCompatible handle;
 * the only backend built, ShortcutsPanelImpl, accepts the request without acting on it.
 */
package app.shot.system;

import com.oplus.screenshot.OplusScreenshotCompatible;

import app.log.AppLog;

public final class ShortcutsPanel
{
    private final ShortcutsPanelBackend backend;

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ShortcutsPanel");

    private abstract class ShortcutsPanelBackend
    {
        final OplusScreenshotCompatible compatible;

        public ShortcutsPanelBackend(OplusScreenshotCompatible compatible) {
            this.compatible = compatible;
        }

        public abstract void setVisible(boolean visible);
    }

    public ShortcutsPanel(OplusScreenshotCompatible compatible)
    {
        this.backend = new ShortcutsPanelImpl(compatible);
    }

    /**
     * Returns at once whatever the argument, since the backend keeps no state and does no work.
     */
    public void setVisible(boolean visible)
    {
        backend.setVisible(visible);
    }

    private class ShortcutsPanelImpl extends ShortcutsPanelBackend {

        public ShortcutsPanelImpl(OplusScreenshotCompatible compatible) {
            super(compatible);
        }

        @Override
        public void setVisible(boolean visible) {
            // Intentionally does nothing.
        }
    }
}
