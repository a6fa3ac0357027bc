// Stand-in for the vendor framework's com.oplus.view.OplusSurfaceControl (layer-bounded screenshot).
package com.oplus.view;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.window.ScreenCapture;

import com.android.server.display.DisplayControl;

/**
 * Captures the layers up to maxLayer through the framework's ScreenCapture.captureDisplay. The
 * layers above it are windows of this app (its panels), which the display's image holds none of, so
 * the display's image is the capture; nothing while a secure window is on screen.
 */
public final class OplusSurfaceControl {
    private OplusSurfaceControl() {
    }

    public static Bitmap screenshot(Rect crop, int width, int height, int maxLayer) {
        long[] ids = DisplayControl.getPhysicalDisplayIds();
        IBinder token = (ids != null && ids.length > 0) ? DisplayControl.getPhysicalDisplayToken(ids[0]) : null;
        ScreenCapture.DisplayCaptureArgs.Builder args =
                new ScreenCapture.DisplayCaptureArgs.Builder(token).setSourceCrop(crop)
                        .setCaptureSecureLayers(true);
        if (width > 0 && height > 0) {
            args.setSize(width, height);
        }
        ScreenCapture.ScreenshotHardwareBuffer buffer = ScreenCapture.captureDisplay(args.build());
        return buffer != null && !buffer.containsSecureLayers() ? buffer.asBitmap() : null;
    }
}
