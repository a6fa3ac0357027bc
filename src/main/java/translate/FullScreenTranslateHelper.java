/*
 * Process-wide singleton that decides whether the current screenshot session is a full-screen
 * translate and, if so, hands the cached screenshot bitmap to Google Lens through LensManager.
 * Callers record the launch intent with applyStartExtras and give it the session with
 * setScreenshotContext; startTranslate then checks isTranslating, launches Lens, and either logs
 * an analytics event or sends a dismiss message. The translating flag, supplier, start source and
 * context are shared mutable state that persists until reset restores the defaults, so a stale
 * value from one session carries into the next unless reset is called.
 */
package translate;

import android.content.Context;
import android.os.Bundle;

import app.cache.ScreenshotCache;
import app.feature.FeatureFlag;
import app.log.AppLog;
import app.log.AppLog.LogCategory;

import com.coloros.screenshot.screenshot.core.MessageSender;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;

import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;

/**
 * Full screen translate helper
 * <p>
 */
public class FullScreenTranslateHelper {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("FullScreenTranslateHelper");

    // Note: only support FULL_SCREEN_TRANSLATE.
    private static final String[] TRANSLATE_SOURCES = {
            "FullScreenTranslate"
    };

    private ScreenshotContext screenshotContext;
    /**
     * Defaults used when start extras don't supply a supplier or start source; reset restores the
     * same values.
     */
    private String translateSupplier = "GoogleLens";
    private String translateStartSource = "EdgePanel";
    private boolean translating = false;

    /**
     * To check whether full screen translate is refused: the source is a full screen translate
     * source while the Lens API is not enabled
     */
    public static boolean canNotStartFullScreenTranslate(Context context, String source) {
        // A null context leaves both values false, so the method reports that translate may start
        // even for a full-screen source.
        boolean result = false;
        boolean lensEnabled = false;
        if (context != null) {
            lensEnabled = LensManager.getInstance(context).isLensApiEnabled();
            result = isFullScreenSource(source) && !lensEnabled;
        }

        AppLog.logVerbose(LogCategory.TRANSLATE, TAG, "canNotStartFullScreenTranslate : "
                + "result=" + result + ", source=" + source + ", lensEnabled=" + lensEnabled);
        return result;
    }

    public static boolean isFullScreenSource(String source) {
        // With the feature flag off no source counts as full screen, so both the start check and
        // isTranslating treat every session as a normal screenshot.
        if (FeatureFlag.FULL_SCREEN_TRANSLATE.isEnabled()) {
            for (String transSource : TRANSLATE_SOURCES
            ) {
                if (transSource.equals(source)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void applyStartExtras(String source, Bundle extras) {
        // check whether started as FullScreenTranslate
        boolean isFullScreenTranslation = isFullScreenSource(source);
        if (isFullScreenTranslation) {
            AppLog.logVerbose(LogCategory.TRANSLATE, TAG, "start as full screen translate");
            // The flag is set even when extras is null, in which case the previous supplier and
            // start source are kept.
            translating = true;
            if (extras != null) {
                // Missing keys fall back to the defaults, so an empty Bundle gives supplier
                // "GoogleLens" and start source "EdgePanel".
                translateSupplier = extras.getString("translate_supplier",
                        "GoogleLens");
                translateStartSource = extras.getString("translate_start_source",
                        "EdgePanel");
            }
            AppLog.logVerbose(LogCategory.TRANSLATE, TAG, "checkTranslatingExtras: "
                    + "TranslateStartSource=" + translateStartSource
                    + ", TranslateSupplier=" + translateSupplier);
        } else {
            AppLog.logVerbose(LogCategory.TRANSLATE, TAG, "not start as full screen translate");
        }
    }

    private FullScreenTranslateHelper() {
    }

    private static class InstanceHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance call, and JVM class
         * initialization makes that creation run once across threads.
         */
        private static FullScreenTranslateHelper instance = new FullScreenTranslateHelper();
    }

    /**
     * Get FullScreenTranslateHelper instance
     *
     * @return FullScreenTranslateHelper instance
     */
    public static FullScreenTranslateHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Set ScreenshotContext
     *
     * @param context ScreenshotContext
     */
    public void setScreenshotContext(ScreenshotContext context) {
        this.screenshotContext = context;
    }

    public boolean isTranslating() {
        // True if applyStartExtras saw a full-screen source, or otherwise if the attached context
        // reports one, so a session can qualify through either path.
        boolean result = translating;
        if (!translating && screenshotContext != null) {
            String screenshotSource = screenshotContext.getScreenshotSource();
            result = isFullScreenSource(screenshotSource);
        }

        return result;
    }

    public void reset() {
        screenshotContext = null;
        translateSupplier = "GoogleLens";
        translateStartSource = "EdgePanel";
        translating = false;
    }

    /**
     * Start translate
     */
    public void startTranslate() {
        // Without a context nothing happens, not even the dismiss message sent on failure below.
        if (screenshotContext == null) {
            return;
        }

        boolean success = false;
        if (isTranslating()) {
            AppLog.logVerbose(LogCategory.TRANSLATE, TAG, "startTranslate: "
                    + "TranslateStartSource=" + translateStartSource
                    + ", TranslateSupplier=" + translateSupplier);
            Context appContext = screenshotContext.getContext();
            // Only the "GoogleLens" supplier is handled; any other supplier, or a null app
            // context, leaves success false and leads to the dismiss message.
            if (appContext != null && "GoogleLens".equals(translateSupplier)) {
                AppLog.logVerbose(LogCategory.TRANSLATE, TAG, "start Google Lens to translate screen");
                LensManager.getInstance(appContext).translate(
                        ScreenshotCache.getInstance().getScreenshotBitmap(), null);
                // Set as soon as the call returns, since LensManager.translate returns nothing; a
                // Lens failure is reported later through LensManager's callback.
                success = true;
            }
            if (success) {
                AppLog.logVerbose(LogCategory.TRANSLATE, TAG, "startTranslate: success");
                // The event records both the entry point and the supplier; it is skipped when the
                // session has no event recorder.
                EventRecorder eventRecorder = screenshotContext.getEventSession();
                if (eventRecorder != null) {
                    EventParams eventParams = new EventParams();
                    eventParams.put("StartEntry", translateStartSource);
                    eventParams.put("TranslateSupplier", translateSupplier);
                    eventRecorder.addEvent(EventType.FULL_SCREEN_TRANSLATE, eventParams);
                }
            } else {
                AppLog.logVerbose(LogCategory.TRANSLATE, TAG, "startTranslate ERROR : "
                        + "fail to start translate, stop screenshot service.");
                MessageSender.sendMessage(ScreenshotMessage.REPORT_TRANSLATE_DISMISS.getCode());
            }

        } else {
            AppLog.logVerbose(LogCategory.TRANSLATE, TAG, "startTranslate ERROR : "
                    + "incorrect screenshot source: " + screenshotContext.getScreenshotSource());
        }
    }
}
