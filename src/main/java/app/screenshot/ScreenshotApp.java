/*
 * A process-wide screenshot component, created lazily by a double-checked getInstance.
 * Construction sets up statistics, registers every ModuleCategory, starts every AppThreads thread
 * and routes callbacks from the MAIN thread to an AppController. onCreate stores the status and
 * navigation bar heights, the default display and a cutout flag in SharedData, and hooks a
 * ToastCallback into the quick toast. The callback moves show and hide requests onto the TOAST
 * thread and holds a reference on the component while a toast is visible. onDestroy clears the
 * singleton so that a later getInstance builds a new one.
 */
package app.screenshot;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowManager;

import app.feature.SystemFeatureLoader.SystemFeature;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.ResultCallback;
import app.log.ShotUtils;
import category.ModuleCategory;
import statistics.StatisticsReporter;
import statistics.StatisticsSetup;
import thread.AppThreads;

import com.coloros.screenshot.app.core.AppController;
import com.coloros.screenshot.common.core.ScreenshotComponent;
import com.coloros.screenshot.common.core.ScreenshotUiEvent;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.common.ui.MyWinManager;
import com.coloros.screenshot.ui.toast.QuickToast;
import com.lanmenix.talnoren.R;

import java.util.List;

/**
 * 运行环境
 * <p>
 * 模块：ScreenshotApp
 */
public final class ScreenshotApp extends ScreenshotComponent {

    /**
     * volatile so that double-checked locking publishes a fully constructed instance to other
     * threads; onDestroy sets it back to null.
     */
    private static volatile ScreenshotApp instance;

    /**
     * controller
     */
    private final AppController appController;

    /**
     * Toast
     */
    private final ToastCallback toastCallback = new ToastCallback();

    /**
     * 构造方法
     * @param app 上下文
     */
    private ScreenshotApp(Context app) {
        // The app holds a reference on the shared context: the display, bar sizes and toast that
        // onCreate sets up there exist only once, and every screenshot session reads them.
        super(app, true);
        StatisticsSetup.setup(app, true);
        StatisticsReporter.initialize(app, true);
        StatisticsReporter.reportError(app);
        StatisticsReporter.reportDebug(app);

        appController = new AppController(this);

        // Every module category is registered against this component before any of the threads is
        // started.
        for (ModuleCategory category : ModuleCategory.values()) {
            category.register(this);
        }

        for (AppThreads m : AppThreads.values()) {
            m.start();
        }

        AppThreads.MAIN.registerCallback(appController); // 主线程回到Controller
    }

