/*
 * Builds a faded image for a shade strip by cutting the matching region out of a blur bitmap
 * supplied by a provider. The strip's on-screen rectangle is scaled into the bitmap's pixel space
 * and clipped to it. The cut is then tinted with the provider's background color and masked with a
 * vertical alpha gradient. The result is passed to a ShadeImageUpdater. A rebuild runs only once
 * this view has been measured and both the provider and the updater are set. It can be triggered
 * by either setter or by a changed layout, and an unchanged on-screen rectangle is skipped.
 */
package com.coloros.screenshot.ui.widget.longshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.talnoren.BitmapUtils2;
import app.talnoren.DisplayUtils;

/**
 * longshot auto mode view shade
 */
public class LongshotAutoShade extends LinearLayout {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("LongshotAutoShade");

    /**
     * Gradient stops from top (0) to bottom (1), with the middle stop 30% of the way down.
     */
    private static final float SHADE_END_POSITION = 1F;
    private static final float SHADE_MID_POSITION = 0.3F;
    private static final float SHADE_START_POSITION = 0F;

    /**
     * Alpha at each matching stop: the shade keeps 80% opacity at the top, 95% at 30%, and full
     * opacity at the bottom.
     */
    private static final float SHADE_END_ALPHA = 1F;
    private static final float SHADE_MID_ALPHA = 0.95F;
    private static final float SHADE_START_ALPHA = 0.8F;

    /**
     * Black with the stop alphas applied; under DST_IN only these alphas matter, not the color.
     */
    private static final int[] SHADE_ALPHA_COLORS = {
            getAlphaColor(SHADE_START_ALPHA, 0xFF000000),
            getAlphaColor(SHADE_MID_ALPHA, 0xFF000000),
            getAlphaColor(SHADE_END_ALPHA, 0xFF000000)
    };
    private static final float[] SHADE_ALPHA_POSITIONS = {
            SHADE_START_POSITION,
            SHADE_MID_POSITION,
            SHADE_END_POSITION
    };

    private LongshotAutoWidget.BlurBackgroundProvider mOnGetBlur = null;
    private ShadeImageUpdater mShadeImageUpdater = null;
    /**
     * True only between a measure pass and the next requestLayout, so rebuilds never read a stale
     * or zero size.
     */
    private boolean mMeasured = false;
    /**
     * Screen rectangle of the last successful rebuild, used to skip repeats; it stays null until
     * one succeeds.
     */
    private Rect mLastClipRect = null;

    private static int getAlphaColor(float alpha, int color) {
        // For example, alpha 0.8 rounds to 204 (0xCC) and shifts to 0xCC000000. For any alpha of
        // at least 0.5 the shifted value is negative, so Math.min keeps it, and the RGB bits of
        // the color are added below it.
        int alphaValue = Math.round(alpha * 0xFF);
        int alphaMask = alphaValue << 24;
        return Math.min(0, alphaMask) + (color & 0x00FFFFFF);
    }
    public LongshotAutoShade(Context context) {
        this(context, null);
    }

