/*
 * Reject rule that probes for a secure window by attempting a small native screenshot. A null
 * capture counts as rejected, and so does an IllegalArgumentException or InitException; a returned
 * bitmap means capture is allowed.
 */
package screenshot.reject;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.log.Logger2;
import app.shot.exception.InitException;
import app.window2.SurfaceControlNative;

import com.coloros.screenshot.common.core.ScreenshotComponent;

public class RejectSecureWindow<T extends ScreenshotComponent> extends RejectRule {

    @Override
    public boolean isRejected() {
        // Starting at true makes a caught exception count as rejection.
        boolean secure = true;
        Logger2.info(logTag, "Test secure by Screenshot");
        final Rect rect = new Rect();
        Bitmap capture = null;
        try {
            capture = SurfaceControlNative.screenshot(rect, 3, 3, 3, 3);
            if (capture == null) {
                secure = true;
            } else {
                secure = false;
            }
        } catch (IllegalArgumentException | InitException exception) {
            exception.printStackTrace();
        }finally {
            // The probe bitmap matters only for being present, so it is recycled in finally
            // whenever one was returned.
            if (capture != null) {
                capture.recycle();
            }
        }
        return secure;
    }

    public RejectSecureWindow(ScreenshotComponent target, String displayName, int priority) {
        super(target, displayName, priority);
    }

    @Override
    public String getClassName() {
        return "RejectSecureWindow";
    }
}
