/*
 * Hands out image translators, with one instance per enum type stored in the enum constant itself.
 * Repeated getTranslator calls return that same instance until releaseAll frees every type. Each
 * released type creates a new translator on its next request.
 */
package translate2;

import android.content.Context;

import app.log.AppLog;

import app.translate.ImageTranslator;
import app.translate.ImageTranslatorFactory;

public class TranslatorManager {
    private static final String tag = "[TalnoRen]" + AppLog.padTag("TranslatorManager");

    public static ImageTranslator getTranslator(Context context, TranslatorType translatorType) {
        AppLog.logVerbose(AppLog.LogCategory.TRANSLATE, tag, "getTranslator : " + translatorType);
        return translatorType.createTranslator(context);
    }

    public static void releaseAll() {
        AppLog.logVerbose(AppLog.LogCategory.TRANSLATE, tag, "release all translators");
        // Visits every type, but only types whose translator exists actually log and release.
        for (TranslatorType value : TranslatorType.values()) {
            value.release();
        }
    }

    public enum TranslatorType {
        GOOGLE_LENS(ImageTranslatorFactory.TranslatorType.GOOGLE_LENS);

        private final ImageTranslatorFactory.TranslatorType libraryType;

        /**
         * Mutable state on an enum constant, so it is shared by every caller in the process.
         */
        private ImageTranslator translator;

        TranslatorType(ImageTranslatorFactory.TranslatorType libraryType) {
            this.libraryType = libraryType;
            this.translator = null;
        }

        ImageTranslator createTranslator(Context context) {
            if (translator == null) {
                // Created on the first request with that caller's context; later contexts are
                // ignored until release clears it.
                translator = ImageTranslatorFactory.createTranslator(context, libraryType);
            }
            return translator;
        }

        void release() {
            if (translator != null) {
                AppLog.logVerbose(AppLog.LogCategory.TRANSLATE, tag, "release " + this);
                translator.release();
                // Cleared so the next getTranslator builds a fresh instance instead of returning
                // the released one.
                translator = null;
            }
        }
    }
}
