/*
 * Reads a textAppearance style into final fields and applies them to a TextPaint, working out the
 * typeface in stages. getFont builds a system typeface from the family name or the typeface index.
 * loadFont loads a font resource on the calling thread, while fetchFont and applyFontAsync request
 * it asynchronously and report through a FontRequestCallback. These paths share the typeface and
 * fontLoaded fields, so once any load attempt finishes, later calls reuse the stored typeface.
 */
package app.textappearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import app.resources.dimens.Styleable;
import font.xml.FontLoader;

/**
 * Class representing the value of a {@link android.R.attr#textAppearance} attribute.
 *
 * <p>This class parses the attributes of the {@code textAppearance} attribute into value that can
 * be applied to a {@link android.text.TextPaint}.
 *
 * <p>Note: When parsing the attribute with {@link #TextAppearance(Context, int)}, all the
 * attributes will be parsed, even if you might not need all of them for your particular use case.
 * Consider that when choosing which constructor to use.
 */
public class TextAppearance {
    private static final String TAG = "TextAppearance";
    private Typeface typeface;
    /**
     * Set once a resource font load has finished, whether it worked or not. It is never reset, so
     * a failed load is not retried.
     */
    private boolean fontLoaded = false;

    public final float textSize;
    public final ColorStateList textColor;
    public final ColorStateList textColorHint;
    public final ColorStateList textColorLink;
    public final int textStyle;
    public final int typefaceIndex;
    public final String fontFamily;
    private final int fontFamilyResId;
    public final boolean textAllCaps;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;

    public TextAppearance(
            Context context, int id) {
        TypedArray appearance =
                context.obtainStyledAttributes(id, Styleable.TextAppearance);
        textSize =
                appearance.getDimension(Styleable.TextAppearance_android_textSize, 0);
        textColor =
                ThemeAttributes.getColorStateList(
                        context, appearance, Styleable.TextAppearance_android_textColor);
        textColorHint =
                ThemeAttributes.getColorStateList(
                        context, appearance, Styleable.TextAppearance_android_textColorHint);
        textColorLink =
                ThemeAttributes.getColorStateList(
                        context, appearance, Styleable.TextAppearance_android_textColorLink);
        textStyle = appearance.getInt(Styleable.TextAppearance_android_textStyle, Typeface.NORMAL);
        typefaceIndex = appearance.getInt(Styleable.TextAppearance_android_typeface, 1);
        // Uses the app fontFamily attribute if it is present, and android:fontFamily otherwise.
        int fontFamilyResourceId = ThemeAttributes.resolveAttrIndex(appearance, Styleable.TextAppearance_fontFamily,
                Styleable.TextAppearance_android_fontFamily);
        // Zero when the family is given as a plain name rather than a font resource; fetchFont
        // then skips the asynchronous request.
        fontFamilyResId = appearance.getResourceId(fontFamilyResourceId, 0);
        fontFamily = appearance.getString(fontFamilyResourceId);

        textAllCaps =
                appearance.getBoolean(
                        Styleable.TextAppearance_textAllCaps, false);
        shadowColor =
                ThemeAttributes.getColorStateList(
                        context, appearance, Styleable.TextAppearance_android_shadowColor);
        shadowDx =
                appearance.getFloat(Styleable.TextAppearance_android_shadowDx, 0);
        shadowDy =
                appearance.getFloat(Styleable.TextAppearance_android_shadowDy, 0);
        shadowRadius =
                appearance.getFloat(Styleable.TextAppearance_android_shadowRadius, 0);
        // All reads must come before recycle, because a recycled TypedArray may be reused and must
        // not be touched again.
        appearance.recycle();
    }

    private void ensureTypeface() {
        // A named family is tried first, with the requested style. Only if that gives nothing does
        // the typeface index choose a generic family: the default index 1 gives sans serif, 3
        // gives monospace, and any value outside 1 to 3 gives the default typeface. textStyle is
        // then applied to it.
        if (typeface == null && fontFamily != null) {
            typeface = Typeface.create(fontFamily, textStyle);
        }
        if (typeface == null) {
            switch (typefaceIndex) {
                case 1:
                    typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    typeface = Typeface.SERIF;
                    break;
                case 3:
                    typeface = Typeface.MONOSPACE;
                    break;
                default:
                    typeface = Typeface.DEFAULT;
                    break;
            }
            typeface = Typeface.create(typeface, textStyle);
        }
    }

    /** 返回字体的简单方法，不处理异常 */
    public Typeface getFont() {
        ensureTypeface();
        return typeface;
    }

