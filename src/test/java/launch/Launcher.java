package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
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

import com.coloros.screenshot.service.LongshotService;
import com.lanmenix.talnoren.R;
import com.oplus.screenshot.OplusLongshotService;
import com.oplus.screenshot.OplusScreenshotManager;

import app.screenshot.ScreenshotApp;
import longshot.view.LongshotView;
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
 * <li>longshot: the screenshot keys over a tall page (-Dscreenshot.page), then a tap on the preview's Long
 * screenshot; the system binds LongshotService and starts it; Done is tapped once the page's end is reached.</li>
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
            case "longshot":
                host.takeLongshot(Duration.ofSeconds(Long.getLong("seconds", 60)));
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
    public static class Host implements OplusScreenshotManager.LongshotSystem {
        private final Application app;
        private final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();
        private final Map<String, File> windows = new LinkedHashMap<>();
        private final List<String> texts = new ArrayList<>();
        private int startId = 0;

        public Host(Application app) {
            this.app = app;
            Robolectric.setupContentProvider(HostMediaProvider.class, MediaStore.AUTHORITY);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            OplusScreenshotManager.setLongshotSystem(this);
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

        // Long screenshot: the system binds the app's LongshotService for takeLongshot and unbinds it at its stop.
        private volatile ServiceController<LongshotService> longshot;
        private volatile OplusLongshotService longshotBinder;
        private volatile int longshotStops = 0;

        /** The screenshot keys, a tap on Long screenshot, then Done once the page stopped and its preview shows the end. */
        public void takeLongshot(Duration time) throws InterruptedException, IOException {
            Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
            pressScreenshotKeys();
            long end = System.currentTimeMillis() + time.toMillis();
            while (findView(R.id.long_shot_icon) == null && System.currentTimeMillis() < end) {
                run(Duration.ofMillis(200));
            }
            run(Duration.ofMillis(500));
            tap(findView(R.id.long_shot_icon));
            end = System.currentTimeMillis() + time.toMillis();
            int offset = -1;
            int still = 0;
            while (longshotStops == 0 && System.currentTimeMillis() < end) {
                run(Duration.ofMillis(1));
                redrawWindows(false);
                LongshotView preview = (LongshotView) findView(R.id.longshot_preview);
                int now = ShadowDisplay.getPageOffset() * 100000 + (preview == null ? 0 : preview.getOffsetY());
                still = offset == now ? still + 1 : 0;
                offset = now;
                View done = longshot != null && still >= 40 ? findView(R.id.done) : null;
                if (done != null && done.isEnabled() && preview != null && preview.isAtBottom()) {
                    redrawWindows(true);
                    println("[launcher] tap Done at page offset " + ShadowDisplay.getPageOffset());
                    tap(done);
                    still = Integer.MIN_VALUE;
                }
            }
            run(Duration.ofSeconds(2));
        }

        @Override
        public void takeLongshot(boolean statusBarVisible, boolean navigationBarVisible, Runnable onStopped) {
            new Handler(Looper.getMainLooper()).post(() -> {
                Intent intent = new Intent().setClassName(app, LongshotService.class.getName())
                        .putExtra("statusbar_visible", statusBarVisible)
                        .putExtra("navigationbar_visible", navigationBarVisible);
                ServiceController<LongshotService> bound = Robolectric.buildService(LongshotService.class, intent);
                longshot = bound.create();
                println("[launcher] service bound: LongshotService");
                longshotBinder = (OplusLongshotService) bound.get().onBind(intent);
                longshotBinder.start(() -> {
                    println("[launcher] longshot callback stop (" + ++longshotStops + ")");
                    onStopped.run();
                    new Handler(Looper.getMainLooper()).post(() -> {
                        bound.get().onUnbind(intent);
                        bound.destroy();
                        longshot = null;
                        longshotBinder = null;
                        println("[launcher] service unbound: LongshotService");
                    });
                });
            });
        }

        /** A binder call: it runs on the caller's thread, as the system's call arrives on a binder thread. */
        @Override
        public void stopLongshot() {
            OplusLongshotService binder = longshotBinder;
            if (binder != null) {
                binder.stop();
            }
        }

        /** Draws every window again, as the display does each frame; write rewrites the PNGs of those written. */
        public void redrawWindows(boolean write) throws IOException {
            for (Map.Entry<String, File> window : windows.entrySet()) {
                View root = WindowManagerGlobal.getInstance().getRootView(window.getKey());
                if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(bitmap));
                    if (write) {
                        try (FileOutputStream out = new FileOutputStream(window.getValue())) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                    }
                }
            }
        }

        /** How many times the long-screenshot service called back stop. */
        public int getLongshotStops() {
            return longshotStops;
        }

        /** The first view with this id in the windows shown, or null. */
        public View findView(int id) {
            for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
                View root = WindowManagerGlobal.getInstance().getRootView(name);
                View view = root == null ? null : root.findViewById(id);
                if (view != null) {
                    return view;
                }
            }
            return null;
        }

        /** A finger tap in the middle of the view. */
        public void tap(View view) {
            long down = SystemClock.uptimeMillis();
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                        view.getWidth() / 2f, view.getHeight() / 2f, 0);
                view.dispatchTouchEvent(event);
                event.recycle();
            }
        }

        /** Destroys the services still running, as the system does when the process ends. */
        public void shutdown() {
            if (longshot != null) {
                longshot.destroy();
                longshot = null;
            }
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

        /** Prints each saved screenshot: the files under DCIM/Screenshots and the MediaStore rows. */
        public void printScreenshots() {
            try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    String data = cursor.getString(cursor.getColumnIndex("_data"));
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(data, bounds);
                    println("[launcher] MediaStore row: " + data + " (" + new File(data).length() + " bytes, "
                            + bounds.outWidth + "x" + bounds.outHeight + ")");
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
