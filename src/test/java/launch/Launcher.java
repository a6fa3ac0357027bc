package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.IBinder;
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

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.coloros.screenshot.setting.ScreenshotSettingActivity;
import com.google.common.collect.Table;
import com.lanmenix.talnoren.R;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Optional;
import java.util.Properties;

import app.screenshot.ScreenshotApp;
import com.coloros.screenshot.ui.widget.area.AreaScreenshotView;
import com.lanmenix.talnoren.IRealmeTalnoren;
import com.lanmenix.talnoren.IRealmeTalnorenCallback;
import com.coloros.screenshot.service.LongshotService;
import com.oplus.screenshot.OplusLongshotService;
import com.oplus.screenshot.OplusScreenshotManager;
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
 * <li>screenshot: the screenshot keys: the system starts ScreenshotService with the KeyPress extras (or the source
 * -Dscreenshot.source names, such as FullScreenTranslate); the display shows the image file named by
 * -Dscreenshot.screen (-Dscreenshot.secure=true puts a secure window on it).</li>
 * <li>area: the three-finger press (source ThreeFingersPress), a drag on the area view that frames -Darea.rect
 * (left,top,right,bottom) and a tap on the menu item -Darea.action (save, send, edit, cancel, translate, shot).
 * -Darea.setting=off turns the area screenshot setting off. After shot, Done at the page's end as for longshot.</li>
 * <li>movieshot: a caller binds the movie-shot service in landscape and starts it with a callback (or, with
 * -Dmovieshot.permission=false, starts it without the phone permission: AuthorizeActivity asks, the user grants);
 * one Capture tap a screen image of the comma list -Dscreenshot.screen, then Edit, select all and flow stitch
 * (-Dmovieshot.stitch=line or save).</li>
 * <li>edit: the screenshot keys, a tap on the preview, then a drag of the crop frame's top edge (-Dedit=crop) or
 * Mark, a stroke across the image and, with -Dedit.undo=true, Undo (-Dedit=mark), then Done; the edit window is
 * written to target/windows/edit-STEP.png after each step. -Dedit.deleteOriginal=true turns the settings switch
 * "delete the original after edit" on.</li>
 * <li>share, delete: the screenshot keys, then a tap on the preview's share icon; for delete a tap on the preview,
 * the editor's Delete item and the dialog's button (-Ddelete.button, Delete).</li>
 * <li>settings: opens the settings screen as ActionSettings does, taps the switch whose key -Dsettings.toggle
 * names, leaves the screen, then the screenshot keys.</li>
 * <li>guide: the screenshot job, after which the gesture guide panel shows; a swipe pages it, a touch outside it
 * closes it, and GuidePanelService stops.</li>
 * <li>longshot: the screenshot keys over a tall page (-Dscreenshot.page), then a tap on the preview's Long
 * screenshot; the system binds LongshotService and starts it; Done is tapped once the page's end is reached.</li>
 * </ul>
 * For every job -Dgallery=true installs the gallery and -Dlens=installed the Lens app.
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
                host.startScreenshot(System.getProperty("screenshot.source", "KeyPress"));
                host.run(Duration.ofSeconds(Long.getLong("seconds", 8)));
                break;
            case "area":
                host.area(System.getProperty("area.action", "save"), Duration.ofSeconds(Long.getLong("seconds", 8)));
                break;
            case "movieshot":
                host.movieShot(System.getProperty("screenshot.screen", "").split(","),
                        !"false".equals(System.getProperty("movieshot.permission")),
                        System.getProperty("movieshot.stitch", "flow"));
                break;
            case "edit":
                Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 1);
                // The settings screen's "delete the original after edit" switch, as the screen stores it.
                Settings.System.putInt(app.getContentResolver(), "screenshot_delete_origin_enabled",
                        Boolean.getBoolean("edit.deleteOriginal") ? 1 : 0);
                host.pressScreenshotKeys();
                host.run(Duration.ofSeconds(1));
                host.edit(System.getProperty("edit", "crop"), Boolean.getBoolean("edit.undo"));
                host.printSavedSizes();
                break;
            case "share":
            case "delete":
                host.openPreview();
                if (job.equals("share")) {
                    host.tap(host.findView(R.id.share_icon));
                } else {
                    host.tap(host.findView(R.id.float_preview));
                    host.run(Duration.ofSeconds(2));
                    host.tap(host.findText(app.getString(R.string.menu_delete)));
                    host.run(Duration.ofSeconds(1));
                    host.tap(host.findText(System.getProperty("delete.button", app.getString(R.string.delete_screenshot))));
                }
                host.run(Duration.ofSeconds(Long.getLong("seconds", 4)));
                File[] files = Environment.getExternalStoragePublicDirectory("DCIM/Screenshots").listFiles();
                for (File file : files == null ? new File[0] : files) {
                    System.out.println("[launcher] file: " + file);
                }
                break;
            case "settings":
                host.openSettings();
                host.run(Duration.ofSeconds(1));
                if (System.getProperty("settings.toggle") != null) {
                    host.toggleSetting(System.getProperty("settings.toggle"));
                }
                host.leaveSettings();
                host.pressScreenshotKeys();
                host.run(Duration.ofSeconds(Long.getLong("seconds", 4)));
                break;
            case "guide":
                host.pressScreenshotKeys();
                host.run(Duration.ofSeconds(Long.getLong("seconds", 8)));
                host.pageAndCloseGuide();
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
            startDevice();
            Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 1);
            OplusScreenshotManager.setLongshotSystem(this);
        }

        public static void println(String line) {
            System.out.println(line);
        }

        /** The screenshot keys: the system starts the screenshot entry with the KeyPress extras. */
        public void pressScreenshotKeys() {
            startScreenshot("KeyPress");
        }

        /**
         * The system starts the screenshot entry for this source: KeyPress (the keys), ThreeFingers (the three-finger
         * swipe), ThreeFingersPress (the three-finger press), FullScreenTranslate (the edge panel's translate entry).
         */
        public void startScreenshot(String source) {
            startService(new Intent().setClassName(app, "com.coloros.screenshot.service.ScreenshotService")
                    .putExtra("screenshot_source", source)
                    .putExtra("statusbar_visible", true)
                    .putExtra("navigationbar_visible", false)
                    .putExtra("screenshot_orientation", false));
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
            tapDoneAtPageEnd(time);
        }

        /** Once the long screenshot started: Done once the page stopped and its preview shows the end. */
        public void tapDoneAtPageEnd(Duration time) throws InterruptedException, IOException {
            long end = System.currentTimeMillis() + time.toMillis();
            int offset = -1;
            int still = 0;
            int stops = longshotStops;
            while (longshotStops == stops && System.currentTimeMillis() < end) {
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

        /** Destroys the services still running, as the system does when the process ends. */
        public void shutdown() {
            endActivities();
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
                startActivities();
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

        /**
         * Draws each shown window, as a device redraws the windows every frame, and writes those the app has newly
         * added to a PNG file and prints their names.
         */
        public void writeWindows(File dir) throws IOException {
            WindowManagerGlobal global = WindowManagerGlobal.getInstance();
            for (String name : global.getViewRootNames()) {
                View root = global.getRootView(name);
                if (root == null || root.getWidth() <= 0 || root.getHeight() <= 0) {
                    continue;
                }
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                if (windows.containsKey(name)) {
                    continue;
                }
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

        // ---- area job: the three-finger press, the user's fingers on the area frame and its menu ----

        /** The three-finger press: the system starts the screenshot entry with source ThreeFingersPress. */
        public void pressThreeFingers() {
            startScreenshot("ThreeFingersPress");
        }

        /** The area job: press, frame the rectangle, tap the action's menu item, run, print files and intents. */
        public void area(String action, Duration time) throws Exception {
            Settings.System.putInt(app.getContentResolver(), "screenshot_area_enabled",
                    "off".equals(System.getProperty("area.setting")) ? 0 : 1);
            Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 1);
            shadowOf(app.getPackageManager()).setSystemFeature("oppo.version.exp", true);
            pressThreeFingers();
            run(Duration.ofSeconds(2));
            View area = findView(R.id.areaView);
            if (area == null) {
                println("[launcher] no area window");
            } else {
                String[] rect = System.getProperty("area.rect", "40,130,280,220").split(",");
                frame(area, Float.parseFloat(rect[0]), Float.parseFloat(rect[1]), Float.parseFloat(rect[2]),
                        Float.parseFloat(rect[3]));
                run(Duration.ofSeconds(1));
                redraw(area.getRootView(), "area-framed");
                View item = findView(getResources().getIdentifier(action, "id", app.getPackageName()));
                if (item == null || !item.isShown()) {
                    println("[launcher] menu item not shown: " + action);
                } else {
                    println("[launcher] tap menu item " + action);
                    tap(item);
                    if ("shot".equals(action)) {
                        tapDoneAtPageEnd(Duration.ofSeconds(60));
                    }
                }
            }
            run(time);
            try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    Bitmap saved = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex("_data")));
                    println("[launcher] saved " + cursor.getString(cursor.getColumnIndex("_display_name")) + " ("
                            + android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            cursor.getLong(cursor.getColumnIndex("_id"))) + ") "
                            + saved.getWidth() + "x" + saved.getHeight() + ", centre colour #" + Integer.toHexString(
                            saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2) & 0xffffff));
                    File copy = new File("target/saved", cursor.getString(cursor.getColumnIndex("_display_name")));
                    copy.getParentFile().mkdirs();
                    java.nio.file.Files.copy(new File(cursor.getString(cursor.getColumnIndex("_data"))).toPath(),
                            copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                Object image = started.getParcelableExtra("image");
                println("[launcher] activity started: " + started.toUri(0) + (image instanceof Bitmap
                        ? " with a bitmap " + ((Bitmap) image).getWidth() + "x" + ((Bitmap) image).getHeight() : ""));
            }
        }

        private android.content.res.Resources getResources() {
            return app.getResources();
        }

        // ---- edit job ----

        /** The first view with this id in the windows shown. */
        public View findView(int id) {
            WindowManagerGlobal global = WindowManagerGlobal.getInstance();
            for (String name : global.getViewRootNames()) {
                View root = global.getRootView(name);
                View view = root == null ? null : root.findViewById(id);
                if (view != null && view.isShown()) {
                    return view;
                }
            }
            return null;
        }

        /** A finger down at the first point, moved through the others and lifted at the last (view coordinates). */
        public static void touch(View view, float... xy) {
            long time = SystemClock.uptimeMillis();
            for (int i = 0; i < xy.length; i += 2) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN
                        : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                MotionEvent event = MotionEvent.obtain(time, time + 20L * i, action, xy[i], xy[i + 1], 0);
                view.dispatchTouchEvent(event);
                event.recycle();
            }
        }

        private void tap(int id, String step) throws InterruptedException, IOException {
            View view = findView(id);
            for (int i = 0; i < 50 && view == null; i++) {
                run(Duration.ofMillis(200));
                view = findView(id);
            }
            if (view == null) {
                throw new IllegalStateException("no view for step " + step);
            }
            touch(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f, view.getHeight() / 2f);
            step(step);
        }

        /** Runs a second and writes the window holding the editor's canvas to target/windows/edit-STEP.png. */
        public File step(String step) throws InterruptedException, IOException {
            run(Duration.ofSeconds(1));
            View canvas = findView(R.id.CollageView);
            if (canvas == null) {
                println("[launcher] edit " + step + ": no editor shown");
                return null;
            }
            View root = canvas.getRootView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/windows", "edit-" + step + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            println("[launcher] edit " + step + " -> " + file.getPath());
            return file;
        }

        /**
         * A tap on the preview, then "crop" drags the crop frame's top edge down by a quarter of the canvas, or
         * "mark" taps Mark and draws a horizontal stroke across the image (then Undo if undo); then Done.
         */
        public void edit(String mode, boolean undo) throws InterruptedException, IOException {
            tap(R.id.float_preview, "open");
            if ("crop".equals(mode)) {
                crop();
            } else {
                mark(undo);
            }
            done();
        }

        /** Drags the crop frame's top edge down by a quarter of the canvas. */
        public void crop() throws InterruptedException, IOException {
            View canvas = findView(R.id.CollageView);
            float top = imageTop(canvas);
            float[] drag = new float[20];
            for (int i = 0; i < drag.length; i += 2) {
                drag[i] = canvas.getWidth() / 2f;
                drag[i + 1] = top + canvas.getHeight() / 4f * i / (drag.length - 2);
            }
            touch(canvas, drag);
            step("crop");
        }

        /** Taps Mark and draws a stroke across the middle of the canvas, then taps Undo if undo. */
        public void mark(boolean undo) throws InterruptedException, IOException {
            tap(R.id.mark, "mark");
            View canvas = findView(R.id.CollageView);
            float w = canvas.getWidth();
            float y = canvas.getHeight() / 2f;
            touch(canvas, w * 0.2f, y, w * 0.35f, y, w * 0.5f, y, w * 0.65f, y, w * 0.8f, y);
            step("stroke");
            if (undo) {
                tap(R.id.undo, "undo");
            }
        }

        /** Taps Done and lets the edit be saved. */
        public void done() throws InterruptedException, IOException {
            tap(R.id.done, "done");
            run(Duration.ofSeconds(Long.getLong("seconds", 3)));
            step("end");
        }

        /** The top edge of the image on the canvas: the first row from the top that is not the background. */
        private static float imageTop(View canvas) {
            Bitmap drawn = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            canvas.draw(new Canvas(drawn));
            int x = drawn.getWidth() / 2;
            int y = 0;
            while (y < drawn.getHeight() - 1 && drawn.getPixel(x, y) == drawn.getPixel(x, 0)) {
                y++;
            }
            return y;
        }

        /** Fingers on the area view: a touch sets the frame's bottom, then drags move its top, left and right lines. */
        private void frame(View view, float left, float top, float right, float bottom) throws Exception {
            AreaScreenshotView area = (AreaScreenshotView) view;
            float x = area.getWidth() / 2f;
            drag(area, x, bottom, x, bottom);
            drag(area, x, area.getClippedImageRect().top, x, top);
            float mid = (top + bottom) / 2;
            drag(area, area.getClippedImageRect().left, mid, left, mid);
            drag(area, area.getClippedImageRect().right - 1, mid, right, mid);
            println("[launcher] area frame " + area.getClippedImageRect());
        }

        /** One finger from (x0, y0) to (x1, y1) in the view's coordinates, in ten moves. */
        private void drag(View view, float x0, float y0, float x1, float y1) throws Exception {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            View root = view.getRootView();
            long down = android.os.SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0 + at[0], y0 + at[1], 0));
            for (int i = 1; i <= 10; i++) {
                float x = x0 + (x1 - x0) * i / 10 + at[0];
                float y = y0 + (y1 - y0) * i / 10 + at[1];
                root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x1 + at[0],
                    y1 + at[1], 0));
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** Draws a window again, after touches changed it. */
        private void redraw(View root, String name) throws IOException {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/windows", name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            println("[launcher] window redrawn -> " + file.getPath());
        }

        // ---- movie shot: the system's and the caller's part ----

        /** The caller's callback: counts and prints each call. */
        public final java.util.concurrent.atomic.AtomicInteger movieShotStops = new java.util.concurrent.atomic.AtomicInteger();

        /** The display turns as a video player in full screen turns it. */
        public void turnDisplay(boolean landscape) {
            RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
            android.view.Display display = app.getSystemService(android.hardware.display.DisplayManager.class)
                    .getDisplay(android.view.Display.DEFAULT_DISPLAY);
            shadowOf(display).setRotation(landscape ? android.view.Surface.ROTATION_90 : android.view.Surface.ROTATION_0);
        }

        /** Binds the service an intent names, creating it as the system does, and returns its binder. */
        @SuppressWarnings("unchecked")
        public IBinder bindService(Intent intent) throws ClassNotFoundException {
            ComponentName component = intent.getComponent();
            ServiceController<? extends Service> controller = services.get(component);
            if (controller == null) {
                controller = Robolectric.buildService(
                        (Class<? extends Service>) Class.forName(component.getClassName()), intent).create();
                services.put(component, controller);
                println("[launcher] service created: " + component.getShortClassName());
            }
            println("[launcher] service bound: " + component.getShortClassName());
            return controller.get().onBind(intent);
        }

        /**
         * Starts a movie shot in landscape: with the phone permission, a caller binds the service and starts it with
         * a callback (returned); without it, the system starts the service, which opens AuthorizeActivity, and the
         * user grants the request (null returned).
         */
        public IRealmeTalnoren startMovieShot(boolean permission) throws Exception {
            turnDisplay(true);
            String phone = android.Manifest.permission.READ_PHONE_STATE;
            if (!permission) {
                startService(new Intent("com.coloros.screenshot.MOVIE_SHOT").setPackage(app.getPackageName()));
                Intent next = shadowOf(app).getNextStartedActivity();
                println("[launcher] activity started: " + (next == null ? null : next.getComponent().getShortClassName()));
                android.app.Activity activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next)
                        .setup().get();
                org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                        shadowOf(activity).getLastRequestedPermission();
                println("[launcher] permissions asked: " + java.util.Arrays.toString(request.requestedPermissions)
                        + ", granted");
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                run(Duration.ofSeconds(2));
                return null;
            }
            shadowOf(app).grantPermissions(phone);
            IRealmeTalnoren talnoren = IRealmeTalnoren.Stub.asInterface(bindService(new Intent().setClassName(app,
                    "com.lanmenix.talnoren.service.TalnorenService")));
            talnoren.start(new IRealmeTalnorenCallback.Stub() {
                @Override
                public void stop() {
                    println("[launcher] caller callback: stop (" + movieShotStops.incrementAndGet() + ")");
                }
            });
            run(Duration.ofSeconds(2));
            return talnoren;
        }

        /** Taps the shown, clickable view with this id in the newest window holding one; false when none. */
        public boolean tap(int id) {
            WindowManagerGlobal global = WindowManagerGlobal.getInstance();
            String[] names = global.getViewRootNames();
            for (int i = names.length - 1; i >= 0; i--) {
                View root = global.getRootView(names[i]);
                View view = root == null ? null : root.findViewById(id);
                if (view != null && view.isShown() && view.isClickable()) {
                    return view.performClick();
                }
            }
            return false;
        }

        /** Waits (running the app) until the view with this id can be tapped, then taps it. */
        public void tapWhenReady(int id, String what) throws Exception {
            long end = System.currentTimeMillis() + 10000;
            while (!tap(id)) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("no " + what + " to tap; windows " + windows.keySet());
                }
                run(Duration.ofMillis(100));
            }
            println("[launcher] tapped " + what);
            run(Duration.ofMillis(1500));
        }

        /** The whole movie-shot job: start, one capture a screen image, edit, select all, then stitch or save. */
        public void movieShot(String[] screens, boolean permission, String end) throws Exception {
            System.setProperty(ShadowDisplay.SCREEN, screens[0]);
            startMovieShot(permission);
            for (String screen : screens) {
                System.setProperty(ShadowDisplay.SCREEN, screen);
                tapWhenReady(com.lanmenix.talnoren.R.id.capture_button, "Capture over " + screen);
            }
            tapWhenReady(com.lanmenix.talnoren.R.id.edit_button, "Edit");
            tapWhenReady(com.lanmenix.talnoren.R.id.primary_button, "select all");
            if ("line".equals(end)) {
                tapWhenReady(com.lanmenix.talnoren.R.id.line_stitch, "line stitch");
                tapWhenReady(com.lanmenix.talnoren.R.id.primary_button, "done");
                tapWhenReady(com.lanmenix.talnoren.R.id.primary_button, "save lines");
            } else {
                tapWhenReady("save".equals(end) ? com.lanmenix.talnoren.R.id.save : com.lanmenix.talnoren.R.id.flow_stitch,
                        end);
            }
            run(Duration.ofSeconds(Long.getLong("seconds", 4)));
            printSavedSizes();
        }

        /** Prints the size of each file under a MediaStore row and copies it to target/saved. */
        public void printSavedSizes() throws IOException {
            try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    File file = new File(cursor.getString(cursor.getColumnIndex("_data")));
                    android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
                    size.inJustDecodeBounds = true;
                    android.graphics.BitmapFactory.decodeFile(file.getPath(), size);
                    println("[launcher] saved " + file.getName() + ": " + file.length() + " bytes, "
                            + size.outWidth + "x" + size.outHeight + " -> target/saved");
                    if (!file.exists()) {
                        continue;
                    }
                    new File("target/saved").mkdirs();
                    java.nio.file.Files.copy(file.toPath(), new File("target/saved", file.getName()).toPath(),
                            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // Activities, taps and the settings store.
        private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
        private final List<Intent> startedActivities = new ArrayList<>();

        /** The activities the app started, in order. */
        public List<Intent> getStartedActivities() {
            return startedActivities;
        }

        /**
         * The device: an activity that nothing resolves fails to start (Robolectric's activity check); a share
         * target takes ACTION_SEND of images; the gallery is installed with -Dgallery=true, the Lens app with
         * -Dlens=installed. With -Dhost.settings=FILE the system settings are kept in FILE across starts, as the
         * device's settings storage keeps them.
         */
        private void startDevice() {
            shadowOf(app).checkActivities(true);
            installActivity(new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity"),
                    Intent.ACTION_SEND);
            // The system's permission dialog, which Activity.requestPermissions starts.
            ComponentName permissions = new ComponentName(app.getPackageManager().getPermissionControllerPackageName(),
                    "com.android.permissioncontroller.permission.ui.GrantPermissionsActivity");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(permissions);
            IntentFilter request = new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS);
            request.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(permissions, request);
            if (Boolean.getBoolean("gallery")) {
                installGallery();
            }
            if ("installed".equals(System.getProperty("lens"))) {
                installLens();
            }
            String file = System.getProperty("host.settings");
            if (file != null && new File(file).isFile()) {
                Properties saved = new Properties();
                try (FileInputStream in = new FileInputStream(file)) {
                    saved.load(in);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                saved.forEach((key, value) -> Settings.System.putString(app.getContentResolver(), (String) key, (String) value));
            }
        }

        private void installActivity(ComponentName component, String action) {
            ShadowPackageManager pm = shadowOf(app.getPackageManager());
            if (app.getPackageManager().getInstalledPackages(0).stream().noneMatch(p -> p.packageName.equals(component.getPackageName()))) {
                PackageInfo info = new PackageInfo();
                info.packageName = component.getPackageName();
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = info.packageName;
                pm.installPackage(info);
            }
            pm.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("image/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
            pm.addIntentFilterForActivity(component, filter);
        }

        /** Installs the gallery with its share and edit activities. */
        public void installGallery() {
            installActivity(new ComponentName("com.coloros.gallery3d", "gallery.Share"), "oppo.intent.action.galleryshare");
            installActivity(new ComponentName("com.coloros.gallery3d", "gallery.Edit"), Intent.ACTION_EDIT);
        }

        /** Installs the Lens app, which takes the translate intent, on a device with the feature LensManager asks for. */
        public void installLens() {
            shadowOf(app.getPackageManager()).setSystemFeature("oppo.version.exp", true);
            ComponentName lens = new ComponentName("com.google.ar.lens", "com.google.ar.lens.LensActivity");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(lens);
            IntentFilter filter = new IntentFilter("com.google.lens.action.TRANSLATE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(lens, filter);
        }

        /** A provisioned device takes a screenshot; its preview is shown after this. */
        public void openPreview() throws InterruptedException, IOException {
            Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 1);
            pressScreenshotKeys();
            run(Duration.ofSeconds(1));
        }

        /** Opens the settings screen as ActionSettings does. */
        public void openSettings() {
            app.startActivity(new Intent(app, ScreenshotSettingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        /** Taps the settings screen's row of the switch with this key and prints the value stored. */
        public void toggleSetting(String key) throws InterruptedException, IOException {
            PreferenceFragmentCompat page = (PreferenceFragmentCompat) ((FragmentActivity) getActivity(ScreenshotSettingActivity.class))
                    .getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
            tap(findText(String.valueOf(page.findPreference(key).getTitle())));
            run(Duration.ofMillis(300));
            println("[launcher] setting " + key + " = " + Settings.System.getString(app.getContentResolver(), key));
        }

        /** The back key on the settings screen. */
        public void leaveSettings() throws InterruptedException, IOException {
            ((ComponentActivity) getActivity(ScreenshotSettingActivity.class)).getOnBackPressedDispatcher().onBackPressed();
            run(Duration.ofMillis(500));
        }

        /** The running activity of this class. */
        public Activity getActivity(Class<? extends Activity> type) {
            for (ActivityController<? extends Activity> controller : activities) {
                if (type.isInstance(controller.get()) && !controller.get().isDestroyed()) {
                    return controller.get();
                }
            }
            throw new IllegalStateException("no " + type.getSimpleName() + " running");
        }

        /** Prints each activity the app started; one of this app is created and shown, finished ones destroyed. */
        private void startActivities() throws IOException {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                startedActivities.add(intent);
                Object image = intent.getParcelableExtra("image");
                println("[launcher] activity started: action=" + intent.getAction() + " type=" + intent.getType()
                        + " data=" + intent.getData() + " stream=" + intent.getParcelableExtra(Intent.EXTRA_STREAM)
                        + " to=" + (intent.getComponent() != null ? intent.getComponent().flattenToShortString()
                        : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name) + " extras=" + intent.getExtras()
                        + (image instanceof Bitmap ? " image=" + ((Bitmap) image).getWidth() + "x" + ((Bitmap) image).getHeight() : ""));
                if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                    try {
                        activities.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                                .asSubclass(Activity.class), intent).setup());
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (ActivityController<? extends Activity> controller : activities) {
                if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                    println("[launcher] activity destroyed: " + controller.get().getClass().getSimpleName());
                }
            }
        }

        /** Ends the activities still running and keeps the system settings where -Dhost.settings names. */
        private void endActivities() {
            for (ActivityController<? extends Activity> controller : activities) {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
            activities.clear();
            String file = System.getProperty("host.settings");
            if (file != null) {
                Properties saved = new Properties();
                try {
                    Field field = ShadowSettings.ShadowSystem.class.getDeclaredField("settingsByUser");
                    field.setAccessible(true);
                    Table<Integer, String, Optional<Object>> table = (Table<Integer, String, Optional<Object>>) field.get(null);
                    table.row(UserHandle.myUserId()).forEach((key, value) -> value.ifPresent(v -> saved.put(key, String.valueOf(v))));
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        saved.store(out, "system settings");
                    }
                } catch (ReflectiveOperationException | IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        /** The shown text view with this text in the windows shown now (the last one added first). */
        public View findText(String text) {
            String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
            for (int i = names.length - 1; i >= 0; i--) {
                View root = WindowManagerGlobal.getInstance().getRootView(names[i]);
                ArrayList<View> found = new ArrayList<>();
                if (root != null) {
                    root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                }
                for (View view : found) {
                    if (view.isShown() && text.contentEquals(((TextView) view).getText())) {
                        return view;
                    }
                }
            }
            throw new IllegalStateException("no text " + text + " shown");
        }

        /** A finger tap on the middle of the view, given to its window as the system does. */
        public void tap(View view) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f;
            float y = at[1] + view.getHeight() / 2f;
            long down = SystemClock.uptimeMillis();
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(down, down + (action == MotionEvent.ACTION_UP ? 50 : 0), action, x, y, 0);
                view.getRootView().dispatchTouchEvent(event);
                event.recycle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
