package app.window2;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.window.ScreenCapture;

import com.android.server.display.DisplayControl;
import com.oplus.view.OplusSurfaceControl;

import app.shot.exception.InitException;

/**
 * The app's hook to the framework's display screenshot: with a layer bound, the vendor framework's
 * layer capture (OplusSurfaceControl), which leaves out the windows above it such as the app's own
 * panel; without one, the hidden ScreenCapture.captureDisplay of every layer. The framework returns
 * the display as it is shown, so the rotation needs no work here.
 */
public final class SurfaceControlNative {
    private SurfaceControlNative() {
    }

    /**
     * @param crop     the display area to capture; empty captures the whole display
     * @param width    output width; with height, 0 keeps the crop's size
     * @param height   output height
     * @param maxLayer the highest layer wanted; 0 or less captures every layer
     * @param rotation the display rotation at the time of the capture
     * @return the pixels (a hardware bitmap on a device), or null when nothing could be captured or a secure
     * window is on screen
     * @throws InitException when the framework capture cannot be reached
     */
    public static Bitmap screenshot(Rect crop, int width, int height, int maxLayer, int rotation)
            throws InitException {
        ScreenCapture.ScreenshotHardwareBuffer buffer;
        try {
            if (maxLayer > 0) {
                return OplusSurfaceControl.screenshot(crop, width, height, maxLayer);
            }
            ScreenCapture.DisplayCaptureArgs.Builder args =
                    new ScreenCapture.DisplayCaptureArgs.Builder(getDisplayToken())
                            .setSourceCrop(crop)
                            .setCaptureSecureLayers(true);
            if (width > 0 && height > 0) {
                args.setSize(width, height);
            }
            buffer = ScreenCapture.captureDisplay(args.build());
        } catch (LinkageError | SecurityException e) {
            throw new InitException("display capture unavailable: " + e);
        }
        if (buffer == null || buffer.containsSecureLayers()) {
            return null;
        }
        return buffer.asBitmap();
    }

    private static IBinder getDisplayToken() {
        long[] ids = DisplayControl.getPhysicalDisplayIds();
        return (ids != null && ids.length > 0) ? DisplayControl.getPhysicalDisplayToken(ids[0]) : null;
    }
}
