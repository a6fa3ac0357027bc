/*
 * Declares the image translation contract of readiness check, load, launch on a bitmap and
 * release, with results reported through three nested callback interfaces.
 */
package app.translate;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface ImageTranslator {

    void checkReady(ReadyCallback callback);

    void launchTranslate(Bitmap bitmap, Rect targetArea, TranslateCallback callback);

    void loadTranslator(ImageTranslator.LoadCallback callback);

    void release();

    /**
     * A launch ends with onFinished, after onSuccess, onFailure or onError, or alone when the
     * translator was released.
     */
    interface TranslateCallback {
        void onSuccess();

        void onFailure();

        void onError(String message);

        void onFinished();
    }

    interface ReadyCallback {

        void onResult(boolean ready);
    }

    interface LoadCallback {
        void onLoaded();
    }
}
