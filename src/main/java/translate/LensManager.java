/*
 * Process-wide singleton that decides whether Google Lens may be used and drives one Lens
 * translator for screenshots. Whether the Lens API is enabled is fixed when the instance is
 * created; whether Lens should load is set per source by checkWhetherShallLoadLens. The intended
 * order is checkWhetherShallLoadLens, then loadLens, which builds the translator only when both
 * conditions hold; after that checkReadyState and translate call into that translator. One shared
 * callback object receives load and translate outcomes, scheduling the screenshot dismiss when
 * Lens finishes and showing a prompt when it fails.
 */
package translate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import app.feature.SystemFeatureLoader;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.translate.ImageTranslator;

import com.coloros.screenshot.screenshot.core.MessageSender;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.lanmenix.talnoren.R;

import translate2.TranslatorManager;

/**
 * Function to monitor Google Lens loading and invoke.
 * <p>
 */
public class LensManager {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("GoogleLensFunction");

    /**
     * Sources for which Lens is loaded; this list is wider than the one source accepted as a
     * full-screen translate.
     */
    static final String[] SUPPORTED_SOURCES = {
            "FullScreenTranslate",
            "ThreeFingersPress"
    };

    /**
     * Volatile so that the double-checked locking in getInstance never exposes a half-built
     * instance to another thread.
     */
    private volatile static LensManager instance;

    /**
     * Read only from the context given on the first getInstance call; contexts passed on later
     * calls are ignored.
     */
    private final boolean apiEnabled;
    private final LensCallbackImpl callback = new LensCallbackImpl();
    private ImageTranslator lensTranslator;
    /**
     * Starts false and changes only in checkWhetherShallLoadLens, so loadLens builds no translator
     * until a supported source has been seen.
     */
    private boolean shallLoadLens;

    private LensManager(Context context) {
        apiEnabled = checkLensApiSupport(context);
        shallLoadLens = false;
    }

    public static LensManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LensManager.class) {
                if (instance == null) {
                    instance = new LensManager(context);
                }
            }
        }
        return instance;
    }

    private void installTranslator(Context context) {
        AppLog.logVerbose(LogCategory.TRANSLATE, TAG, "installLensTranslator : "
                + "isLensApiEnabled=" + apiEnabled + ", shallLoadLens=" + shallLoadLens);
        // construct translator to support Lens when it shall install
        if (shallInstallTranslator()) {
            // A new translator is requested on every loadLens call when allowed, replacing any
            // earlier one.
            lensTranslator = TranslatorManager.getTranslator(context,
                    TranslatorManager.TranslatorType.GOOGLE_LENS);
        } else {
            // Clearing the translator here makes later translate and checkReadyState calls act as
            // if Lens were absent.
            lensTranslator = null;
        }
    }

    private static boolean checkLensApiSupport(Context context) {
        // A null context or the disabled loading flag makes the API permanently disabled for this
        // instance.
        return FeatureFlag.LOADING_LENS_SDK.isEnabled()
                && context != null && SystemFeatureLoader.SystemFeature.EXP_VERSION.isSupported(context);
    }

    public void checkReadyState(ImageTranslator.ReadyCallback callback) {
        if (lensTranslator != null) {
            AppLog.logVerbose(LogCategory.TRANSLATE, TAG, "checkLensReadyState");
            lensTranslator.checkReady(callback);
        } else {
            // The error is logged only when a translator was expected; either way the callback is
            // told not ready.
            if (shallInstallTranslator()) {
                AppLog.logDebug(LogCategory.TRANSLATE, TAG, "checkLensReadyState ERROR: "
                        + "no installed translator");
            }
            callback.onResult(false);
        }
    }

    public void checkWhetherShallLoadLens(String source) {
        // Reset before matching, so a null or unlisted source leaves Lens disabled; equals is
        // called on the list entry, so a null source causes no exception.
        shallLoadLens = false;
        for (String srcEntry : SUPPORTED_SOURCES
        ) {
            if (srcEntry.equals(source)) {
                shallLoadLens = true;
                break;
            }
        }
        AppLog.logVerbose(LogCategory.TRANSLATE, TAG, "checkWhetherShallLoadLens : "
                + "source=" + source + ", shallLoadLens=" + shallLoadLens);
    }

    public void loadLens(Context context) {
        installTranslator(context);
        if (lensTranslator != null) {
            AppLog.logVerbose(LogCategory.TRANSLATE, TAG, "Start loading lens.");
            // Loading reports through the shared callback, whose onLoaded and onError only log.
            lensTranslator.loadTranslator(callback);
        }
    }

    public void translate(Bitmap bitmap, Rect rect) {
        if (lensTranslator != null) {
            AppLog.logVerbose(LogCategory.TRANSLATE, TAG, "Invoke lens to translate, "
                    + "bitmap=" + bitmap + ", screenRect=" + rect);
            lensTranslator.launchTranslate(bitmap, rect, callback);
        } else if (shallInstallTranslator()) {
            AppLog.logDebug(LogCategory.TRANSLATE, TAG, "translate ERROR: "
                    + "no installed translator");
        }
    }

    public boolean isLensApiEnabled() {
        return apiEnabled;
    }

    boolean shallInstallTranslator() {
        // Both the fixed API check and the per-source decision must be true; either one false
        // blocks installation.
        return apiEnabled && shallLoadLens;
    }

    /**
     * Callback when Lens translate success or failure
     * <p>
     */
    private static class LensCallbackImpl implements
            ImageTranslator.TranslateCallback, ImageTranslator.LoadCallback {

        @Override
        public void onFinished() {
            AppLog.logVerbose(LogCategory.TRANSLATE, TAG, "onLaunchFinalEnd: close screenshot.");
            // The dismiss is delayed by the configured LENS_EXIT_DELAY rather than sent at once.
            MessageSender.sendMessageDelayed(
                    ScreenshotMessage.REPORT_TRANSLATE_DISMISS.getCode(),
                    LongShotConfig.TimingParams.LENS_EXIT_DELAY.getValue());
        }

        @Override
        public void onFailure() {
            AppLog.logVerbose(LogCategory.TRANSLATE, TAG, "Invoke lens fail.");
            // There may be no active screenshot session when Lens fails, so the prompt is shown
            // only if both the session and its context exist.
            ScreenshotContext screenshotContext = ScreenshotContext.peekInstance();
            if (screenshotContext != null) {
                Context appContext = screenshotContext.getContext();
                if (appContext != null) {
                    // to prompt lens is not available
                    screenshotContext.showPrompt(
                            appContext.getString(R.string.lens_api_unavailable), false);
                }
            }
        }

        @Override
        public void onSuccess() {
            AppLog.logVerbose(LogCategory.TRANSLATE, TAG, "Invoke lens success.");
        }

        @Override
        public void onLoaded() {
            AppLog.logVerbose(LogCategory.TRANSLATE, TAG, "Complete loading lens.");
        }

        @Override
        public void onError(String errorMessage) {
            AppLog.logDebug(LogCategory.TRANSLATE, TAG, "Invoke lens ERROR: " + errorMessage);
        }
    }
}
