/*
 * Draws a photo, optionally cut to the shape of a mask bitmap, by caching it in an offscreen
 * render buffer that onDraw then paints with the current transform. Each onDraw call asks
 * rebuildRenderBuffer to refill that buffer while a rebuild is pending. The buffer is sized from
 * the transform and, without a mask, capped to the canvas's maximum bitmap size. The photo is
 * centred and scaled into it, then masked with DST_IN. Touch and hover events are hit-tested first
 * against the region detector and then against the mask's pixels, and a long press switches the
 * animator to floating style, which onDrawOverlay draws with the animator's floating alpha.
 * updateTransform moves the transform's rectangle to the animator's current position on each tick.
 */
package com.oppo.cobox.render.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.oppo.cobox.animation.PhotoPictureAnimator;
import com.oppo.cobox.dataset.Photo;
import com.oppo.cobox.kernel.Transform;
import com.oppo.cobox.render.Picture;
import com.oppo.cobox.utils.Debugger;
import com.oppo.cobox.utils.ImageUtils;
import com.oppo.cobox.utils.MathUtils;
import com.oppo.photoeffects.Config;

public class PhotoPicture extends Picture {
    /**
     * Held while rebuildRenderBuffer fills the buffer and while the getSrc() branches of onDraw
     * and onDrawOverlay draw it.
     */
    private final Object mBufferLock = new Object();
    private RectF mPhotoRectangle = new RectF();
    private Paint mPhotoPaint = new Paint();
    private Paint mMaskPaint = new Paint();
    /**
     * Starts true so the first onDraw fills the buffer; it becomes false only after a complete
     * fill, and requestRebuffer sets it again.
     */
    private boolean mNeedRebuffer = true;
    private boolean mIsDowned = false;
    /**
     * Set by onDown and onHover when the point passes both the region and mask tests; onHoverLeave
     * reports it and clears it.
     */
    private boolean mIsTouched = false;
    /**
     * Ratio of the buffer's size to the size it was computed from: 1 when a valid mask exists,
     * otherwise at most 1, and the mask-less branch of onDraw divides by it to paint the buffer
     * back at full size.
     */
    private float mTextureScale = 1.0f;
    private PhotoPictureAnimator mPhotoPictureAnimator = new PhotoPictureAnimator();

    public PhotoPicture(Context context, Photo photo) {
        super(context);

        // Rendering stays off until a draw call finds a usable buffer and calls readyToRender.
        notReadyToRender();

        mPhotoPaint.setFilterBitmap(true);
        mPhotoPaint.setAntiAlias(true);
        mMaskPaint.setFilterBitmap(true);
        mMaskPaint.setAntiAlias(true);
        // DST_IN keeps the already drawn photo pixels only where the mask has alpha, scaling them
        // by that alpha, so the buffer ends up cut to the mask's shape.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        getPictureDrum().mPhoto = photo;

        // The translate rectangle keeps its left and top and takes the photo's size; setMask later
        // replaces it with the mask's size at the origin.
        RectF rect = getTransform().mTranslate;
        rect.right = rect.left + photo.getWidth();
        rect.bottom = rect.top + photo.getHeight();
    }

    private void cleanRenderBuffer() {
        // Clearing the reference as well as recycling makes rebuildRenderBuffer see null and
        // allocate a fresh bitmap.
        if (getPictureDrum().isRenderBufferValid()) {
            getPictureDrum().mRenderBuffer.recycle();
            getPictureDrum().mRenderBuffer = null;
        }
    }

    private boolean isTouchedInMask(float x, float y) {
        // The screen point is mapped back into untransformed picture coordinates so it can index
        // the mask's pixels directly.
        PointF unPorjectedPoint = getTransform().unprojectToOrginal(x, y);

        if (getPictureDrum().mMask != null) {
            int mWidth = getPictureDrum().mMask.getWidth();
            int mHeight = getPictureDrum().mMask.getHeight();

            // The coordinates are clamped so getPixel is not called outside the mask. Note
            // that the clamp upper bound is the last valid column or row.
            unPorjectedPoint.x = MathUtils.clamp(unPorjectedPoint.x, 0.0f, mWidth - 1);
            unPorjectedPoint.y = MathUtils.clamp(unPorjectedPoint.y, 0.0f, mHeight - 1);

            // Any non-zero ARGB value counts as a hit, and the float coordinates are truncated to
            // a pixel index.
            return getPictureDrum().mMask.getPixel((int) unPorjectedPoint.x,
                                                   (int) unPorjectedPoint.y) != 0;
        } else {
            // Without a mask, every point that passed the region test counts as a hit.
            return true;
        }
    }