    /**
     * Only the call that creates the instance uses its context; later calls ignore the argument
     * and return the existing component until onDestroy resets it.
     */
    public static ScreenshotApp getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenshotApp.class) {
                if (instance == null) {
                    instance = new ScreenshotApp(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(Context application) {
        super.onCreate(application);

        AppLog.logInfo(LogCategory.CONTEXT, TAG, "onCreate : " + this);

        Resources resources = getResources();
        // Without resources nothing else is initialised: the toast, bar heights, display and
        // cutout flag are all skipped.
        if (resources == null) {
            return;
        }

        MyWinManager.getInstance().init(application);

        // 短显示（短提示）窗口
        QuickToast toast = getQuickToast();
        if (toast != null) {
            toast.setCallback(toastCallback); // Callback 回调
            // The offset comes from the app's quick_toast_offset_y dimen and sets the toast's
            // vertical position.
            int offset = resources.getDimensionPixelSize(R.dimen.quick_toast_offset_y);
            toast.initY(offset);
        }

        SharedData sharedData = getSharedData();
        if (sharedData != null) {
            // The bar heights are looked up by name among the framework's own "android" dimens,
            // since they are not part of this app's R.
            int statusbarHeight = resources.getIdentifier("status_bar_height", "dimen", "android");
            int navigationHeight = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            sharedData.setStatusbarHeight(resources.getDimensionPixelSize(statusbarHeight));
            sharedData.setNavigationbarHeight(resources.getDimensionPixelSize(navigationHeight));

            WindowManager windowManager = getWindowManager();
            // Stopping here leaves the bar heights stored but the display and the cutout flag
            // unset.
            if (windowManager == null) {
                return;
            }

            Display display = windowManager.getDefaultDisplay();
            sharedData.setDisplay(display);

            // When the system feature already reports a shaped screen, the display cutout is not
            // inspected at all.
            boolean isHeteromorphism = SystemFeature.SCREEN_HETEROMORPHISM.isSupported(application);
            if (!isHeteromorphism) {
                DisplayCutout cutout = display.getCutout();
                Rect rect = new Rect();
                if (cutout != null) {
                    List<Rect> rects = cutout.getBoundingRects();
                    AppLog.logVerbose(LogCategory.CONTEXT, TAG, "onCreate : getBoundingRects" + rects);
                    if (rects != null) {
                        // 任一非空的区域即视为异形屏
                        for (Rect r : rects) {
                            // rect stays empty (0,0,0,0), so any bounding rect that differs from
                            // it marks the screen as shaped. For example, a notch at
                            // (500,0,580,80) sets the flag to true and ends the loop.
                            if (!rect.equals(r)) {
                                isHeteromorphism = true;
                                break;
                            }
                        }
                    }
                } else {
                    AppLog.logVerbose(LogCategory.CONTEXT, TAG, "onCreate : DisplayCutout is null");
                }
            }

            AppLog.logVerbose(LogCategory.CONTEXT, TAG, "onCreate : isHeteromorphism=" + isHeteromorphism);
            sharedData.setHeteromorphism(isHeteromorphism);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.logInfo(LogCategory.CONTEXT, TAG, "onDestroy : " + this);
        // From here on getCurrentInstance returns null, and the next getInstance builds a fresh
        // component.
        instance = null;
    }

    /**
     * Unlike getInstance this never creates anything; it returns null before the first getInstance
     * or after onDestroy.
     */
    public static ScreenshotApp getCurrentInstance() {
        return instance;
    }

    @Override
    public String getClassName() {
        return "AppContext";
    }

    @Override
    public boolean isQuiting() {
        return false;
    }

    public void onContextReady(Context context) {

    }

    /**
     * Toast's callback
     */
    private static class ToastCallback implements QuickToast.ToastCallback {

        /**
         * Reads ToastLength from the bundle with ShotUtils.asInt, falling back to 2000 when the
         * bundle is null or the value cannot be read; the result is used as the hide delay.
         */
        private int getToastLength(ConcurrentBundle bundle) {
            int tl = 2000;
            if (bundle != null) {
                tl = ShotUtils.asInt(bundle.get("ToastLength"), tl);
            }
            return tl;
        }

        @Override
        public void postShow(ResultCallback callback, ConcurrentBundle concurrentBundle) {
            AppLog.logInfo(LogCategory.TOAST, "ToastCallback", "show");
            AppThreads.TOAST.sendMessage(callback, ScreenshotUiEvent.TOAST_SHOW.ordinal(), concurrentBundle);
        }

        @Override
        public void postHide(ResultCallback callback, ConcurrentBundle concurrentBundle) {
            AppLog.logInfo(LogCategory.TOAST, "ToastCallback", "timeout");
            int toastLength = getToastLength(concurrentBundle);
            // The hide is scheduled with the toast length as its delay and carries no bundle. For
            // example, a ToastLength of 3500 posts TOAST_HIDE 3500 later.
            AppThreads.TOAST.sendMessageDelayed(callback, ScreenshotUiEvent.TOAST_HIDE.ordinal(), null, toastLength);
        }

        @Override
        public void postDismiss(ResultCallback callback, ConcurrentBundle concurrentBundle) {
            AppLog.logInfo(LogCategory.TOAST, "ToastCallback", "hide");
            // Sends the same TOAST_HIDE event as postHide, but at once and with the bundle passed
            // on.
            AppThreads.TOAST.sendMessage(callback, ScreenshotUiEvent.TOAST_HIDE.ordinal(), concurrentBundle);
        }

        @Override
        public void onShown() {
            AppLog.logInfo(LogCategory.TOAST, "ToastCallback", "onShow");
            // Each shown toast takes one reference on the current component, and onHidden releases
            // it. If no instance exists, nothing is counted.
            com.coloros.screenshot.common.core.ScreenshotComponent component = ScreenshotApp.getCurrentInstance();
            if (component != null) {
                component.increaseRef();
            }
        }

        @Override
        public void onHidden() {
            AppLog.logInfo(LogCategory.TOAST, "ToastCallback", "onHide");
            com.coloros.screenshot.common.core.ScreenshotComponent component = ScreenshotApp.getCurrentInstance();
            if (component != null) {
                component.release();
            }
        }
    };
}
