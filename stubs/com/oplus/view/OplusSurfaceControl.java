// Stand-in for the vendor framework's com.oplus.view.OplusSurfaceControl (layer-bounded screenshot).
package com.oplus.view;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.window.ScreenCapture;

import com.android.server.display.DisplayControl;

/**
 * Captures the display through the framework's ScreenCapture.captureDisplay; the framework
 * capture has no layer bound, so maxLayer is not applied.
 */
public final class OplusSurfaceControl {
    private OplusSurfaceControl() {
    }

    public static Bitmap screenshot(Rect crop, int width, int height, int maxLayer) {
        long[] ids = DisplayControl.getPhysicalDisplayIds();
        IBinder token = (ids != null && ids.length > 0) ? DisplayControl.getPhysicalDisplayToken(ids[0]) : null;
        ScreenCapture.DisplayCaptureArgs.Builder args =
                new ScreenCapture.DisplayCaptureArgs.Builder(token).setSourceCrop(crop);
        if (width > 0 && height > 0) {
            args.setSize(width, height);
        }
        ScreenCapture.ScreenshotHardwareBuffer buffer = ScreenCapture.captureDisplay(args.build());
        return buffer != null ? buffer.asBitmap() : null;
    }
}
