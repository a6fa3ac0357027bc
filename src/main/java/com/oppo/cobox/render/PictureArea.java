/*
 * Groups child Picture objects into one clipped area that draws, animates, resets and recycles
 * them together. setPhotoPictureSet adopts new children, points their listener slots at this area,
 * which fans each event out to its item-listener lists, and requests a layout. requestLayout
 * clears mHasLayouted and invalidates; layout() then reports whether that work was already done,
 * so layout runs once per request. Each frame, updateTransform gathers the children's refresh and
 * readiness, onDraw fills a background under the area's transform and clip before drawing the
 * children, and onDrawOverlay repeats the transform and clip for the children's overlays.
 */
package com.oppo.cobox.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.oppo.cobox.dataset.Photo;
import com.oppo.cobox.kernel.Transform;
import com.oppo.cobox.view.CollageView;

import java.util.ArrayList;
import java.util.List;

public abstract class PictureArea extends Picture
        implements
        Picture.OnClickedListener,
        Picture.OnSelectedListener,
        Picture.OnHoveredListener,
        Picture.OnLongPressedListener {

    private String mHintSrc = null;    // 提示图
    private String mMaskSrc = null;
    private int mBackgroundColor = Color.TRANSPARENT;
    /**
     * Width and height reported by getWidth and getHeight; unlike in Picture, setting them leaves
     * the Transform untouched.
     */
    private float mSolutionWidth = 0;
    private float mSolutionHeight = 0;
    private float mSpacing = 0;
    /**
     * False after construction and after requestLayout, requestPostLayout or onResetReadyToRender;
     * layout() and setLayoutedFlag set it.
     */
    private boolean mHasLayouted = false;
    /**
     * Reused by onDraw on every frame to hold the clip rect in the area's local coordinates.
     */
    private RectF mClipRect = new RectF();

    private List<Photo> mPhotoList = null;                                          // 图片集
    private List<Picture> mPhotoPictureList = null;                                 // 图片渲染类集
    private List<OnClickedListener> mOnItemClickedListeners = null;                 // 点击监听
    private List<OnSelectedListener> mOnItemSelectedListeners = null;               // 选择监听
    private List<OnHoveredListener> mOnItemHoveredListeners = null;                 // 移动监听
    private List<OnLongPressedListener> mOnItemLongPressedListeners = null;         // 长按监听
    private CollageView.OnContentChangedListener mOnContentChangedListener = null;  // 内容变化事件

    public PictureArea(Context context) {
        super(context);
        notReadyToRender();
        mPhotoList = new ArrayList<>();
        mPhotoPictureList = new ArrayList<>();
        initializeListener();
    }

    /**
     * 初始化所有回调
     */
    private void initializeListener() {
        mOnItemClickedListeners = new ArrayList<>();
        mOnItemSelectedListeners = new ArrayList<>();
        mOnItemHoveredListeners = new ArrayList<>();
        mOnItemLongPressedListeners = new ArrayList<>();
    }

    /**
     * 设置图片集并重新布局
     * @param photoList 图片集
     */
    @Deprecated
    public void setPhotoSet(List<Photo> photoList) {
        List<Photo> diff = new ArrayList<>();
        for (Photo photo : photoList) {
            if (!mPhotoList.contains(photo)) {
                diff.add(photo);
            }
        }

        mPhotoList.addAll(diff);
        requestLayout();
    }

    /**
     * 设置渲染图片集
     * @param pictureLists 图片渲染集
     */
    public void setPhotoPictureSet(List<Picture> pictureLists) {
        // A picture counts as already present when a stored picture's drum holds the same mPhoto
        // reference, compared with == rather than equals. Only new pictures are registered and
        // configured; stored ones stay as they are.
        List<Picture> diff = new ArrayList<>();
        for (Picture picture : pictureLists) {
            boolean isIn = false;
            for (Picture photo : mPhotoPictureList) {
                if (photo.getPictureDrum().mPhoto == picture.getPictureDrum().mPhoto) {
                    isIn = true;
                    break;
                }
            }

            if (!isIn) {
                // New pictures are registered with the area's gesture recognizer when there is
                // one, and each child is also handed that same recognizer, even when it is null.
                GestureRecognizer recognizer = getGestureRecognizer();
                if (recognizer != null) {
                    recognizer.registerGestureListener(picture);
                }

                diff.add(picture);
                // New children take the area's mask path as their source and start as not ready;
                // their events then come back through this area's listener methods below.
                picture.setSrc(getMaskSrc());
                picture.notReadyToRender();
                picture.setGestureRecognizer(recognizer);
                picture.setOnClickedListener(this);
                picture.setOnHoveredListener(this);
                picture.setOnSelectedListener(this);
                picture.setOnLongPressedListener(this);
            }
        }

        mPhotoPictureList.addAll(diff);
        requestLayout();
    }

    // 重设布局
    public void requestLayout() {
        mHasLayouted = false;
        invaliate();
    }

    // 可以在子线程重设布局时调用
    public void requestPostLayout() {
        mHasLayouted = false;
        postInvalidate();
    }

    // 布局
    public boolean layout() {
        if (mHasLayouted) {
            return true;
        }

        mHasLayouted = true;
        return false;
    }

    @Override
    public void recycle() {
        // Runs the base cleanup first, then marks each child not ready and recycles it before the
        // lists are emptied. The registered item listeners are dropped too, so they must be added
        // again before events reach any caller.
        super.recycle();
        notReadyToRender();

        for (Picture picture : mPhotoPictureList) {
            picture.notReadyToRender();
            picture.recycle();
        }

        mPhotoList.clear();
        mPhotoPictureList.clear();

        mOnItemClickedListeners.clear();
        mOnItemSelectedListeners.clear();
        mOnItemHoveredListeners.clear();
        mOnItemLongPressedListeners.clear();
    }

    /**
     * Also clears the layout flag, so the next layout() call returns false and layout runs again;
     * the reset is passed on to every child.
     */
    @Override
    protected void onResetReadyToRender() {
        mHasLayouted = false;
        notReadyToRender();

        for (Picture picture : mPhotoPictureList) {
            picture.dispatchResetReadyToRenderEvent();
        }
    }

    /**
     * Each child-event handler forwards to every registered item listener in registration order. A
     * listener added twice is called twice, and a hover-leave arrives with a null target.
     */
    @Override
    public void onClicked(Picture target, float x, float y) {
        for (OnClickedListener item : mOnItemClickedListeners) {
            item.onClicked(target, x, y);
        }
    }

    @Override
    public void onSelected(Picture target) {
        for (OnSelectedListener item : mOnItemSelectedListeners) {
            item.onSelected(target);
        }
    }

    @Override
    public void onHovered(Picture target, float x, float y) {
        for (OnHoveredListener item : mOnItemHoveredListeners) {
            item.onHovered(target, x, y);
        }
    }

    @Override
    public void onLongPressed(Picture target, float x, float y) {
        for (OnLongPressedListener item : mOnItemLongPressedListeners) {
            item.onLongPressed(target, x, y);
        }
    }

    /**
     * 通知绘图区域内容已变更
     */
    protected void fireOnContentChanged() {
        if (mOnContentChangedListener != null) {
            mOnContentChangedListener.onContentChangedListener();
        }
    }

    /**
     * 通知遮罩已失效
     */
    public void notifyMaskInvalidate() {
        onMaskInvalidate();
    }

    protected void onMaskInvalidate() {
        // Nothing to do
    }

    @Override
    public void onOffscreenStart() {
        for (Picture picture : mPhotoPictureList) {
            picture.onOffscreenStart();
        }
    }

    @Override
    public void onOffscreenEnd() {
        for (Picture picture : mPhotoPictureList) {
            picture.onOffscreenEnd();
        }
    }

    /**
     * ORs the children's refresh flags and ANDs their readiness. With no children, isReady stays
     * true and needToRefresh stays false, so the area becomes ready and returns false. If any
     * child is not ready, true is returned so that another frame is requested.
     */
    @Override
    public boolean updateTransform(long currTimeMillis, long animationPeriod) {
        boolean needToRefresh = false;
        boolean isReady = true;

        for (Renderable item : mPhotoPictureList) {
            needToRefresh |= item.updateTransform(currTimeMillis, animationPeriod);
            isReady &= item.isReadyToRender();
        }

        if (isReady) {
            readyToRender();
        } else {
            needToRefresh |= true;
        }

        return needToRefresh;
    }

    @Override
    public boolean onDraw(Canvas canvas) {
        Transform transform = getTransform();

        canvas.save();
        // Concatenates the area's matrix and saves the resulting canvas matrix into mRenderMatrix
        // before the AABB is refreshed, so both reflect this frame.
        canvas.concat(transform.computeTransformMatrix());
        canvas.getMatrix(transform.mRenderMatrix);

        transform.updateAABBBox();
        final int color = getBackgroundColor();
        // Scales the background color's alpha byte by the transform alpha (0 to 255). For example,
        // transform alpha 128 with color alpha 255 gives 128, as does transform alpha 255 with
        // color alpha 128; the cast to int truncates.
        final int alpha = (int) (transform.getAlpha() / 255.0f * ((color >>> 24) / 255.0f) * 255.0f);
        // The clip is in local coordinates after the concat and is sized to the translate rect, so
        // children drawing beyond it are cut off.
        mClipRect.set(0, 0, transform.mTranslate.width(), transform.mTranslate.height());
        canvas.clipRect(mClipRect);

        // Puts the computed alpha in the top byte and keeps the color's RGB: alpha 128 with color
        // 0xFF336699 gives 0x80336699.
        canvas.drawColor(((alpha << 24) & ~0x00ffffff) | (color & 0x00ffffff));

        // The area is marked ready before its children draw, whatever their own readiness.
        readyToRender();

        boolean needToRefresh = false;
        for (Renderable item : mPhotoPictureList) {
            needToRefresh |= item.draw(canvas);
        }

        canvas.restore();
        return needToRefresh;
    }

    /**
     * Uses the same transform, render-matrix capture and clip as onDraw but paints no background;
     * only the children's overlays are drawn, not Picture's debug boxes for the area itself.
     */
    @Override
    public boolean onDrawOverlay(Canvas canvas) {
        Transform transform = getTransform();

        canvas.save();
        canvas.concat(transform.computeTransformMatrix());
        canvas.getMatrix(transform.mRenderMatrix);

        transform.updateAABBBox();

        RectF clipRect = new RectF(0, 0,
                transform.mTranslate.width(),
                transform.mTranslate.height());
        canvas.clipRect(clipRect);

        boolean needToRefresh = false;
        for (Renderable item : mPhotoPictureList) {
            needToRefresh |= item.drawOverlay(canvas);
        }

        canvas.restore();
        return needToRefresh;
    }

    public final boolean isLayouted() {
        return mHasLayouted;
    }

    protected final void setLayoutedFlag(boolean value) {
        this.mHasLayouted = value;
    }

    public final int getBackgroundColor() {
        return mBackgroundColor;
    }

    public final void setBackgroundColor(int color) {
        this.mBackgroundColor = color;
    }

    /**
     * Returns the stored size rather than the Transform's, so the layout size and the drawn size
     * can differ.
     */
    @Override
    public float getWidth() {
        return mSolutionWidth;
    }

    @Override
    public void setWidth(float value) {
        mSolutionWidth = value;
    }

    @Override
    public float getHeight() {
        return mSolutionHeight;
    }

    @Override
    public void setHeight(float value) {
        mSolutionHeight = value;
    }

    public final float getSpacing() {
        return mSpacing;
    }

    public final void setSpacing(float value) {
        mSpacing = value;
    }

    public String getHintSrc() {
        return mHintSrc;
    }

    public void setHintSrc(String hintSrc) {
        this.mHintSrc = hintSrc;
    }

    public String getMaskSrc() {
        return mMaskSrc;
    }

    public void setMaskSrc(String maskSrc) {
        this.mMaskSrc = maskSrc;
    }

    public void setOnContentChangedListener(final CollageView.OnContentChangedListener listener) {
        mOnContentChangedListener = listener;
    }

    /**
     * 注册回调，如果需要监听某个区域的事件，需要实现在子类实现监听器
     */
    public void setOnItemClickedListener(OnClickedListener listener) {
        // Appends without checking for duplicates; listeners are only removed by recycle, which
        // clears every list.
        mOnItemClickedListeners.add(listener);
    }

    /**
     * 注册回调，如果需要监听某个区域的事件，需要实现在子类实现监听器
     */
    public void setOnItemSelectedListener(OnSelectedListener listener) {
        mOnItemSelectedListeners.add(listener);
    }

    /**
     * 注册回调，如果需要监听某个区域的事件，需要实现在子类实现监听器
     */
    public void setOnItemHoveredListener(OnHoveredListener listener) {
        mOnItemHoveredListeners.add(listener);
    }

    /**
     * 注册回调，如果需要监听某个区域的事件，需要实现在子类实现监听器
     */
    public void setOnItemLongPressedListener(OnLongPressedListener listener) {
        mOnItemLongPressedListeners.add(listener);
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes what the area draws,
     * updates and recycles.
     */
    protected List<Picture> getPictureList() {
        return mPhotoPictureList;
    }
}
