/*
 * Builds an ImageTranslator for a requested TranslatorType and logs the request; GOOGLE_LENS is
 * the only type, and each call yields a new GoogleLensTranslator.
 */
package app.translate;

import android.content.Context;

import app.log.AppLog;

public final class ImageTranslatorFactory {

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ImageTranslatorFactory");

    public enum TranslatorType {
        /**
         * Google Lens 翻译器
         */
        GOOGLE_LENS
    }

    public static final ImageTranslator createTranslator(Context context, TranslatorType type) {
        AppLog.logVerbose(AppLog.LogCategory.TRANSLATE, TAG, "getTranslator : " + type);
        switch (type) {
            case GOOGLE_LENS: {
                return new GoogleLensTranslator(context);
            }
        }
        // Reached only if a type has no case; a null type instead throws NullPointerException at
        // the switch.
        return null;
    }
}
