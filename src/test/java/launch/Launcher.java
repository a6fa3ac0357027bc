package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.screenshot.ScreenshotApp;
import com.lanmenix.talnoren.R;
import host.HostMediaProvider;
import host.ShadowDisplay;
import host.ShadowHostContext;

/**
 * Starts the app under Robolectric as the system would: Robolectric creates MyApplication from the manifest, then
 * the launcher does the system's part for the job named by -Djob and prints what came out. Every window the app
 * shows is written to target/windows/*.png.
 * <ul>
 * <li>start: the process start alone.</li>
 * <li>screenshot: the screenshot keys: the system starts ScreenshotService with the KeyPress extras; the display
 * shows the image file named by -Dscreenshot.screen (-Dscreenshot.secure=true puts a secure window on it).</li>
 * <li>guide: the screenshot job, after which the gesture guide panel shows; a swipe pages it, a touch outside it
 * closes it, and GuidePanelService stops.</li>
 * </ul>
 * mvn test -pl app -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Djob=screenshot -Dscreenshot.screen=a.png
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String job = System.getProperty("job", "start");
        System.out.println("[launcher] application " + app.getClass().getName() + ", job " + job);
        Host host = new Host(app);
        switch (job) {
            case "start":
                break;
            case "screenshot":
                host.pressScreenshotKeys();
                host.run(Duration.ofSeconds(Long.getLong("seconds", 8)));
                break;
            case "guide":
                host.pressScreenshotKeys();
                host.run(Duration.ofSeconds(Long.getLong("seconds", 8)));
                host.pageAndCloseGuide();
                break;
            default:
                throw new IllegalArgumentException("unknown job " + job);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("[launcher] toast: " + toast);
        }
        for (String text : host.getTexts()) {
            System.out.println("[launcher] shown text: " + text);
        }
        ScreenshotApp context = ScreenshotApp.getCurrentInstance();
        System.out.println("[launcher] ScreenshotApp " + (context == null ? "not initialized" : "initialized: " + context));
        host.printScreenshots();
        host.shutdown();
    }

    /** The system's part: it starts the services the app asks for, runs the loopers and shows windows. */
    public static class Host {
        private final Application app;
        private final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();
        private final Map<String, File> windows = new LinkedHashMap<>();
        private final List<String> texts = new ArrayList<>();
        private int startId = 0;

        public Host(Application app) {
            this.app = app;
            Robolectric.setupContentProvider(HostMediaProvider.class, MediaStore.AUTHORITY);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 1);
        }

        public static void println(String line) {
            System.out.println(line);
        }

        /** The screenshot keys: the system starts the screenshot entry with the KeyPress extras. */
        public void pressScreenshotKeys() {
            Intent intent = new Intent().setClassName(app, "com.coloros.screenshot.service.ScreenshotService")
                    .putExtra("screenshot_source", "KeyPress")
                    .putExtra("statusbar_visible", true)
                    .putExtra("navigationbar_visible", false)
                    .putExtra("screenshot_orientation", false);
            startService(intent);
        }

        /** Starts (or restarts) the service an intent names, as the system does for startService. */
        @SuppressWarnings("unchecked")
        public void startService(Intent intent) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (info == null) {
                    println("[launcher] no service for " + intent);
                    return;
                }
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            if (!app.getPackageName().equals(component.getPackageName())) {
                println("[launcher] not on this device: " + component.flattenToShortString());
                return;
            }
            ServiceController<? extends Service> controller = services.get(component);
            if (controller == null) {
                try {
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                    controller = Robolectric.buildService(type, intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(component, controller);
                println("[launcher] service created: " + component.getShortClassName());
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            println("[launcher] service started: " + component.getShortClassName() + " " + intent.getAction());
        }

        /** Destroys the services still running, as the system does when the process ends. */
        public void shutdown() {
            for (ServiceController<? extends Service> controller : services.values()) {
                if (!shadowOf(controller.get()).isStoppedBySelf()) {
                    controller.destroy();
                }
            }
            services.clear();
        }

        /** Runs the main looper for the given time, starting every service the app asks for on the way. */
        public void run(Duration time) throws InterruptedException, IOException {
            run(time, false);
        }

        /** Runs as run(time) does, but ends as soon as every service started has stopped itself. */
        public boolean runUntilStopped(Duration time) throws InterruptedException, IOException {
            return run(time, true);
        }

        private boolean allStopped() {
            for (ServiceController<? extends Service> controller : services.values()) {
                if (!shadowOf(controller.get()).isStoppedBySelf()) {
                    return false;
                }
            }
            return true;
        }

        /** A service that stopped itself is destroyed, as the system does after stopSelf. */
        private void destroyStopped() {
            services.values().removeIf(controller -> {
                if (shadowOf(controller.get()).isStoppedBySelf()) {
                    controller.destroy();
                    println("[launcher] service destroyed: " + controller.get().getClass().getSimpleName());
                    return true;
                }
                return false;
            });
        }

        private boolean run(Duration time, boolean untilStopped) throws InterruptedException, IOException {
            long end = System.currentTimeMillis() + time.toMillis();
            boolean started = !services.isEmpty();
            while (System.currentTimeMillis() < end) {
                if (untilStopped && started && allStopped()) {
                    destroyStopped();
                    return true;
                }
                destroyStopped();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Intent next;
                while ((next = shadowOf(app).getNextStartedService()) != null) {
                    startService(next);
                }
                writeWindows(new File("target/windows"));
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            return allStopped();
        }

        /** The root view of the shown window whose name contains the given part, or null. */
        public View findWindow(String part) {
            WindowManagerGlobal global = WindowManagerGlobal.getInstance();
            for (String name : global.getViewRootNames()) {
                if (name.contains(part) && global.getRootView(name) != null) {
                    return global.getRootView(name);
                }
            }
            return null;
        }

        /** Whether a service of this app with the given class name runs (started and not destroyed). */
        public boolean isRunning(String simpleName) {
            return services.keySet().stream().anyMatch(c -> c.getClassName().endsWith("." + simpleName));
        }

        /** A finger's gesture on a view, 16 ms a step: down at the first point, moves through the others, up at the last. */
        public void swipe(View view, float... xy) {
            long down = SystemClock.uptimeMillis();
            for (int i = 0; i < xy.length; i += 2) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN
                        : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                MotionEvent event = MotionEvent.obtain(down, down + 8L * i, action, xy[i], xy[i + 1], 0);
                view.dispatchTouchEvent(event);
                event.recycle();
            }
        }

        /** Swipes the guide panel to its second page (drawn to a second PNG), then touches outside it. */
        public void pageAndCloseGuide() throws InterruptedException, IOException {
            View panel = findWindow("GestureGuidePanel");
            if (panel == null) {
                println("[launcher] no guide panel shown");
                return;
            }
            View pager = panel.findViewById(R.id.guide_content_pager);
            int[] at = new int[2];
            pager.getLocationInWindow(at);
            float y = at[1] + pager.getHeight() / 2f;
            float w = pager.getWidth();
            swipe(panel, w * 0.8f, y, w * 0.6f, y, w * 0.4f, y, w * 0.2f, y);
            run(Duration.ofSeconds(1));
            File page2 = new File("target/windows/GestureGuidePanel_page2.png");
            draw(panel, page2);
            println("[launcher] guide swiped, window -> " + page2.getPath());
            swipe(panel, w / 2f, 2, w / 2f, 2);
            run(Duration.ofSeconds(3));
            println("[launcher] guide panel " + (findWindow("GestureGuidePanel") == null ? "closed" : "still shown")
                    + ", GuidePanelService " + (isRunning("GuidePanelService") ? "running" : "stopped"));
        }

        /** Draws a shown window again, to the given PNG. */
        public static void draw(View root, File file) throws IOException {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        /** Prints each saved screenshot: the files under DCIM/Screenshots and the MediaStore rows. */
        public void printScreenshots() {
            try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    println("[launcher] MediaStore row: " + cursor.getString(cursor.getColumnIndex("_data")));
                }
            }
        }

        /** The texts of the windows shown so far. */
        public List<String> getTexts() {
            return texts;
        }

        private void collectTexts(View view) {
            if (view instanceof TextView) {
                texts.add(String.valueOf(((TextView) view).getText()));
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collectTexts(group.getChildAt(i));
                }
            }
        }

        /** The windows shown so far, each with the PNG it was drawn to. */
        public Map<String, File> getWindows() {
            return windows;
        }

        /** Draws each window the app has newly added to a PNG file and prints its name. */
        public void writeWindows(File dir) throws IOException {
            WindowManagerGlobal global = WindowManagerGlobal.getInstance();
            for (String name : global.getViewRootNames()) {
                View root = global.getRootView(name);
                if (windows.containsKey(name) || root == null || root.getWidth() <= 0 || root.getHeight() <= 0) {
                    continue;
                }
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                dir.mkdirs();
                File file = new File(dir, name.replaceAll("[^A-Za-z0-9._-]", "_") + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                windows.put(name, file);
                collectTexts(root);
                println("[launcher] window " + name + " -> " + file.getPath());
            }
        }
    }
}
