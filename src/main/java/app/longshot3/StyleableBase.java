/*
 * Base for objects configured from XML attributes. A subclass supplies its styleable array and a
 * reader. After setting its own defaults, the subclass calls initAttrs, which obtains a TypedArray
 * for the attributes and passes it to onReadAttrs. Null attributes or a null styleable skip the
 * read.
 */
package app.longshot3;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.log.AppLog;
import app.log.NameProvider;

abstract  class StyleableBase implements NameProvider {
    
    // Subclasses read their attributes themselves through initAttrs.
    StyleableBase(Context context, AttributeSet attrs) {
    }

    StyleableBase(Context context) {
        this(context, null);
    }

    /**
     * The TypedArray is recycled in finally, so it is released even when onReadAttrs throws.
     */
    private void readStyleable(Context context, AttributeSet attrs) {
        if (getStyleable() != null) {
            AppLog.logVerbose(AppLog.LogCategory.CONFIG_VERBOSE, logTag, "onHandleAttrs : has styleable config");
            TypedArray a = null;
            try {
                a = context.obtainStyledAttributes(attrs, getStyleable());
                if (a != null) {
                    onReadAttrs(context, a);
                }
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }
    }

    protected final void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            AppLog.logVerbose(AppLog.LogCategory.CONFIG_VERBOSE, logTag, "constructor : onHandleAttrs");
            readStyleable(context, attrs);
        }
    }

    protected abstract int[] getStyleable();

    protected abstract void onReadAttrs(Context context, TypedArray typedArray);

    /**
     * This initializer runs while the base constructor executes, before any subclass fields are
     * set, so getClassName must not depend on subclass state; the subclasses shown return
     * constants.
     */
    protected final String logTag = "[TalnoRen]" + AppLog.padTag(getClassName());

}
