/*
 * Lays out photo pictures in one vertical column and lets the user drag a long-pressed picture to
 * a new slot. layout() scales each decoded picture to the inner width and stacks them with
 * spacing. It returns true, asking for another pass, while any photo is still undecoded or when a
 * mask is first applied; a photo that failed to decode gets a placeholder bitmap first. A long
 * press records every picture's rectangle in the PictureAreaAnimator. Hover events then drive
 * updateTransform, which swaps list order and moves the pictures each frame. Hover leave restores
 * the recorded rectangles and sends the floating picture to its final slot.
 */
package com.oppo.cobox.render.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.oppo.cobox.animation.PictureAreaAnimator;
import com.oppo.cobox.dataset.Photo;
import com.oppo.cobox.dataset.loader.DecodeState;
import com.oppo.cobox.kernel.Transform;
import com.oppo.cobox.render.Picture;
import com.oppo.cobox.render.PictureArea;
import com.oppo.photoeditor.process.PhotoBitmap;
import com.oppo.photoeffects.Config;
import com.lanmenix.talnoren.R;

import java.util.List;

import app.talnoren.BitmapUtils2;

public class VerticalPictureArea extends PictureArea {

    /**
     * Built on the area's own transform; it holds the recorded positions, the selected index and
     * the empty index that the drag logic uses.
     */
    private PictureAreaAnimator mPictureAreaAnimator = null;

    /**
     * Picture that follows the pointer after a long press; null when no drag is active.
     */
    private PhotoPicture mSelectedFloatPicture = null;
    /**
     * Last hover point in raw screen coordinates; the object is reused and updateTransform
     * unprojects it each frame.
     */
    private PointF mHoverPoint = null;
    /**
     * True from recordPositionList until restorePositionList, so restoring happens once per
     * recorded drag.
     */
    private boolean mIsRecordedPositionList = false;

    /**
     * Set the first time a mask is applied, so that pass returns true and layout runs once more;
     * cleared by any undecoded photo, by a missing mask and by a reset.
     */
    private boolean mHasSetMask = false;

    /**
     * get class name
     *
     * @return class name
     */
    @Override
    public String getClassName() {
        return "VerticalPictureArea";
    }

    @Override
    protected void onMaskInvalidate() {
        /**
         * layout to get all pictures' dest coordinates(translate, scale...)
         */
        requestPostLayout();
    }

    public VerticalPictureArea(Context context) {
        super(context);
        mPictureAreaAnimator = new PictureAreaAnimator(getTransform());
    }

