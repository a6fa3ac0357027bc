/*
 * Draws a photo clipped to a mask bitmap by first painting it into an offscreen render buffer
 * sized to the picture's transform, then blending the mask over that buffer with DST_IN. The
 * buffer is rebuilt only while mNeedRebuffer is set. Gesture handlers and updateTransform set that
 * flag, and onDraw rebuilds the buffer before drawing it through the picture's transform. Photo
 * moves go through a MaskedPictureAnimator, which exists only after setCoBox, so every animator
 * call is null-guarded. Touch handling maps screen points into buffer space and samples the mask
 * pixel there, and swapPhoto exchanges photos between two pictures while holding both write locks.
 */
package com.oppo.cobox.render.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.oppo.cobox.animation.MaskedPictureAnimator;
import com.oppo.cobox.dataset.Photo;
import com.oppo.cobox.dataset.loader.DecodeState;
import com.oppo.cobox.kernel.Transform;
import com.oppo.cobox.render.CoBox;
import com.oppo.cobox.render.GestureRecognizer;
import com.oppo.cobox.render.Picture;
import com.oppo.cobox.render.ScaleRotateDetector;
import com.oppo.cobox.utils.CloudUserActionStatistics;
import com.oppo.cobox.utils.Debugger;
import com.oppo.cobox.utils.ImageUtils;
import com.oppo.cobox.utils.MathUtils;
import com.oppo.photoeditor.process.PhotoBitmap;
import com.oppo.photoeffects.Config;
import com.lanmenix.talnoren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief A {@link Picture} that draws its photo clipped by a mask bitmap.
 */
public class MaskedPicture extends Picture {
    public MaskedPicture(Context context) {
        super(context);

        // The picture stays not ready until onDraw finds a valid render buffer and calls
        // readyToRender.
        notReadyToRender();

        mNormalPaint = new Paint();
        mMaskPaint = new Paint();
        mRenderPaint = new Paint();
        mOverlayRenderPaint = new Paint();

        mNormalPaint.setDither(true);
        mNormalPaint.setFilterBitmap(true);
        mNormalPaint.setAntiAlias(true);

        mMaskPaint.setDither(true);
        mMaskPaint.setFilterBitmap(true);
        mMaskPaint.setAntiAlias(true);

        mRenderPaint.setDither(true);
        mRenderPaint.setFilterBitmap(true);
        mRenderPaint.setAntiAlias(true);

        mOverlayRenderPaint.setFilterBitmap(true);
        mOverlayRenderPaint.setAntiAlias(true);

        // With DST_IN the result is the destination scaled by the source's alpha, so drawing the
        // mask over the painted photo keeps photo pixels where the mask is opaque and clears them
        // where it is transparent.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        mGestureStatistics = new GestureRecognizer.GestureStatistics();
        // Each finished gesture's summary is forwarded to CloudUserActionStatistics as translate,
        // zoom-in, zoom-out and rotate flags.
        mGestureStatistics.setOnGestureStatisticsListener(new GestureRecognizer.GestureStatistics.OnGestureStatisticsListener() {
            @Override
            public void onStatistics(GestureRecognizer.GestureStatistics.Statistics s) {
                CloudUserActionStatistics.getInstance().onUserOperatePhoto(s.hasTranslate(), s.hasZoomIn(), s.hasZoomOut(), s.hasRotate());
            }
        });
    }

    /**
     * The animator is created here because it needs the CoBox context; until then mPhotoAnimator
     * is null and rebuildRenderBuffer keeps retrying.
     */
    @Override
    protected void setCoBox(CoBox coBox) {
        super.setCoBox(coBox);

        mPhotoAnimator = new MaskedPictureAnimator(coBox.getContext());
        mPhotoAnimator.identity();

        int maskHintColor = Config.Collage.getMaskHintColor(coBox.getContext());
        // SRC_ATOP keeps the hint bitmap's alpha shape but replaces its colour with the configured
        // mask hint colour.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(maskHintColor, PorterDuff.Mode.SRC_ATOP);
        mOverlayRenderPaint.setColorFilter(colorFilter);
    }

    public String getHintSrc() {
        return mHintSrc;
    }

    public void setHintSrc(String hintSrc) {
        mHintSrc = hintSrc;
    }

    /**
     * Set during scale or rotate so that a finger leaving the area mid-gesture does not fire the
     * selected event; onUp clears it.
     */
    private void bypassSelectedEventThisTime() {
        mIsBypassSelectedEvent = true;
    }

