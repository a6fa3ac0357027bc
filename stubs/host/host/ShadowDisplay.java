/*
 * Stand-in for the device's display, which Robolectric does not have: the framework's display capture
 * (ScreenCapture.captureDisplay, where the app's SurfaceControlNative ends) returns the pixels of the image file that
 * the system property "screenshot.screen" names, at the crop and size asked for. It returns nothing while the screen
 * is off, and a buffer marked as holding secure layers while "screenshot.secure" is true (a secure window on screen).
 * When "screenshot.page" names an image instead, the screen is a tall page seen through the display: the display's
 * height of rows from the current scroll offset, which injected drags move (ShadowHostInput) up to the page's end.
 */
package host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Rect;
import android.os.PowerManager;
import android.os.Binder;
import android.os.IBinder;
import android.window.ScreenCapture;

import com.android.server.display.DisplayControl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

@Implements(value = ScreenCapture.class, isInAndroidSdk = false)
public class ShadowDisplay {
    public static final String SCREEN = "screenshot.screen";
    public static final String SECURE = "screenshot.secure";
    public static final String PAGE = "screenshot.page";

    private static int pageOffset = 0;
    private static String pagePath;
    private static Bitmap page;

    private static final Map<ScreenCapture.ScreenshotHardwareBuffer, Bitmap> PIXELS = new WeakHashMap<>();

    @Implementation
    protected static ScreenCapture.ScreenshotHardwareBuffer captureDisplay(ScreenCapture.DisplayCaptureArgs args) {
        Context context = RuntimeEnvironment.getApplication();
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        String path = System.getProperty(SCREEN);
        if ((path == null && System.getProperty(PAGE) == null) || !power.isInteractive()) {
            return null;
        }
        Bitmap screen = path == null ? pageWindow(context) : BitmapFactory.decodeFile(path);
        if (screen == null) {
            return null;
        }
        Rect crop = new Rect(args.mSourceCrop);
        if (crop.isEmpty()) {
            crop.set(0, 0, screen.getWidth(), screen.getHeight());
        }
        int width = intField(args, "mWidth");
        int height = intField(args, "mHeight");
        if (width <= 0 || height <= 0) {
            width = crop.width();
            height = crop.height();
        }
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(shot).drawBitmap(screen, crop, new Rect(0, 0, width, height), null);
        ScreenCapture.ScreenshotHardwareBuffer buffer = new ScreenCapture.ScreenshotHardwareBuffer(null,
                ColorSpace.get(ColorSpace.Named.SRGB), Boolean.getBoolean(SECURE), false);
        synchronized (PIXELS) {
            PIXELS.put(buffer, shot);
        }
        return buffer;
    }

    /** The display's height of the page's rows from the scroll offset. */
    private static synchronized Bitmap pageWindow(Context context) {
        if (page() == null) {
            return null;
        }
        int height = Math.min(page.getHeight(), context.getResources().getDisplayMetrics().heightPixels);
        return Bitmap.createBitmap(page, 0, pageOffset, page.getWidth(), height);
    }

    /** Moves the page by rows (a drag up by d rows shows d rows further down), within the page's ends. */
    public static synchronized void scrollPage(int rows) {
        if (page() != null) {
            int screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
            pageOffset = Math.max(0, Math.min(pageOffset + rows, page.getHeight() - screen));
        }
    }

    public static synchronized int getPageOffset() {
        return pageOffset;
    }

    private static Bitmap page() {
        String path = System.getProperty(PAGE);
        if (path != null && !path.equals(pagePath)) {
            page = BitmapFactory.decodeFile(path);
            pagePath = path;
            pageOffset = 0;
        }
        return path == null ? null : page;
    }

    private static int intField(Object args, String name) {
        for (Class<?> c = args.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.getInt(args);
            } catch (NoSuchFieldException e) {
                // declared on a superclass
            } catch (IllegalAccessException e) {
                return 0;
            }
        }
        return 0;
    }

    /** The device has one physical display, whose token the capture names. */
    @Implements(value = DisplayControl.class, isInAndroidSdk = false)
    public static class ShadowDisplayControl {
        private static final IBinder TOKEN = new Binder();

        @Implementation
        protected static long[] getPhysicalDisplayIds() {
            return new long[] {0};
        }

        @Implementation
        protected static IBinder getPhysicalDisplayToken(long physicalDisplayId) {
            return TOKEN;
        }
    }

    /** The captured buffer hands out the pixels that captureDisplay put in it. */
    @Implements(value = ScreenCapture.ScreenshotHardwareBuffer.class, isInAndroidSdk = false)
    public static class ShadowScreenshotBuffer {
        @RealObject
        private ScreenCapture.ScreenshotHardwareBuffer realBuffer;

        @Implementation
        protected Bitmap asBitmap() {
            synchronized (PIXELS) {
                return PIXELS.get(realBuffer);
            }
        }
    }
}