    /**
     * Returns false at once if already laid out; otherwise returns true when another pass is
     * needed.
     */
    @Override
    public boolean layout() {
        if (isLayouted()) {
            return false;
        }
        boolean result = false;

        Transform t = getTransform();
        final float width = t.getWidth();
        final float paddingTop = t.getPaddingTop();
        final float paddingLeft = t.getPaddingLeft();
        final float paddingX = paddingLeft + t.getPaddingRight();
        final float picturePaddingWidth = width - paddingX;

        float currentTop = paddingTop;

        final List<Picture> pictureList = getPictureList();
        final int pictureCount = pictureList.size();
        for (int i = 0; i < pictureCount; ++i) {
            PhotoPicture picture = (PhotoPicture)pictureList.get(i);
            // Invalid photos are skipped and add no height, but spacing is still decided by list
            // index, so only index 0 goes without it.
            if (picture.getPictureDrum().isPhotoValid() == false) {
                continue ;
            }

            Photo photo = picture.getPictureDrum().mPhoto;
            DecodeState decodeState = photo.getDecodeState();
            // An undecoded photo adds no height and sets result, so the layouted flag stays false
            // and layout is run again.
            switch (decodeState) {
                case UNINITIALIZED:
                    mHasSetMask = false;
                    // not decoded yet, layout again later
                    result = true;
                    break ;
                case PREPARED:
                    mHasSetMask = false;
                    result = true;
                    break ;
                case DECODING:
                    mHasSetMask = false;
                    result = true;
                    break ;
                // The placeholder replaces the photo's bitmap, then the code falls into DECODED so
                // the photo is placed like any decoded one.
                case ERROR:
                    // fall through
                    makeFakePhotoForRenderBuffer(photo);
                case DECODED:
                    float scale = 1.0f;

                    int neededWidth = 0;
                    int neededHeight = 0;

                    // The mask comes from the area's drum, not the picture's, and is applied to
                    // every picture; when present, its size instead of the photo's drives the
                    // layout.
                    Bitmap maskHint = getPictureDrum().mMask;
                    if (maskHint != null) {
                        if (!mHasSetMask) {
                            mHasSetMask = true;
                            result = true;
                        }
                        picture.setMask(maskHint);
                        picture.setHint(getPictureDrum().mHint);
                        neededWidth = maskHint.getWidth();
                        neededHeight = maskHint.getHeight();
                    } else {
                        mHasSetMask = false;
                        neededWidth = photo.getWidth();
                        neededHeight = photo.getHeight();
                    }

                    // Fits the needed width to the inner width; e.g. width 1080 with paddings
                    // 40+40 gives 1000, a 500-wide mask gives scale 2.0 and a 300 height becomes
                    // 600. A zero width keeps scale 1.
                    if (neededWidth > 0) {
                        scale = picturePaddingWidth / neededWidth;
                    }

                    final float translateX = paddingLeft;
                    float translateY;
                    if (i == 0) {
                        translateY = currentTop;
                    } else {
                        translateY = currentTop + getSpacing();
                    }

                    picture.getTransform().setScale(scale);
                    picture.jumpTo(translateX, translateY);

                    // Advances to the picture's bottom edge; e.g. top 40 plus 600 gives 640, and
                    // the next picture starts at 640 plus spacing.
                    currentTop = translateY + (neededHeight * scale);
                    break;
            }
        }

        // Total height is the content bottom plus bottom padding; the translate rect's bottom is
        // moved so the rect matches it.
        float height = currentTop + t.getPaddingBottom();
        RectF translate = t.mTranslate;
        translate.bottom = translate.top + height; // height will change after layout
        setHeight(height);

        // The layouted flag is set only when no further pass was requested, so the isLayouted
        // check at the top lets later passes run.
        if (!result) {
            setLayoutedFlag(true);
        } else {
            setLayoutedFlag(false);
        }
        return result;
    }

    /**
     * Paints a placeholder: a background colour with the tip text centred. It is sized from the
     * photo's existing bitmap if there is one, otherwise from the area, otherwise from config
     * defaults. The result replaces photo.mPhoto.
     */
    private void makeFakePhotoForRenderBuffer(Photo photo) {
        Resources res = getCoBox().getContext().getResources();
        final int background_color = res.getColor(R.color.fake_photo_color);
        final int textColor = res.getColor(R.color.fake_photo_font_color);
        final float textSize = res.getDimensionPixelSize(R.dimen.fake_photo_font_size);
        final String text = res.getString(R.string.collage_fake_photo_tip);

        Transform at = getTransform();
        int width = (int)at.getWidth();
        int height = (int)at.getHeight();

        PhotoBitmap pb = null;
        if (photo != null) {
            pb = photo.mPhoto;
        }

        Bitmap b = null;
        Bitmap old = null;
        if (pb != null) {
            old = BitmapUtils2.joinBitmaps("PhotoEditor", pb.getBitmaps());
        }

        // A missing or recycled source gets a new RGB_565 bitmap of the area size, using the
        // defaults when that size is zero or negative.
        if (pb == null || pb.isRecycled()) {
            if (width <= 0) {
                width = Config.ResourceParse.LOADER_FAKE_PHOTO_DEFAULT_WIDTH;
            }
            if (height <= 0) {
                height = Config.ResourceParse.LOADER_FAKE_PHOTO_DEFAULT_HEIGHT;
            }

            b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } else {
            // A Canvas needs a mutable bitmap, so an immutable joined bitmap is copied into a
            // mutable one and a mutable one is drawn over directly; if joining gave null, nothing
            // is drawn.
            if (old == null || old.isMutable()) {
                b = old;
                width = pb.getWidth();
                height = pb.getHeight();
            } else {
                b = old.copy(old.getConfig(), true);
                width = b.getWidth();
                height = b.getHeight();
            }
        }

        if (b != null && !b.isRecycled()) {
            TextPaint textPaint = new TextPaint();
            Canvas canvas = new Canvas(b);

            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            textPaint.setAntiAlias(true);

            // Wraps the tip text to the bitmap width, centring each line.
            StaticLayout staticLayout = new StaticLayout(text, textPaint, width,
                    Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);

            canvas.drawColor(background_color);

            final float tx = 0;
            // Centres the text block vertically; e.g. height 400 and text height 100 give an
            // offset of 150.
            final float ty = (height - staticLayout.getHeight()) * 0.5f;
            canvas.translate(tx, ty);

            staticLayout.draw(canvas);
        }

        if (photo != null) {
            // The bitmap is swapped while holding the photo's write lock.
            photo.lockWrite();
            photo.mPhoto = new PhotoBitmap(b);
            photo.unlockWrite();
        }
    }

