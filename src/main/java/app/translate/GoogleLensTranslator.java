/*
 * Adapts the Google Lens SDK's LensApi to ImageTranslator. Each public method hands its work to
 * MainThreads.runOnMainThread, and the private method that runs first checks whether the LensApi
 * has been released. Readiness, loading and launching ask checkPostCaptureAvailability and treat
 * status 0 as available. Release pauses the LensApi and drops it, after which each operation logs
 * and returns early, so an instance cannot be reused.
 */
package app.translate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.lens.sdk.LensApi;

import app.thread.MainThreads;

import app.log.AppLog;

import app.talnoren.BitmapUtils2;

class GoogleLensTranslator implements ImageTranslator {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("GoogleLensImageTranslator");
    /**
     * Created in the constructor and set to null only by releaseLensApi; null is the released
     * state that isLensReleased tests.
     */
    private LensApi lensApi;

    GoogleLensTranslator(Context context) {
        lensApi = new LensApi(context);
    }

    @Override
    public void checkReady(ReadyCallback callback) {
        MainThreads.runOnMainThread(() -> checkReadyOnWorker(callback));
    }

    @Override
    public void launchTranslate(Bitmap bitmap, Rect targetArea, TranslateCallback callback) {
        MainThreads.runOnMainThread(() -> launchTranslatePage(bitmap, callback));
    }

    @Override
    public void loadTranslator(LoadCallback callback) {
        MainThreads.runOnMainThread(() -> loadLensApi(callback));
    }

    @Override
    public void release() {
        MainThreads.runOnMainThread(this::releaseLensApi);
    }

    private void checkReadyOnWorker(ReadyCallback callback) {
        // A released translator still answers, with false, instead of skipping the callback.
        if (isLensReleased("release")) {
            AppLog.logVerbose(AppLog.LogCategory.TRANSLATE, TAG, "checkReadyState : released, return false");
            callback.onResult(false);
            return;
        }
        lensApi.checkPostCaptureAvailability((status) -> {
            onReadyStateChecked(callback, status);
        });
    }

    private void launchTranslatePage(Bitmap bitmap, TranslateCallback callback) {
        // Starts true so the finally block reports onFinished on the released and unusable-bitmap
        // exits; it is cleared only when the availability callback takes over that report.
        boolean shouldNotifyEnd = true;
        try {
            if (isLensReleased("launchTranslatePage")) {
                return;
            }
            // Captures the instance so the asynchronous callback uses it even if release later
            // nulls the field.
            LensApi api = lensApi;
            if (BitmapUtils2.isUsable(bitmap)) {
                // The availability callback reports the end itself
                shouldNotifyEnd = false;
                AppLog.logVerbose(AppLog.LogCategory.TRANSLATE, TAG, "check launch lens");
                api.checkPostCaptureAvailability((status) -> {
                    onLaunchLensResult(api, bitmap, callback, status);
                });
            } else {
                AppLog.logDebug(AppLog.LogCategory.TRANSLATE, TAG, "bitmap is null");
                if (callback != null) {
                    callback.onError("bitmap is null");
                }
            }
        } finally {
            if (shouldNotifyEnd) {
                AppLog.logVerbose(AppLog.LogCategory.TRANSLATE, TAG, "launch lens end");
                if (callback != null) {
                    callback.onFinished();
                }
            }
        }
    }

    private void loadLensApi(LoadCallback callback) {
        if (isLensReleased("load")) {
            return;
        }
        AppLog.logVerbose(AppLog.LogCategory.TRANSLATE, TAG, "load lens api");
        lensApi.onResume();
        // Without a callback the API is still resumed, but no availability check is made.
        if (callback != null) {
            lensApi.checkPostCaptureAvailability((status) -> {
                notifyLoaded(callback, status);
            });
        }
    }

    private void releaseLensApi() {
        if (isLensReleased("release")) {
            return;
        }
        AppLog.logVerbose(AppLog.LogCategory.TRANSLATE, TAG, "release lens api");
        // Nulling the field after pausing makes each later call, a second release included, return
        // early.
        lensApi.onPause();
        lensApi = null;
    }

    private boolean isLensReleased(String action) {
        if (lensApi == null) {
            AppLog.logVerbose(AppLog.LogCategory.TRANSLATE, TAG, action + " : LensApi is released");
            return true;
        }
        return false;
    }

    private static void notifyLoaded(LoadCallback callback, int status) {
        // A nonzero status calls nothing on the callback.
        if (status == 0) {
            callback.onLoaded();
        }
    }

    private static void onReadyStateChecked(ReadyCallback callback, int status) {
        AppLog.logVerbose(AppLog.LogCategory.TRANSLATE, TAG, "checkReadyState : status=" + status);
        if (status == 0) {
            AppLog.logVerbose(AppLog.LogCategory.TRANSLATE, TAG, "checkReadyState : ready, return true");
            callback.onResult(true);
        } else {
            AppLog.logVerbose(AppLog.LogCategory.TRANSLATE, TAG, "checkReadyState : not ready, return false");
            callback.onResult(false);
        }
    }

    /**
     * Runs inside the availability callback; the finally block reports onFinished after success,
     * failure or an exception from the launch, standing in for the report that launchTranslatePage
     * skipped.
     */
    private static void onLaunchLensResult(LensApi api, Bitmap bitmap, TranslateCallback callback, int status) {
        try {
            if (status == 0) {
                api.launchLensActivityWithBitmapForTranslate(bitmap);
                AppLog.logVerbose(AppLog.LogCategory.TRANSLATE, TAG, "launch lens success");
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                AppLog.logDebug(AppLog.LogCategory.TRANSLATE, TAG, "launch lens fail, status=: " + status);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        } finally {
            AppLog.logVerbose(AppLog.LogCategory.TRANSLATE, TAG, "launch lens end");
            if (callback != null) {
                callback.onFinished();
            }
        }
    }
}