    public LongshotAutoShade(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongshotAutoShade(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LongshotAutoShade(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // No background of its own, so only the image delivered through the updater is shown.
        setBackground(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        AppLog.logVerbose(LogCategory.VIEW, TAG, "onLayout : changed=" + changed
                + ", left=" + left + ", top=" + top
                + ", right=" + right + ", bottom=" + bottom);
        // A rebuild on layout needs a completed measure and both collaborators; otherwise it waits
        // for the missing setter to trigger it.
        if (changed && mMeasured && mOnGetBlur != null && mShadeImageUpdater != null) {
            updateShadeImage();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMeasured = true;
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        AppLog.logVerbose(LogCategory.VIEW, TAG,
                "onMeasure : getMeasuredHeight=" + height + ", getMeasuredWidth=" + width);
    }

    @Override
    public void requestLayout() {
        // Cleared before the parent's request, so updates wait until the next onMeasure sets it
        // again.
        mMeasured = false;
        super.requestLayout();
    }

    /**
     * set on get blur background
     * @param blurProvider instance of BlurBackgroundProvider
     */
    public void setOnGetBlurBackground(LongshotAutoWidget.BlurBackgroundProvider blurProvider) {
        mOnGetBlur = blurProvider;
        // Either setter can be called first; whichever completes the pair triggers the rebuild
        // once measured.
        if (mMeasured && mShadeImageUpdater != null) {
            updateShadeImage();
        }
    }

    /**
     * set on update shade image listener
     * @param shadeImageUpdater instance of ShadeImageUpdater
     */
    public void setOnUpdateShadeImageListener(ShadeImageUpdater shadeImageUpdater) {
        mShadeImageUpdater = shadeImageUpdater;
        if (mMeasured && mOnGetBlur != null) {
            updateShadeImage();
        }
    }

    /**
     * callback to update shade image
     */
    interface ShadeImageUpdater {
        /**
         * method to update shade image
         * @param bmp bitmap to be updated
         */
        void onUpdateShadeImage(Bitmap bmp);
    }

    /**
     * update shade image
     */
    private void updateShadeImage() {
        if (mOnGetBlur == null) {
            return;
        }

        final int screenWidth = DisplayUtils.getInstance().getScreenMetrics(mContext).widthPixels;
        int[] position = new int[2];
        getLocationOnScreen(position);

        // prepare clip rect
        final int left = position[0];
        final int top = position[1];
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // The clip rectangle is in screen coordinates, taken from this view's on-screen position
        // and measured size.
        Rect clipRect = new Rect(left, top, left+width, top+height);
        AppLog.logVerbose(LogCategory.VIEW, TAG, "clipRect=" + clipRect);
        if (clipRect.width() <= 0 || clipRect.height() <= 0) {
            AppLog.logVerbose(LogCategory.VIEW, TAG, "invalid base rect, clipRect=" + clipRect);
            return;
        }

        // if clip rect unchanged
        AppLog.logVerbose(LogCategory.VIEW, TAG, "LastClipRect=" + mLastClipRect);
        // Equals on a null argument is false, so the first attempt always proceeds.
        if (clipRect.equals(mLastClipRect)) {
            AppLog.logVerbose(LogCategory.VIEW, TAG, "unchanged clipRect");
            return;
        }
        // An unscaled copy is kept because clipRect is scaled below, and the cache must compare
        // screen coordinates.
        Rect currentRect = new Rect(clipRect);

        final Bitmap origin = mOnGetBlur.getBlurBitmap();
        if (!BitmapUtils2.isUsable(origin)) {
            return;
        }
        AppLog.logVerbose(LogCategory.VIEW, TAG, "origin.w=" + origin.getWidth()
                + ", origin.h=" + origin.getHeight());

        // scale clip rect to image size
        final float scale = Integer.valueOf(origin.getWidth()).floatValue() / screenWidth;
        AppLog.logVerbose(LogCategory.VIEW, TAG, "scale=" + scale + ", screenWidth=" + screenWidth);
        clipRect.scale(scale);
        if (clipRect.left < 0) {
            clipRect.left = 0;
        }
        if (clipRect.right > origin.getWidth()) {
            clipRect.right = origin.getWidth();
        }
        if (clipRect.top < 0) {
            clipRect.top = 0;
        }
        if (clipRect.bottom > origin.getHeight()) {
            clipRect.bottom = origin.getHeight();
        }
        AppLog.logVerbose(LogCategory.VIEW, TAG, "after scale clipRect=" + clipRect);
        // After clamping, a strip lying outside the bitmap collapses to zero size and no image is
        // made.
        if (clipRect.height() <= 0 || clipRect.width() <= 0) {
            AppLog.logDebug(LogCategory.VIEW, TAG, "ERROR : invalid rect, clipRect=" + clipRect);
            return;
        }

        // create clip image for shade layer
        Bitmap clipImage = Bitmap.createBitmap(origin, clipRect.left, clipRect.top,
                clipRect.width(), clipRect.height());

        // create shade image
        Bitmap shade = Bitmap.createBitmap(clipImage.getWidth(), clipImage.getHeight(),
                clipImage.getConfig());
        Canvas canvas = new Canvas(shade);
        // The cut region is drawn first and then covered with the provider's background color,
        // which blends over it by the default source-over mode.
        canvas.drawBitmap(clipImage, 0, 0, new Paint());
        canvas.drawColor(mOnGetBlur.getBackgroundColor());

        // draw alpha image
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        RectF rect = new RectF(0, 0, clipImage.getWidth(), clipImage.getHeight());
        // The layer is composited back with DST_IN on restore, so the shade keeps its pixels with
        // alpha multiplied by the gradient's alpha.
        canvas.saveLayer(rect, paint);

        // set alpha mask shader vertically
        LinearGradient lg = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom,
                SHADE_ALPHA_COLORS, SHADE_ALPHA_POSITIONS, Shader.TileMode.CLAMP);
        Paint shade_paint = new Paint();
        shade_paint.setShader(lg);
        canvas.drawPaint(shade_paint);
        canvas.restore();
        // Detaches the canvas from the shade bitmap before it is handed out.
        canvas.setBitmap(null);

        // recycle bitmap
        if (shade != clipImage && origin != clipImage) {
            BitmapUtils2.recycleBitmap(clipImage);
        }

        // set shade image
        if (BitmapUtils2.isUsable(shade)) {
            AppLog.logVerbose(LogCategory.VIEW, TAG, "create shade=("
                    + shade.getWidth() + ", " + shade.getHeight() + "), " + shade);
            mShadeImageUpdater.onUpdateShadeImage(shade);

            // The cache is updated only after a usable shade was delivered, so a failed attempt is
            // retried on the next trigger.
            mLastClipRect = currentRect;
        }
    }
}