    private void setFloatingStyle(boolean isFloating) {
        mPhotoPictureAnimator.setFloatingStyle(isFloating);
        invaliate();
    }

    /**
     * floatTo, jumpTo and moveTo only pass the target to the animator and invalidate; the visible
     * position changes when updateTransform copies the animator's current X and Y into the
     * transform.
     */
    public void floatTo(float dstX, float dstY) {
        mPhotoPictureAnimator.floatTo(dstX, dstY);
        invaliate();
    }

    public void jumpTo(float dstX, float dstY) {
        mPhotoPictureAnimator.jumpTo(dstX, dstY);
        invaliate();
    }

    public void moveTo(float dstX, float dstY) {
        mPhotoPictureAnimator.moveTo(dstX, dstY);
        invaliate();
    }

    /** @{ user interaction events */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        float originalX = motionEvent.getX();
        float originalY = motionEvent.getY();

        boolean ret = false;

        // A point inside the region but on a zero mask pixel is not claimed, so onDown returns
        // false for it.
        if (getRegionDetecter().inArea(originalX, originalY)) {
            if (isTouchedInMask(originalX, originalY)) {
                mIsTouched = true;
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public boolean onUp(MotionEvent motionEvent) {
        // Always returns true and leaves mIsTouched as it is; the flag is cleared by hover
        // handling instead.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        float originalX = motionEvent.getX();
        float originalY = motionEvent.getY();

        if (getRegionDetecter().inArea(originalX, originalY)) {

            if (isTouchedInMask(originalX, originalY)) {
                fireOnLongPressedEvent(originalX, originalY);
                // After the long-press event fires, the animator switches to floating style;
                // onDrawOverlay reads the animator's floating alpha.
                setFloatingStyle(true);
            }
        }
    }

    @Override
    public boolean onHover(float originalX, float originalY) {
        // The flag is recomputed on every hover, so leaving the region or landing on a zero mask
        // pixel clears it and the return value reflects only the latest point.
        if (getRegionDetecter().inArea(originalX, originalY)) {
            if (isTouchedInMask(originalX, originalY)) {
                mIsTouched = true;
                fireOnHoveredEvent(originalX, originalY);
            } else {
                mIsTouched = false;
            }
        } else {
            mIsTouched = false;
        }

        return mIsTouched;
    }

    @Override
    public boolean onHoverLeave(float originalX, float originalY) {
        // Floating style is turned off on every hover leave, but true is returned only when an
        // earlier down or hover had marked the picture touched.
        setFloatingStyle(false);

        if (mIsTouched) {
            mIsTouched = false;
            invaliate();
            return true;
        } else {
            return false;
        }
    }
    /** @} user interaction events */

    public void rebuildRenderBuffer(int maxWidth, int maxHeight) {
        // Skipping here keeps the buffer from being redrawn every frame; only requestRebuffer,
        // setMask or a failed attempt below restart it.
        if (!mNeedRebuffer) {
            return;
        }

        // An invalid mask is only logged; the code goes on and takes the mask-less sizing path
        // below.
        if (!getPictureDrum().isMaskValid()) {
            Debugger.e(TAG, "[rebuildRenderBuffer] Mask isnot valid, resize photo to renderbuffer");
        }

        if (getPictureDrum().mPhoto == null) {
            Debugger.e(TAG, "[rebuildRenderBuffer] mPhoto is null");
            // A missing or invalid photo keeps the rebuild pending and invalidates, so the fill is
            // retried on a later frame.
            mNeedRebuffer = true;
            invaliate();
            return;
        }
        if (!getPictureDrum().mPhoto.isValid()) {
            Debugger.e(TAG, "[rebuildRenderBuffer] mPhoto isnot valid, mPhoto = " + getPictureDrum().mPhoto.toString());
            mNeedRebuffer = true;
            invaliate();
            return;
        }

        Transform transform = getTransform();
        int transformWidth = 0;
        int transformHeight = 0;
        Bitmap renderBuffer = getPictureDrum().mRenderBuffer;

        // A bitmap is allocated only when no live buffer exists; an existing buffer keeps its size
        // and is just redrawn, which is why setMask drops it first.
        if (renderBuffer == null || renderBuffer.isRecycled()) {
            //create render buffer
            if (getPictureDrum().isMaskValid()) {
                // With a valid mask the buffer keeps the transform's unscaled size, and the
                // texture scale is 1.
                transformWidth  = (int)transform.getWidth();
                transformHeight = (int)transform.getHeight();
                mTextureScale = 1.0f;
            } else {
                // Without a mask the transform scale is included and the size is fitted to the
                // canvas maximum, with factors above 1 clamped so the buffer only shrinks; a
                // factor of 0.5 on 4000x3000 gives a 2000x1500 buffer.
                transformWidth = (int)(transform.getWidth() * transform.mScale);
                transformHeight = (int)(transform.getHeight() * transform.mScale);
                mTextureScale = ImageUtils.scaleImage(transformWidth, transformHeight, maxWidth, maxHeight, 2);
                mTextureScale = mTextureScale > 1.0f ? 1.0f : mTextureScale;
            }

            transformWidth = (int)(transformWidth * mTextureScale);
            transformHeight = (int)(transformHeight * mTextureScale);
            Bitmap.Config mBitmapConfig = Config.Render.BITMAP_DISPLAY_COLOR_SIZE;
            renderBuffer = Bitmap.createBitmap(transformWidth, transformHeight, mBitmapConfig);
            getPictureDrum().mRenderBuffer = renderBuffer;

            Debugger.w(TAG, String.format("[rebuildRenderBuffer] create RenderBuffer with %dx%d - " + mBitmapConfig
                                + ", Max RenderBuffer size = (%d, %d)",
                                renderBuffer.getWidth(), renderBuffer.getHeight(),
                                maxWidth, maxHeight));
        }

        Photo photo = getPictureDrum().mPhoto;
        int photoWidth = photo.getWidth();
        int photoHeight = photo.getHeight();

        float scaleFactor = 1.0f;
        if (photoWidth > 0 && photoHeight > 0) {
            // The photo is fitted into the buffer only when both its dimensions are positive;
            // otherwise it is drawn at scale 1.
            scaleFactor = ImageUtils.scaleImage(photoWidth, photoHeight,
                    renderBuffer.getWidth(), renderBuffer.getHeight(),
                    1);
        }

        // center the photo to the canvas
        float photoMarginX = (renderBuffer.getWidth() - photoWidth * scaleFactor) * 0.5f;
        // Example: a 1000-pixel-wide buffer and an 800-pixel photo at scale 1 give marginX = (1000
        // - 800) * 0.5 = 100, so the photo spans x 100 to 900; the margin turns negative if the
        // scaled photo is larger than the buffer.
        float photoMarginY = (renderBuffer.getHeight() - photoHeight * scaleFactor) * 0.5f;

        renderBuffer = getPictureDrum().mRenderBuffer;

        synchronized (mBufferLock) {
            Canvas mTextureCanvas = new Canvas(renderBuffer);
            // Clearing first stops a reused buffer from keeping old pixels, so the DST_IN pass
            // below cuts only this photo.
            mTextureCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            // The transform's alpha at fill time is baked into the buffer's pixels.
            mPhotoPaint.setAlpha(getTransform().mAlpha);
            mTextureCanvas.save();
            mTextureCanvas.translate(photoMarginX, photoMarginY);
            mTextureCanvas.scale(scaleFactor, scaleFactor);

            getPictureDrum().readPhotoLock();
            getPictureDrum().mPhoto.mPhoto.draw(mTextureCanvas, null, mPhotoPaint);
            getPictureDrum().readPhotoUnlock();

            // Restoring before the mask pass puts the mask at buffer pixel 0,0, unaffected by the
            // photo's margin and scale.
            mTextureCanvas.restore(); // restore translate & scale

            if (getPictureDrum().isMaskValid()) {
                getPictureDrum().readMaskLock();
                mTextureCanvas.drawBitmap(getPictureDrum().mMask, 0, 0, mMaskPaint);
                getPictureDrum().readMaskUnlock();
            }
        }

        mNeedRebuffer = false;
    }

    /**
     * Subclasses can call this to force a refill on the next draw.
     */
    protected final void requestRebuffer() {
        mNeedRebuffer = true;
        invaliate();
    }

    public void setMask(Bitmap mMask) {
        // Passing the same bitmap again does nothing; a new mask resets the translate rectangle to
        // the mask's size at the origin and drops the buffer so it is reallocated at the new size.
        if (getPictureDrum().mMask != mMask) {
            getPictureDrum().mMask = mMask;
            float maskWidth = mMask.getWidth();
            float maskHeight = mMask.getHeight();
            getTransform().mTranslate.set(0, 0, maskWidth, maskHeight);
            cleanRenderBuffer();
            requestRebuffer();
        }
    }

    @Override
    public boolean updateTransform(long now, long cyclesSinceRecentTick) {
        // offsetTo moves the rectangle without changing its size; the animator's compute result is
        // what the caller receives as the changed flag.
        boolean changed = mPhotoPictureAnimator.compute();
        getTransform().mTranslate.offsetTo(mPhotoPictureAnimator.getCurrentX(),
                mPhotoPictureAnimator.getCurrentY());
        return changed;
    }

    @Override
    public boolean onDraw(Canvas canvas) {
        Bitmap mRenderBuffer = getPictureDrum().mRenderBuffer;
        int maximumBitmapWidth = canvas.getMaximumBitmapWidth();
        int maximumBitmapHeight = canvas.getMaximumBitmapHeight();
        // The refill happens inside drawing, with the canvas's own maximum bitmap size as the cap
        // for mask-less buffers.
        rebuildRenderBuffer(maximumBitmapWidth, maximumBitmapHeight);

        if (getSrc() != null) {
            if (mRenderBuffer != null && !mRenderBuffer.isRecycled()) {
                readyToRender();
                synchronized (mBufferLock) {
                    canvas.save();
                    Transform transform = getTransform();
                    // Effective alpha is the transform alpha times the animator's original alpha,
                    // truncated; for example 255 * 0.5 gives 127.
                    int alpha = (int) (transform.getAlpha() * mPhotoPictureAnimator.getOrignalAlpha());
                    mPhotoPaint.setAlpha(alpha);
                    float scale = transform.mScale;
                    canvas.scale(scale, scale, transform.mTranslate.centerX(),
                            transform.mTranslate.centerY());
                    canvas.translate(transform.getLeft(), transform.getTop());
                    if (alpha > 0 && isVisible()) {
                        canvas.drawBitmap(mRenderBuffer, 0f, 0f, mPhotoPaint);
                    }
                    // The render matrix and bounding box are refreshed even when alpha is 0 or the
                    // picture is hidden.
                    canvas.getMatrix(transform.mRenderMatrix);
                    transform.updateAABBBox();
                    canvas.restore();
                }
            }
        } else {
            canvas.save();
            Transform transform = getTransform();
            int alpha = (int) (transform.getAlpha() * mPhotoPictureAnimator.getOrignalAlpha());
            float inverseTextureScale = 1 / mTextureScale;
            float scaleX = 1.0f;
            float scaleY = 1.0f;
            float orignalWidth = 0.0f;
            float orignalHeight = 0.0f;
            if (mRenderBuffer != null) {
                // Example: transform width 2000, texture scale 0.5, buffer width 1000 gives 1000 /
                // 0.5 = 2000, so scaleX is 1, and the inverse scale of 2 below stretches the
                // 1000-pixel buffer back over 2000 units.
                scaleX = transform.getWidth() / (mRenderBuffer.getWidth() / mTextureScale);
                scaleY = transform.getHeight() / (mRenderBuffer.getHeight() / mTextureScale);
                orignalWidth = mRenderBuffer.getWidth();
                orignalHeight = mRenderBuffer.getHeight();
            }
            mPhotoPaint.setAlpha(alpha);
            float scale = transform.mScale;
            canvas.scale(scale * scaleX, scale * scaleY, transform.mTranslate.centerX(),
                    transform.mTranslate.centerY());

            canvas.translate(transform.getLeft(), transform.getTop());
            if (mRenderBuffer != null && !mRenderBuffer.isRecycled()) {
                readyToRender();
                if (isVisible() && alpha > 0) {
                    // undo the texture downscale applied when the buffer was created
                    canvas.scale(inverseTextureScale, inverseTextureScale);
                    canvas.drawBitmap(mRenderBuffer, 0f, 0f, mPhotoPaint);
                }
            }
            canvas.getMatrix(transform.mRenderMatrix);
            // The bounding box is given the buffer's pixel size, or zero when there is no buffer.
            transform.updateAABBBox(0.0f, 0.0f, orignalWidth, orignalHeight);
            canvas.restore();
        }

        return false;
    }

    @Override
    public boolean onDrawOverlay(Canvas canvas) {
        Photo photo = getPictureDrum().mPhoto;
        Bitmap mRenderBuffer = getPictureDrum().mRenderBuffer;
        if (getSrc() != null) {
            if (mRenderBuffer != null && !mRenderBuffer.isRecycled()) {
                synchronized (mBufferLock) {
                    canvas.save();
                    Transform transform = getTransform();
                    // The overlay uses the animator's floating alpha instead of its original
                    // alpha, and the same scale-around-centre drawing as onDraw.
                    int alpha = (int) (transform.getAlpha() * mPhotoPictureAnimator.getFloatingAlpha());
                    mPhotoPaint.setAlpha(alpha);
                    float scale = transform.mScale;
                    canvas.scale(scale, scale, transform.mTranslate.centerX(),
                            transform.mTranslate.centerY());
                    canvas.translate(transform.getLeft(), transform.getTop());
                    if (alpha > 0 && isVisible()) {
                        canvas.drawBitmap(mRenderBuffer, 0f, 0f, mPhotoPaint);
                    }  
                    canvas.restore();
                }
            }
        } else {
            canvas.save();
            Transform transform = getTransform();
            int alpha = (int) (transform.getAlpha() * mPhotoPictureAnimator.getFloatingAlpha());
            int colorAlpha = (int) (mPhotoPictureAnimator.getFloatingAlpha() * 34.0f);
            mPhotoPaint.setAlpha(alpha);
            float scale = transform.mScale;
            RectF rect = transform.mTranslate;
            // This path scales around the rectangle's top-left corner and draws the photo itself
            // rather than the buffer.
            canvas.scale(scale, scale, rect.left, rect.top);

            canvas.translate(transform.getLeft(), transform.getTop());

            if (photo.mPhoto != null) {
                readyToRender();

                if (alpha > 0 && isVisible()) {
                    mPhotoRectangle.set(0.0f, 0.0f, photo.mPhoto.getWidth(), photo.mPhoto.getHeight());
                    // The clip confines both the photo draw and the colour fill below to the
                    // photo's bounds.
                    canvas.clipRect(mPhotoRectangle);
                    // colorAlpha is ORed into the top byte; for example colorAlpha 17 (0x11) gives
                    // 0x11 | 0x22 = 0x33, so the fill colour is 0x33000000.
                    int color = 0x22000000 | colorAlpha << 24;
                    getPictureDrum().readPhotoLock();
                    photo.mPhoto.draw(canvas, null, mPhotoPaint);
                    getPictureDrum().readPhotoUnlock();
                    canvas.drawColor(color);
                }
            }

            canvas.restore();
        }
        return false;
    }

    @Override
    public String getClassName() {
        return "PhotoPicture";
    }

    @Override
    public void onOffscreenStart() {
        super.onOffscreenStart();
    }

    @Override
    public void onOffscreenEnd() {
        super.onOffscreenEnd();
    }

    public void setHint(Bitmap mHint) {
        // The hint is only stored on the drum; nothing in this class reads it.
        getPictureDrum().mHint = mHint;
    }
}
