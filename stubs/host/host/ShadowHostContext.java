/*
 * Stand-in for the host system's "color_screenshot" service: the vendor framework registers it in system_server,
 * which Robolectric does not run. This shadow of the framework's ContextImpl hands the app's
 * com.oplus.screenshot.OplusScreenshotManager stand-in to getSystemService("color_screenshot") and leaves every
 * other service to Robolectric.
 */
package host;

import android.content.Context;

import com.oplus.screenshot.OplusScreenshotManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowHostContext extends ShadowContextImpl {
    private OplusScreenshotManager screenshotManager;
    @RealObject
    private Context realContext;

    @Override
    @Implementation
    protected Object getSystemService(String name) {
        if ("color_screenshot".equals(name)) {
            if (screenshotManager == null) {
                screenshotManager = new OplusScreenshotManager(realContext);
            }
            return screenshotManager;
        }
        return super.getSystemService(name);
    }
}