    /**
     * The animator gets unprojected coordinates, while mHoverPoint keeps screen coordinates for
     * later unprojection.
     */
    @Override
    public boolean onHover(float x, float y) {
        PointF p = getTransform().unprojectToOrginal(x, y);
        mPictureAreaAnimator.onHoverEvent(p.x, p.y);
        if (mHoverPoint == null) {
            mHoverPoint = new PointF(x, y);
        } else {
            mHoverPoint.x = x;
            mHoverPoint.y = y;
        }
        return super.onHover(x, y);
    }

    /**
     * Recorded rectangles are restored first, then the floating picture is sent to its final slot.
     */
    @Override
    public boolean onHoverLeave(float x, float y) {
        PointF p = getTransform().unprojectToOrginal(x, y);
        mPictureAreaAnimator.onHoverLeaveEvent(p.x, p.y);

        restorePositionList();
        adjustBackSelectedFloatPictureAndFree();

        return super.onHoverLeave(x, y);
    }

    /**
     * Only a PhotoPicture becomes the floating picture; a null picture is just passed to the
     * superclass.
     */
    @Override
    public void onLongPressed(Picture picture, float x, float y) {
        PointF p = getTransform().unprojectToOrginal(x, y);
        if (picture != null) {
            recordPositionList(picture);
            if (picture instanceof PhotoPicture) {
                mSelectedFloatPicture = (PhotoPicture)picture;
            }
            mPictureAreaAnimator.onLongPressedEvent(picture, p.x, p.y);
        }
        super.onLongPressed(picture, x, y);
    }

    /**
     * Clears the drag and mask state before the base reset.
     */
    @Override
    protected void onResetReadyToRender() {
        mSelectedFloatPicture = null;
        mHoverPoint = null;
        mIsRecordedPositionList = false;
        mHasSetMask = false;
        super.onResetReadyToRender();
    }

    /**
     * Each frame runs the animator. While dragging, the pointer's slot is found, that slot is
     * swapped with the empty slot, the other pictures are animated toward their positions and the
     * floating picture is centred on the pointer. Returns true if the base class or the animator
     * needs more frames.
     */
    @Override
    public boolean updateTransform(long currentTime, long deltaTime) {
        boolean needLoop = false;
        needLoop = mPictureAreaAnimator.compute();
        mPictureAreaAnimator.setSpacing(getSpacing());

        if (mSelectedFloatPicture != null && mHoverPoint != null) {

            Transform area = getTransform();
            PointF center = area.unprojectToOrginal(mHoverPoint.x, mHoverPoint.y);

            Transform t = mSelectedFloatPicture.getTransform();
            // Drawn size is scale times rect size; e.g. a 500x300 rect at scale 2 is 1000x600, so
            // a pointer at (540, 900) gives left 40 and top 600.
            float width = t.mScale * t.mTranslate.width();
            float height = t.mScale * t.mTranslate.height();
            float left = center.x - width * 0.5f;
            float top = center.y - height * 0.5f;

            final int selectedPictureIndex = mPictureAreaAnimator.injectNewPicturePosition(
                    center.x, center.y
            );

            // The child list and the animator's position list are swapped with the same indices so
            // they stay aligned.
            swapChildrenOrder(selectedPictureIndex, mPictureAreaAnimator.getEmptyIndex());
            mPictureAreaAnimator.swapPositionList(selectedPictureIndex, mPictureAreaAnimator.getEmptyIndex());
            mPictureAreaAnimator.computePositionList(selectedPictureIndex);

            RectF position = null;
            final List<Picture> pictureList = getPictureList();
            final int pictureCount = pictureList.size();
            for (int i = 0; i < pictureCount; ++i) {
                PhotoPicture picture = (PhotoPicture)pictureList.get(i);
                // Pictures without a position from the animator stay where they are.
                if ((position = mPictureAreaAnimator.getPosition(i)) != null) {
                    picture.moveTo(position.left, position.top);
                }
            };
            // The floating picture jumps last, overriding any moveTo the loop gave it.
            mSelectedFloatPicture.jumpTo(left, top);
        }
        return super.updateTransform(currentTime, deltaTime) || needLoop;
    }

