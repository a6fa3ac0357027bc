/*
 * Static helpers that recolor images: a bitmap is redrawn into a new bitmap through a color
 * filter, and drawables are wrapped and tinted through DrawableCompat.
 */
package com.calvofen.support.util;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class ColorTintUtil {

    public static Bitmap tintBitmap(Bitmap inBitmap, int tintColor) {
        Paint paint = new Paint();
        // SRC_IN keeps each pixel's alpha from the input and replaces its color, so transparent
        // areas stay transparent, and drawing goes into a new bitmap, leaving inBitmap unchanged.
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        Bitmap outBitmap = Bitmap.createBitmap(inBitmap.getWidth(), inBitmap.getHeight(), inBitmap.getConfig());
        Canvas canvas = new Canvas(outBitmap);
        canvas.drawBitmap(inBitmap, 0, 0, paint);
        return outBitmap;
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList color) {
        // Callers must use the returned drawable; mutate lets the tint apply without changing
        // other drawables that share its state.
        Drawable result = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(result.mutate(), color);
        return result;
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable result = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(result.mutate(), color);
        return result;
    }

}
