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
import android.provider.MediaStore;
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
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.MotionEvent;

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
 * <li>share, delete: the screenshot keys, then a tap on the preview's share icon; for delete a tap on the preview,
 * the editor's Delete item and the dialog's button (-Ddelete.button, Delete). -Dgallery=true installs the gallery.</li>
 * <li>settings: opens the settings screen as ActionSettings does, taps the switch whose key -Dsettings.toggle
 * names, leaves the screen, then the screenshot keys.</li>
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
            case "share":
            case "delete":
                if (Boolean.getBoolean("gallery")) {
                    host.installGallery();
                }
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
            startDevice();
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
            endActivities();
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

        // Activities, taps and the settings store (issue 13).
        private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
        private final List<Intent> startedActivities = new ArrayList<>();

        /** The activities the app started, in order. */
        public List<Intent> getStartedActivities() {
            return startedActivities;
        }

        /**
         * The device: an activity that nothing resolves fails to start (Robolectric's activity check); a share
         * target takes ACTION_SEND of images; the gallery is not installed. With -Dhost.settings=FILE the system
         * settings are kept in FILE across starts, as the device's settings storage keeps them.
         */
        private void startDevice() {
            shadowOf(app).checkActivities(true);
            installActivity(new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity"),
                    Intent.ACTION_SEND);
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
                println("[launcher] activity started: action=" + intent.getAction() + " type=" + intent.getType()
                        + " data=" + intent.getData() + " stream=" + intent.getParcelableExtra(Intent.EXTRA_STREAM)
                        + " to=" + (intent.getComponent() != null ? intent.getComponent().flattenToShortString()
                        : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name) + " extras=" + intent.getExtras());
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

        /** The view with this id in the windows shown now (the last one added first). */
        public View findView(int id) {
            String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
            for (int i = names.length - 1; i >= 0; i--) {
                View root = WindowManagerGlobal.getInstance().getRootView(names[i]);
                View view = root == null ? null : root.findViewById(id);
                if (view != null) {
                    return view;
                }
            }
            throw new IllegalStateException("no view " + app.getResources().getResourceEntryName(id) + " shown");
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