    /**
     * Stores every picture's rect and scale by index. The selected index is the picture whose top
     * is nearest the selected picture's top; with strict less-than, a tie keeps the earlier index,
     * and an empty list leaves -1.
     */
    private void recordPositionList(Picture selectPicture) {
        mIsRecordedPositionList = true;
        final List<Picture> pictureList = getPictureList();
        final int pictureNum = pictureList.size();
        float y = selectPicture.getTransform().mTranslate.top;
        float j = Float.MAX_VALUE;
        int selectPictureIndex = -1;
        for (int i = 0; i < pictureNum; ++i) {
            Picture picture = (Picture) pictureList.get(i);
            float temp = Math.abs(y - picture.getTransform().mTranslate.top);
            if (temp < j) {
                j = temp;
                selectPictureIndex = i;
            }
            mPictureAreaAnimator.recordPositionList(i, picture.getTransform().mTranslate,
                    picture.getTransform().mScale);
        }
        mPictureAreaAnimator.setSelectedPicture(selectPicture, selectPictureIndex);
    }

    /**
     * Copies each recorded rect back into the picture's translate rect in place; pictures the
     * animator returns null for are left as they are.
     */
    private void restorePositionList() {
        if (mIsRecordedPositionList) {
            mIsRecordedPositionList = false;
            final List<Picture> pictureList = getPictureList();
            final int pictureNum = pictureList.size();
            for (int i = 0; i < pictureNum; ++i) {
                Picture picture = (Picture)pictureList.get(i);
                RectF position = mPictureAreaAnimator.restorePositionList(i);
                if (position != null) {
                    RectF rectF = picture.getTransform().mTranslate;
                    rectF.left = position.left;
                    rectF.right = position.right;
                    rectF.top = position.top;
                    rectF.bottom = position.bottom;
                }
            }
        }
    }

    /**
     * The floating picture is released only when the animator supplies a final position; otherwise
     * it stays selected until onResetReadyToRender.
     */
    private void adjustBackSelectedFloatPictureAndFree() {
        if (mSelectedFloatPicture != null) {
            RectF restPosition = mPictureAreaAnimator.getFinalPosition();
            if (restPosition != null) {
                mSelectedFloatPicture.moveTo(restPosition.left, restPosition.top);
                mSelectedFloatPicture = null;
            }
        }
    }

    /**
     * Does nothing for out-of-range or equal indexes. Otherwise it swaps the two list entries,
     * putting the fromIndex picture at toIndex, and notifies listeners through
     * fireOnContentChanged.
     */
    private void swapChildrenOrder(int toIndex, int fromIndex) {
        final List<Picture> pictureList = getPictureList();
        final int size = pictureList.size();
        if (toIndex >= size ||
                toIndex < 0 ||
                fromIndex >= size ||
                fromIndex < 0 ||
                toIndex == fromIndex) {
            return ;
        }
        Picture picture1 = pictureList.get(fromIndex);
        Picture picture2 = pictureList.get(toIndex);
        pictureList.set(toIndex, picture1);
        pictureList.set(fromIndex, picture2);

        fireOnContentChanged();
    }

    /**
     * Both size getters read the area's transform.
     */
    @Override
    public float getHeight() {
        return getTransform().getHeight();
    }

    @Override
    public float getWidth() {
        return getTransform().getWidth();
    }
}