    public void hidePhoto() {
        if (mPhotoAnimator != null) {
            mPhotoAnimator.hidePhoto();
            invaliate();
        }
    }

    public void identity() {
        if (mPhotoAnimator != null) {
            mPhotoAnimator.identity();
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        snapback();

        CloudUserActionStatistics.getInstance().onDoubleClickPhoto();

        return false;
    }

    /**
     * Claims the gesture only when the point is inside the region and lands on a non-transparent
     * mask pixel. The scroll total is zeroed before the hit tests, so even a rejected press resets
     * it.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        if (!isVisible()) {
            return false;
        }

        float x = e.getX();
        float y = e.getY();

        mScrollDistanceWhenDown.x = 0;
        mScrollDistanceWhenDown.y = 0;

        if (!getRegionDetecter().inArea(x, y)) {
            return false;
        }

        if (!isTouchedInMask(x, y)) {
            return false;
        }

        mIsTouched = true;
        mIsDowned = true;

        mGestureStatistics.onDown();

        return true;
    }

    /**
     * The outer save clips to the transform's mTranslate rectangle. Both the early return and the
     * normal path restore it, so saves and restores stay balanced.
     */
    @Override
    public boolean onDraw(Canvas canvas) {
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(getTransform().mTranslate);

        // Rebuild the buffer
        rebuildRenderBuffer();
        if (!getPictureDrum().isRenderBufferValid()) {
            // Leaves the flag set so the next frame tries the rebuild again.
            mNeedRebuffer = true;

            // Not rebuild all OK, return.
            canvas.restore();
            return false;
        }

        // If filled render buffer,  judge ready to render
        readyToRender();

        Transform t = getTransform();

        canvas.save();
        {
            canvas.concat(t.computeTransformMatrix());
            mRenderPaint.setAlpha(t.getAlpha());
            // Records the combined canvas matrix into the transform before refreshing its bounding
            // box, so both reflect this frame's placement.
            canvas.getMatrix(t.mRenderMatrix);
            t.updateAABBBox();

            // Shares mBufferLock with rebuildRenderBuffer, so the buffer is never drawn while it
            // is being repainted.
            synchronized (mBufferLock) {
                if (isVisible()) {
                    canvas.drawBitmap(getPictureDrum().mRenderBuffer, 0, 0, mRenderPaint);
                }
            }
        }
        canvas.restore();
        canvas.restore();
        return false;
    }

    /**
     * Repeats the same transform as onDraw so the hint lines up with the buffer. The hint is drawn
     * only while mIsTouched is set by onDown or onHover.
     */
    @Override
    public boolean onDrawOverlay(Canvas canvas) {
        Transform t = getTransform();

        canvas.save();
        {
            canvas.concat(t.computeTransformMatrix());

            canvas.getMatrix(t.mRenderMatrix);
            t.updateAABBBox();

            if (getPictureDrum().mHint != null && mIsTouched && isVisible())
            {
                canvas.drawBitmap(getPictureDrum().mHint, 0, 0, mOverlayRenderPaint);
            }
        }
        canvas.restore();

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        return false;
    }

    /**
     * When the point falls outside the region or on a transparent mask pixel, the touch is
     * dropped. If a press is active, not already reported and not a scale/rotate, the selected
     * event fires once for that press. The hover-leave event fires only on the transition from
     * hovered.
     */
    @Override
    public boolean onHover(float x, float y) {
        if (!isVisible()) {
            return false;
        }

        if (!getRegionDetecter().inArea(x, y)) {
            mIsTouched = false;

            if (mIsDowned && !mIsFiredSelectedEvent && !mIsBypassSelectedEvent) {
                fireOnSelectedEvent();

                mIsFiredSelectedEvent = true;
            }

            if (mIsHovered) {
                mIsHovered = false;
                fireOnHoveredLeaveEvent(x, y);
            }

            return mIsTouched;
        }

        if (!isTouchedInMask(x, y)) {
            mIsTouched = false;

            if (mIsDowned && !mIsFiredSelectedEvent && !mIsBypassSelectedEvent) {
                fireOnSelectedEvent();

                mIsFiredSelectedEvent = true;
            }

            if (mIsHovered) {
                mIsHovered = false;
                fireOnHoveredLeaveEvent(x, y);
            }

            return mIsTouched;
        }

        mIsTouched = true;
        mIsHovered = true;
        fireOnHoveredEvent(x, y);

        return mIsTouched;
    }

    /**
     * Returns true and invalidates only when it actually clears a touched state, which removes the
     * overlay hint.
     */
    @Override
    public boolean onHoverLeave(float x, float y) {
        if (!isVisible()) {
            return false;
        }

        if (mIsTouched) {
            mIsTouched = false;
            invaliate();
            return true;
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        CloudUserActionStatistics.getInstance().onLongClickPhoto();
    }

    /**
     * Turns off dithering, filtering, antialiasing and hinting on all four paints;
     * onOffscreenStart turns them back on.
     */
    @Override
    public void onOffscreenEnd() {
        super.onOffscreenEnd();

        mNormalPaint.setDither(false);
        mNormalPaint.setFilterBitmap(false);
        mNormalPaint.setAntiAlias(false);
        mNormalPaint.setHinting(Paint.HINTING_OFF);

        mMaskPaint.setDither(false);
        mMaskPaint.setFilterBitmap(false);
        mMaskPaint.setAntiAlias(false);
        mMaskPaint.setHinting(Paint.HINTING_OFF);

        mRenderPaint.setDither(false);
        mRenderPaint.setFilterBitmap(false);
        mRenderPaint.setAntiAlias(false);
        mRenderPaint.setHinting(Paint.HINTING_OFF);

        mOverlayRenderPaint.setFilterBitmap(false);
        mOverlayRenderPaint.setAntiAlias(false);
        mOverlayRenderPaint.setHinting(Paint.HINTING_OFF);
    }

    @Override
    public void onOffscreenStart() {
        super.onOffscreenStart();

        mNormalPaint.setDither(true);
        mNormalPaint.setFilterBitmap(true);
        mNormalPaint.setAntiAlias(true);
        mNormalPaint.setHinting(Paint.HINTING_ON);

        mMaskPaint.setDither(true);
        mMaskPaint.setFilterBitmap(true);
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setHinting(Paint.HINTING_ON);

        mRenderPaint.setDither(true);
        mRenderPaint.setFilterBitmap(true);
        mRenderPaint.setAntiAlias(true);
        mRenderPaint.setHinting(Paint.HINTING_ON);

        mOverlayRenderPaint.setFilterBitmap(true);
        mOverlayRenderPaint.setAntiAlias(true);
        mOverlayRenderPaint.setHinting(Paint.HINTING_ON);
    }

    @Override
    public boolean onScaleRotate(float focusX, float focusY,
                                 float deltaRotationDegrees,
                                 float deltaTranslateX,
                                 float deltaTranslateY,
                                 float deltaScale,
                                 ScaleRotateDetector scaleRotateDetector) {
        // Scale and rotate steps mark the press so leaving the mask area during the pinch does not
        // count as selecting.
        bypassSelectedEventThisTime();

        Transform t = getTransform();
        // The focus point is unprojected into the picture's own coordinates, so the animator
        // pivots about the spot under the fingers in buffer space.
        PointF s = t.unprojectToOrginal(focusX, focusY);
        scaleAndRotatePhoto(deltaScale, deltaRotationDegrees, s.x, s.y);

        // Per-step deltas go to the statistics here, while onScaleRotateEnd reports the absolute
        // values.
        mGestureStatistics.onScale(deltaScale);
        mGestureStatistics.onRotate(deltaRotationDegrees);

        return false;
    }

    @Override
    public boolean onScaleRotateBegin(float focusX, float focusY,
                                      float deltaRotationDegrees,
                                      float deltaTranslateX,
                                      float deltaTranslateY,
                                      float deltaScale,
                                      ScaleRotateDetector scaleRotateDetector) {

        bypassSelectedEventThisTime();

        Transform t = getTransform();
        PointF s = t.unprojectToOrginal(focusX, focusY);
        scaleAndRotatePhoto(deltaScale, deltaRotationDegrees, s.x, s.y);

        return false;
    }

    @Override
    public boolean onScaleRotateEnd(float focusX, float focusY,
                                    float deltaRotationDegrees,
                                    float deltaTranslateX,
                                    float deltaTranslateY,
                                    float deltaScale,
                                    ScaleRotateDetector scaleRotateDetector) {
        Transform t = getTransform();
        PointF s = t.unprojectToOrginal(focusX, focusY);
        // The pivot passed here is the unprojected point (s.x, s.y), as in the begin and update
        // handlers.
        endScaleAndRotatePhoto(deltaScale, deltaRotationDegrees, s.x, s.y);

        mGestureStatistics.onScaleAbsolute(deltaScale);
        mGestureStatistics.onRotateAbsolute(deltaRotationDegrees);

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float vx, float vy) {

        // The running total is what swapPhoto later replays. The photo itself moves by the negated
        // values.
        mScrollDistanceWhenDown.x += vx;
        mScrollDistanceWhenDown.y += vy;

        transaltePhoto(-vx, -vy);

        mGestureStatistics.onScroll(vx, vy);

        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        fireOnClickedEvent(e.getX(), e.getY());

        return true;
    }

    /**
     * Clears all press state so the next press can fire the selected event again, and invalidates
     * so the hint disappears.
     */
    @Override
    public boolean onUp(MotionEvent e) {
        mGestureStatistics.onUp();

        mIsTouched = false;
        mIsDowned = false;
        mIsBypassSelectedEvent = false;
        mIsFiredSelectedEvent = false;
        invaliate();
        return false;
    }

    /**
     * @brief Whether the point hits a non-transparent pixel of the mask.
     */
    private boolean isTouchedInMask(float x, float y) {
        // The point is taken into buffer space, where the mask is drawn at the origin. For a
        // 200x100 mask, a point unprojected to (250, -5) clamps to (199, 0). Any nonzero ARGB
        // value counts as a hit, and a null mask always misses.
        Transform t = getTransform();
        PointF s = t.unprojectToOrginal(x, y);

        if (getPictureDrum().mMask != null) {
            int w = getPictureDrum().mMask.getWidth();
            int h = getPictureDrum().mMask.getHeight();
            // Clamping to w - 1 and h - 1 keeps a point at the right or bottom edge on the last
            // pixel of the bitmap.
            s.x = MathUtils.clamp(s.x, 0, w - 1);
            s.y = MathUtils.clamp(s.y, 0, h - 1);

            if (getPictureDrum().mMask.getPixel((int) s.x, (int) s.y) != 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each early exit keeps mNeedRebuffer set and invalidates, so drawing retries until the photo,
     * mask and animator are all ready.
     */
    public void rebuildRenderBuffer() {
        if (!mNeedRebuffer) {
            return;
        }

        if (getPictureDrum().mPhoto == null) {
            Debugger.e(TAG, "[rebuildRenderBuffer] mPhoto is null, Picture = "+getID());

            mNeedRebuffer = true;
            invaliate();
            return;
        }

        // A photo that is still decoding is waited for. Only a photo whose decode state is ERROR
        // is replaced with a placeholder, and the rebuild then continues with it.
        if (!getPictureDrum().mPhoto.isValid()) {
            Debugger.e(TAG, "[rebuildRenderBuffer] mPhoto isnot valid, mPhoto = "+getPictureDrum().mPhoto.toString());

            if (getPictureDrum().mPhoto.getDecodeState() != DecodeState.ERROR) {
                mNeedRebuffer = true;
                invaliate();
                return;
            }

            makeFakePhotoForRenderBuffer();
        }

        if (!getPictureDrum().isMaskValid()) {
            Debugger.e(TAG, "[rebuildRenderBuffer] Mask isnot valid, Picture = "+getID());

            mNeedRebuffer = true;
            invaliate();
            return;
        }

        if (mPhotoAnimator == null) {
            Debugger.e(TAG, "[rebuildRenderBuffer] Photo animator is not ready, Picture = "+getID());

            mNeedRebuffer = true;
            invaliate();
            return;
        }

        Transform t = getTransform();
        Bitmap renderBuffer = getPictureDrum().mRenderBuffer;

        // The buffer is created lazily at the transform's size, with the dimensions truncated to
        // int, and reused while it is not recycled.
        if (renderBuffer == null || renderBuffer.isRecycled()) {
            int bufferWidth = (int) t.getWidth();
            int bufferHeight = (int) t.getHeight();
            renderBuffer = Bitmap.createBitmap(bufferWidth, bufferHeight, Config.Render.BITMAP_DISPLAY_COLOR_SIZE);
            getPictureDrum().mRenderBuffer = renderBuffer;

            Debugger.w(TAG, String.format("[rebuildRenderBuffer] "+getID()+" create RenderBuffer with %dx%d - "+Config.Render.BITMAP_DISPLAY_COLOR_SIZE,
                    bufferWidth, bufferHeight));
        }

        Photo photo = getPictureDrum().mPhoto;
        int pw = photo.getWidth();
        int ph = photo.getHeight();

        // Falls back to scale 1 when the photo reports a non-positive size.
        if (pw > 0 && ph > 0) {
            mFillPolygonScale = ImageUtils.fitLimitScale(pw, ph, (int) t.getWidth(), (int) t.getHeight());
        } else {
            mFillPolygonScale = 1;
        }

        // Make render result
        synchronized (mBufferLock) {
            {
                int x = renderBuffer.getWidth();
                int y = renderBuffer.getHeight();
                // This centres the scaled photo in the buffer. With a 400x300 buffer, an 800x400
                // photo and scale 0.5, the photo is drawn at 400x200 and the offset is (0, 50).
                mFillPolygonOffset.set((x - pw * mFillPolygonScale) * .5f, (y - ph * mFillPolygonScale) * .5f);
            }

            Bitmap renderOutlineBuffer = getPictureDrum().mRenderBuffer;

            int a = mPhotoAnimator.getAlpha();
            mNormalPaint.setAlpha(a);

            Canvas c = new Canvas(renderOutlineBuffer);
            // Clearing is needed because the mask pass only affects pixels the mask bitmap covers.
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            c.save();

            // Canvas operations apply to points in reverse order: photo pixels are scaled first,
            // then offset, then moved by the animator matrix.
            Matrix m = mPhotoAnimator.getTransformMatrix();
            c.concat(m);
            c.translate(mFillPolygonOffset.x, mFillPolygonOffset.y);
            c.scale(mFillPolygonScale, mFillPolygonScale);

            // The photo and the mask are each read under their own drum read lock while being
            // drawn.
            getPictureDrum().readPhotoLock();
            getPictureDrum().mPhoto.mPhoto.draw(c, null, mNormalPaint);
            getPictureDrum().readPhotoUnlock();

            // Restoring first draws the mask untransformed at the buffer origin, matching the
            // space used by isTouchedInMask.
            c.restore();

            getPictureDrum().readMaskLock();
            c.drawBitmap(getPictureDrum().mMask, 0, 0, mMaskPaint);
            getPictureDrum().readMaskUnlock();
        }

        mPhotoAnimator.debut();

        mNeedRebuffer = false;
    }

    /**
     * Once the animator is cleared, the null-guarded photo operations do nothing and
     * rebuildRenderBuffer stops at the animator check.
     */
    @Override
    public void recycle() {
        super.recycle();

        mPhotoAnimator = null;
    }

    final protected MaskedPictureAnimator getPhotoAnimator() {
        return mPhotoAnimator;
    }

    /**
     * Marks the buffer dirty and asks for a redraw, so the next onDraw rebuilds it.
     */
    final protected void requestRebuffer() {
        mNeedRebuffer = true;
        invaliate();
    }

    @Override
    public void reset() {
        super.reset();

        invaliate();
    }

    public void showPhoto() {
        if (mPhotoAnimator != null) {
            mPhotoAnimator.showPhoto();
            invaliate();
        }
    }

    private void transaltePhoto(float dx, float dy) {
        if (mPhotoAnimator != null) {
            mPhotoAnimator.scroll(dx, dy);
            requestRebuffer();
        }
    }

    private void scaleAndRotatePhoto(float scale, float rotation, float px, float py) {
        if (mPhotoAnimator != null) {
            mPhotoAnimator.scaleAndRotate(px, py, rotation, scale);
            requestRebuffer();
        }
    }

    private void endScaleAndRotatePhoto(float scale, float rotation, float px, float py) {
        if (mPhotoAnimator != null) {
            mPhotoAnimator.endScaleAndRotate(px, py, rotation, scale);
            requestRebuffer();
        }
    }

    /**
     * Asks the animator to snap the photo back, then rebuilds the buffer.
     */
    private void snapback() {
        if (mPhotoAnimator != null) {
            mPhotoAnimator.snapback();
            requestRebuffer();
        }
    }

    /**
     * The neighbour's lock is taken first, then this picture's lock.
     */
    public void swapPhoto(MaskedPicture neighbor) {
        if (neighbor != null) {
            neighbor.writeLock();
            writeLock();

            // Dropping a picture on itself replays the accumulated scroll with the opposite sign,
            // which undoes the drag. Scrolls of 10 and 5 moved the photo by -15, and this adds 15.
            if (neighbor == this) {
                neighbor.writeUnlock();
                writeUnlock();

                transaltePhoto(mScrollDistanceWhenDown.x, mScrollDistanceWhenDown.y);

                return;
            }

            try {
                // The finally block releases both locks even on this early return.
                if (getPictureDrum() == null || neighbor.getPictureDrum() == null) {
                    return;
                }

                Photo tmp = getPictureDrum().getPhoto();

                getPictureDrum().setPhoto(neighbor.getPictureDrum().getPhoto());
                neighbor.getPictureDrum().setPhoto(tmp);

                // Each side snaps back, is force-hidden and then shown so the new photo animates
                // in, and is rebuffered.
                neighbor.snapback();
                neighbor.getPhotoAnimator().forceHidePhoto();
                neighbor.getPhotoAnimator().showPhoto();
                neighbor.requestRebuffer();

                snapback();
                getPhotoAnimator().forceHidePhoto();
                getPhotoAnimator().showPhoto();
                requestRebuffer();
            }
            finally {
                neighbor.writeUnlock();
                writeUnlock();
            }
        }
    }

    /**
     * When compute reports that the animator changed this tick, the buffer is marked dirty and
     * true is returned so the caller keeps updating.
     */
    @Override
    public boolean updateTransform(long timeInMillis, long elapsedTimeMillis) {
        if (mPhotoAnimator != null && mPhotoAnimator.compute()) {
            mNeedRebuffer = true;
            return true;
        }

        return false;
    }
    @Override
    public String getClassName() {
        return "MaskedPicture";
    }
    @Override
    public boolean draw(Canvas canvas) {
        return super.draw(canvas);
    }

    /**
     * Builds a placeholder the size of the transform, filled with the resource colour and showing
     * the tip text wrapped and centred. It replaces photo.mPhoto under the photo's write lock as a
     * one-frame PhotoBitmap that keeps the old photo's system bars.
     */
    private void makeFakePhotoForRenderBuffer() {
        Resources res = getCoBox().getContext().getResources();
        int c = res.getColor(R.color.fake_photo_color);
        int tc = res.getColor(R.color.fake_photo_font_color);
        float ts = res.getDimensionPixelSize(R.dimen.fake_photo_font_size);
        String fakePhotoString = res.getString(R.string.collage_fake_photo_tip);

        Photo photo = getPictureDrum().mPhoto;
        Transform t = getTransform();

        int w = (int) t.getWidth();
        int h = (int) t.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        TextPaint p = new TextPaint();
        Canvas canvas = new Canvas(bitmap);

        p.setTextAlign(Paint.Align.LEFT);
        p.setTextSize(ts);
        p.setColor(tc);
        p.setAntiAlias(true);

        StaticLayout layout = new StaticLayout(fakePhotoString, p, w, Layout.Alignment.ALIGN_CENTER, 1, 0, true);

        canvas.drawColor(c);
        // Vertical centring: with h = 600 and a layout 100 pixels tall, the text starts at y =
        // 250.
        canvas.translate(0, (h - layout.getHeight()) * .5f);
        layout.draw(canvas);

        photo.lockWrite();

        List<Bitmap> frames = new ArrayList<Bitmap>();
        frames.add(bitmap);
        PhotoBitmap pb = new PhotoBitmap(frames, photo.mPhoto.getSystemBars());
        photo.mPhoto = pb;
        pb.trim(pb.getTrimSize());
        photo.unlockWrite();
    }

    /**
     * Sum of the scroll values since the last onDown, used by swapPhoto to undo a drag.
     */
    private PointF mScrollDistanceWhenDown = new PointF();
    private boolean mIsDowned = false;
    private boolean mIsTouched = false;
    private boolean mIsHovered = false;

    /**
     * Together with mIsFiredSelectedEvent, this limits the selected event to one per press; both
     * reset in onUp.
     */
    private boolean mIsBypassSelectedEvent = false;
    private boolean mIsFiredSelectedEvent = false;

    /**
     * Starts true so the first onDraw builds the buffer.
     */
    private boolean mNeedRebuffer = true;

    private MaskedPictureAnimator mPhotoAnimator = null;
    private String mHintSrc = null;

    private Paint mNormalPaint = null;
    private Paint mMaskPaint = null;
    private Paint mRenderPaint = null;
    private Paint mOverlayRenderPaint = null;

    /**
     * The fit scale and centring offset last computed in rebuildRenderBuffer.
     */
    private float mFillPolygonScale = 1;
    private PointF mFillPolygonOffset = new PointF();

    /**
     * Guards the render buffer between drawing and rebuilding.
     */
    private final Object mBufferLock = new Object();

    private GestureRecognizer.GestureStatistics mGestureStatistics = null;
}
