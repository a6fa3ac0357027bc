/*
 * Shows or hides the navigation bar by passing the request to a backend, which logs it under the
 * system-bar category and forwards it to OplusScreenshotCompatible.showNavigationBar.
 */
package app.shot.system;

import com.oplus.screenshot.OplusScreenshotCompatible;

import app.log.AppLog;

public final class NavigationBarController
{
    private final NavigationBarBackend backend;
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("NavigationBar");

    /**
     * Holds the platform handle; the controller's constructor always installs the Oplus subclass.
     */
    private abstract class NavigationBarBackend
    {
        final OplusScreenshotCompatible compatible;

        public NavigationBarBackend(OplusScreenshotCompatible compatible) {
            this.compatible = compatible;
        }

        public abstract void setVisible(boolean visible);
    }

    public NavigationBarController(OplusScreenshotCompatible compatible)
    {
        this.backend = new OplusNavigationBarBackend(compatible);
    }

    public void showNavigationBar2(boolean visible)
    {
        backend.setVisible(visible);
    }

    private class OplusNavigationBarBackend extends NavigationBarBackend
    {
        public OplusNavigationBarBackend(OplusScreenshotCompatible compatible) {
            super(compatible);
        }

        @Override
        public void setVisible(boolean visible) {
            // Logged before the platform call, so the request is recorded even if that call
            // throws.
            AppLog.logVerbose(AppLog.LogCategory.SYSBAR, TAG, "showNavigationBar(" + visible + ")");
            this.compatible.showNavigationBar(visible);
        }
    }
}