    /** 加载字体的同步方法 */
    public Typeface loadFont(Context context) {
        // Returns the stored result of an earlier attempt, which is the fallback typeface if that
        // attempt failed.
        if (fontLoaded) {
            return typeface;
        }
        // For a restricted context the resource load is skipped and only the fallback below is
        // used.
        if (!context.isRestricted()) {
            try {
                typeface = FontLoader.getFont(context, fontFamilyResId);
                if (typeface != null) {
                    typeface = Typeface.create(typeface, textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException e) {
                // Ignored; the fallback typeface is used below.
            } catch (Exception e) {
                Log.d(TAG, "Error loading font " + fontFamily, e);
            }
        }
        // Fills typeface from the name or index when the load failed, threw, or returned null.
        ensureTypeface();
        fontLoaded = true;
        return typeface;
    }

    public void fetchFont(Context context, final FontRequestCallback callback) {
        // In synchronous mode loadFont sets fontLoaded, so the callback below fires at once.
        // Otherwise a fallback typeface is prepared before the request starts.
        if (FontLoadConfig.shouldLoadSynchronously()) {
            loadFont(context);
        } else {
            ensureTypeface();
        }
        if (fontFamilyResId == 0) {
            // If it's not a font family; return early.
            fontLoaded = true;
        }
        // Already resolved, so the callback runs on the calling thread with fromMemoryCache set to
        // true.
        if (fontLoaded) {
            callback.onFontRetrieved(typeface, true);
            return;
        }
        try {
            // Both outcomes set fontLoaded, so any later call returns at once. On success,
            // textStyle is applied to the loaded typeface before it is stored and reported.
            FontLoader.requestFont(context, fontFamilyResId, new FontLoader.FontCallback() {
                @Override
                public void onFontRetrievalFailed(int reason) {
                    fontLoaded = true;
                    callback.onFontRetrievalFailed(reason);
                }
                @Override
                public void onFontRetrieved(Typeface typeface) {
                    TextAppearance.this.typeface = Typeface.create(typeface, textStyle);
                    fontLoaded = true;
                    callback.onFontRetrieved(TextAppearance.this.typeface, false /* fromMemoryCache */);
                }
            }, /* handler= */ null);
        } catch (Resources.NotFoundException e) {
            // Tried to load a font ID that was invalid.
            fontLoaded = true;
            // Reports 1 when the font resource is missing and -3 for any other exception.
            callback.onFontRetrievalFailed(1);
        } catch (Exception e) {
            Log.d(TAG, "Error loading font " + fontFamily, e);
            fontLoaded = true;
            callback.onFontRetrievalFailed(-3);
        }
    }

    /**
     * 异步加载字体和字体特征。
     * 该方法不会阻塞调用线程，因此它适用于绘制操作或有严格主线程例程的其他环境。
     */
    public void applyFontAsync(Context context, final TextPaint paint, final FontRequestCallback callback) {
        // The paint gets the fallback typeface right away so it can draw before the font arrives.
        // If the request fails, the paint keeps that fallback.
        applyTypefaceToPaint(paint, getFont());
        fetchFont(context, new FontRequestCallback() {
            @Override
            public void onFontRetrieved(Typeface typeface, boolean fromMemoryCache) {
                applyTypefaceToPaint(paint, typeface);
                callback.onFontRetrieved(typeface, fromMemoryCache);
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
                callback.onFontRetrievalFailed(reason);
            }
        });
    }


    /**
     * 将所有文本外观属性应用于 textPaint。
     */
    public void applyToPaint(Context context, TextPaint paint, FontRequestCallback callback) {
        // Colour and shadow are set right away, even while the font is still loading
        // asynchronously.
        applyFont(context, paint, callback);
        ColorStateList textColor = this.textColor;
        // The colour is looked up for the paint's drawableState, falling back to the list's
        // default colour, or to black when no text colour was given. A missing shadow colour
        // becomes 0.
        paint.setColor(
                textColor != null
                        ? textColor.getColorForState(paint.drawableState, textColor.getDefaultColor())
                        : Color.BLACK);
        float shadowRadius = this.shadowRadius;
        float shadowDx = this.shadowDx;
        float shadowDy = this.shadowDy;
        ColorStateList shadowColor = this.shadowColor;
        paint.setShadowLayer(
                shadowRadius,
                shadowDx,
                shadowDy,
                shadowColor != null
                        ? shadowColor.getColorForState(paint.drawableState, shadowColor.getDefaultColor())
                        : 0);
    }


    /**
     * 将字体应用于 textPaint；需要同步加载时直接加载，否则异步获取。
     */
    public void applyFont(Context context, final TextPaint paint, final FontRequestCallback callback) {
        // Only the asynchronous branch reports to callback; the synchronous branch applies the
        // loaded typeface directly and never calls it.
        if (FontLoadConfig.shouldLoadSynchronously()) {
            applyTypefaceToPaint(paint, loadFont(context));
        } else {
            applyFontAsync(context, paint, callback);
        }
    }

    /** 应用 typeface，用于加载时 loadFont */
    public void applyTypefaceToPaint(TextPaint paint, Typeface typeface) {
        paint.setTypeface(typeface);
        // fake holds the style bits that were requested but are missing from the typeface, and the
        // paint simulates them. For example, textStyle BOLD_ITALIC (3) with a bold typeface (1)
        // gives 3 & ~1 = 2, so there is no fake bold and the paint skews by -0.25 for italic.
        // typeface must be non-null.
        int fake = textStyle & ~typeface.getStyle();
        paint.setFakeBoldText((fake & Typeface.BOLD) != 0);
        paint.setTextSkewX((fake & Typeface.ITALIC) != 0 ? -0.25f : 0);
        paint.setTextSize(textSize);
    }
}
