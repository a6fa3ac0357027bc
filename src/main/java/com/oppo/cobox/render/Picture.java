/*
 * Defines the abstract base for drawable picture nodes: it holds an ID, a resource path, a fill
 * flag, a render type and a PictureDrum, and forwards its geometry setters to the Transform
 * returned by getTransform. Drawing goes through draw and drawOverlay, which call the onDraw and
 * onDrawOverlay hooks. The base onDraw only marks the node ready, and the base overlay paints
 * debug boxes. Touch callbacks are held in one slot per kind and raised through the protected fire
 * methods. makeBackup snapshots the transform so that reset can restore it later.
 */
package com.oppo.cobox.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.oppo.cobox.dataset.PictureDrum;
import com.oppo.cobox.kernel.Transform;
import com.oppo.cobox.utils.Debugger;

import app.talnoren.ui.PhotoAnimatable;

public abstract class Picture
        extends Renderable
        implements PhotoAnimatable {

    /**
     * ARGB value for the debug paint; drawDebug also derives the AABB block color from it by
     * adding 0xff.
     */
    private static final int DEBUG_PAINT_COLOR = 0x7700ff00;
    /**
     * Pixel offset from the translate rect's top-left corner at which the debug label is drawn.
     */
    private static final int DEBUG_TEXT_OFFSET = 30;

    private String mID = null;
    private String mSrc = null;
    private boolean mIsFillPolygon = true;
    private Type mType = Type.UNDEFINE;
    /**
     * Created once in the constructor and never reassigned, so getPictureDrum and
     * setResourceBitmap always reach the same instance; recycle forwards to its recycle method.
     */
    private PictureDrum mPictureDrum = null;
    private Paint mDebugPaint = null;
    private Transform mBackupTransform = null;

    /**
     * There is one listener per event kind. Each setter overwrites the previous one, and passing
     * null silences that event, because every fire method checks for null.
     */
    private OnClickedListener mOnClickedListener = null;
    private OnSelectedListener mOnSelectedListener = null;
    private OnHoveredListener mOnHoveredListener = null;
    private OnLongPressedListener mOnLongPressedListener = null;

    @Override
    public abstract String getClassName();

    /**
     * Each kind pairs a display name with an integer priority: BACKGROUND through DONE use 0 to 15
     * in declaration order, and UNDEFINE uses -1.
     */
    public enum Type {
        BACKGROUND("Background", 0),
        MASK("Mask", 1),
        FOREGROUND("Foreground", 2),
        FRAME("Frame", 3),
        WIDGET("Widget", 4),
        HEADER("Header", 5),
        FOOTER("Footer", 6),
        VERTICAL("Vertical", 7),
        HORIZONTAL("Horizontal", 8),
        EFFECTPHOTO("EffectPhoto", 9),
        CLIPFRAME("ClipFrame", 10),
        BLURSELECTOR("BlurSelector", 11),
        MOSAICSELECTOR("MosaicSelector", 12),
        DOODLESELECTOR("DoodleSelector", 13),
        TEXT("Text", 14),
        DONE("Done", 15),
        UNDEFINE("Undefine",-1);

        private String mName;
        private int mPriority;

        Type(String name, int priority) {
            mName = name;
            mPriority = priority;
        }

        public String getName() {
            return mName;
        }

        public int getPriority() {
            return mPriority;
        }
    }

    public enum WrapMode {
        None,
        Clamp,
        Repeat
    }

    public interface OnClickedListener {
        void onClicked(Picture target, float x, float y);
    }

    public interface OnSelectedListener {
        void onSelected(Picture target);
    }

    public interface OnHoveredListener {
        void onHovered(Picture target, float x, float y);
    }

    public interface OnLongPressedListener {
        void onLongPressed(Picture target, float x, float y);
    }

    /**
     * Creates the per-picture drum and a fill-style debug paint in DEBUG_PAINT_COLOR before any
     * draw can run.
     */
    public Picture(Context context) {
        super(context);

        mPictureDrum = new PictureDrum();

        mDebugPaint = new Paint();
        mDebugPaint.setStyle(Paint.Style.FILL);
        mDebugPaint.setColor(DEBUG_PAINT_COLOR);
    }

    @Override
    public void onOffscreenStart() {

    }

    @Override
    public void onOffscreenEnd() {

    }

    /**
     * The base class never animates, so it returns false to report that no further refresh is
     * needed.
     */
    @Override
    public boolean updateTransform(long currTimeMillis, long animationPeriod) {
        return false;
    }

    /**
     * Debug drawing is wrapped in save and restore so that any canvas state it changes does not
     * leak into later overlay drawing.
     */
    @Override
    public boolean onDrawOverlay(Canvas canvas) {
        canvas.save();
        drawDebug(canvas);
        canvas.restore();
        return false;
    }

    /**
     * Paints nothing and only marks the picture ready to render, which PictureArea.updateTransform
     * checks on each child; it returns false so that no redraw is requested.
     */
    @Override
    public boolean onDraw(Canvas canvas) {
        readyToRender();
        return false;
    }

    protected void fireOnClickedEvent(float x, float y) {
        if (mOnClickedListener != null) {
            mOnClickedListener.onClicked(this, x, y);
        }
    }

    protected void fireOnHoveredEvent(float x, float y) {
        if (mOnHoveredListener != null) {
            mOnHoveredListener.onHovered(this, x, y);
        }
    }

    /**
     * Signals that the pointer left this picture by passing null as the target; listeners tell a
     * leave from a hover by that null.
     */
    protected void fireOnHoveredLeaveEvent(float x, float y) {
        if (mOnHoveredListener != null) {
            mOnHoveredListener.onHovered(null, x, y);
        }
    }

    protected void fireOnLongPressedEvent(float x, float y) {
        if (mOnLongPressedListener != null) {
            mOnLongPressedListener.onLongPressed(this, x, y);
        }
    }

    protected void fireOnSelectedEvent() {
        if (mOnSelectedListener != null) {
            mOnSelectedListener.onSelected(this);
        }
    }

    /**
     * Draws three things in order: a block over the transform's translate rect, the TAG label at
     * text size 30 placed DEBUG_TEXT_OFFSET in from that rect's corner, and a block over the AABB
     * box, which is painted last and so sits on top.
     */
    private void drawDebug(Canvas canvas) {
        Transform transform = getTransform();

        // Draw translate area
        Debugger.drawBlock(canvas, transform.mTranslate, 0x77ffff00);

        // Draw translate area description
        RectF translate = transform.mTranslate;
        Debugger.drawText(canvas,
                translate.left + DEBUG_TEXT_OFFSET, translate.top + DEBUG_TEXT_OFFSET,
                TAG, 30f,
                Color.WHITE);

        // Draw AABB
        Debugger.drawBlock(canvas, transform.getAABBBox(), DEBUG_PAINT_COLOR + 0xff);
    }

    // 获取控件ID
    public final String getID() {
        return mID;
    }

    // 设置控价ID
    public final void setID(String ID) {
        mID = ID;
    }

    // 获取资源路径
    public final String getSrc() {
        return mSrc;
    }

    // 设置资源路径
    public final void setSrc(String src) {
        mSrc = src;
    }

    /**
     * Stores the bitmap directly in the drum's image field; any bitmap held there before is
     * dropped from the drum without being recycled here.
     */
    public void setResourceBitmap(Bitmap bitmap) {
        mPictureDrum.mImage = bitmap;
    }

    // 设置图片是否需要填充到插值区域
    public final void setFillPolygon(boolean isFillPolygon) {
        mIsFillPolygon = isFillPolygon;
    }

    // 获取图片是否需要填充到插值区域
    public final boolean isFillPolygon() {
        return mIsFillPolygon;
    }

    // 获取渲染类型
    public final Type getType() {
        return mType;
    }

    // 设置渲染类型
    public final void setType(Type type) {
        mType = type;
    }

    // 获取绘图工具
    public PictureDrum getPictureDrum() {
        return mPictureDrum;
    }

    /**
     * The alignment, edge, alpha, depth, padding and rotation setters keep no state in Picture;
     * each writes straight to the Transform from getTransform.
     */
    public void setAlignParentLeft(boolean value) {
        getTransform().setAlignParentLeft(value);
    }

    public void setAlignParentTop(boolean value) {
        getTransform().setAlignParentTop(value);
    }

    public void setAlignParentRight(boolean value) {
        getTransform().setAlignParentRight(value);
    }

    public void setAlignParentBottom(boolean value) {
        getTransform().setAlignParentBottom(value);
    }

    public final void setLeft(float value) {
        getTransform().setLeft(value);
    }

    public final void setRight(float value) {
        getTransform().setRight(value);
    }

    public final void setTop(float value) {
        getTransform().setTop(value);
    }

    public final void setBottom(float value) {
        getTransform().setBottom(value);
    }

    public final void setAlpha(int value) {
        getTransform().setAlpha(value);
    }

    public final void setDepth(int value) {
        getTransform().setDepth(value);
    }

    public final void setPaddingLeft(float value) {
        getTransform().setPaddingLeft(value);
    }

    public final void setPaddingRight(float value) {
        getTransform().setPaddingRight(value);
    }

    public final void setPaddingBottom(float value) {
        getTransform().setPaddingBottom(value);
    }

    public final void setPaddingTop(float value) {
        getTransform().setPaddingTop(value);
    }

    public final void setRotate(float value) {
        getTransform().setRotate(value);
    }

    public float getWidth() {
        return getTransform().getWidth();
    }

    /**
     * Pins the left edge to 0 and the right edge to value. For example, calling it with 120 after
     * setLeft(40) leaves left 0 and right 120, discarding the earlier offset. It also logs the
     * value at error level, as setHeight does.
     */
    public void setWidth(float value) {
        Debugger.e(TAG, "setWidth=" + value);
        Transform transform = getTransform();
        transform.setLeft(0);
        transform.setRight(value);
    }

    public float getHeight() {
        return getTransform().getHeight();
    }

    public void setHeight(float value) {
        Debugger.e(TAG, "setHeight=" + value);

        Transform transform = getTransform();
        transform.setTop(0);
        transform.setBottom(value);
    }

    @Override
    public void recycle() {
        super.recycle();

        if (mPictureDrum != null) {
            mPictureDrum.recycle();
        }
    }

    public void setOnClickedListener(final OnClickedListener listener) {
        mOnClickedListener = listener;
    }

    public void setOnHoveredListener(final OnHoveredListener listener) {
        mOnHoveredListener = listener;
    }

    public void setOnSelectedListener(final OnSelectedListener listener) {
        mOnSelectedListener = listener;
    }

    public void setOnLongPressedListener(final OnLongPressedListener listener) {
        mOnLongPressedListener = listener;
    }

    /**
     * Takes a snapshot by calling set on a fresh Transform with the live one, replacing any
     * earlier snapshot.
     */
    public void makeBackup() {
        mBackupTransform = new Transform();
        mBackupTransform.set(getTransform());
    }

    /**
     * Restores from the latest snapshot and does nothing before the first makeBackup; the snapshot
     * is kept, so repeated calls return to the same state.
     */
    public void reset() {
        if (mBackupTransform != null) {
            getTransform().set(mBackupTransform);
        }
    }

    /**
     * Produces text such as ClassName(ID = ..., IsFillPolygon = true, Transform = ..., Src =
     * "..."); a null ID or Src prints as null.
     */
    @Override
    public String toString() {
        final String format = "%s(ID = %s, IsFillPolygon = %s, Transform = %s, Src = \"%s\")";
        return String.format(format,
                (getClass().getSimpleName()), mID, Boolean.toString(mIsFillPolygon),
                getTransform().toString(), mSrc);
    }

    /**
     * The PhotoAnimatable methods are no-ops here: every getter returns 0 and every setter ignores
     * its argument, so animating a plain Picture through that interface has no visible effect.
     */
    @Override
    public float getPhotoTop() {
        return 0;
    }

    @Override
    public void setPhotoScale(float scale) {
    }

    @Override
    public float getPhotoScale() {
        return 0;
    }

    @Override
    public void setPhotoTranslationY(float translationY) {
    }

    @Override
    public float getPhotoTranslationY() {
        return 0;
    }

    @Override
    public void setPhotoAnimation(boolean isPhoto) {
    }

    @Override
    public void setPhotoBgAlpha(float bgAlpha) {
    }

    @Override
    public float getPhotoBgAlpha() {
        return 0;
    }

    @Override
    public void setPhotoFgAlpha(float fgAlpha) {
    }

    @Override
    public float getPhotoFgAlpha() {
        return 0;
    }

    /**
     * draw and drawOverlay delegate to the onDraw and onDrawOverlay hooks, so subclasses override
     * the hooks while containers such as PictureArea call draw on each child.
     */
    @Override
    public boolean draw(Canvas canvas) {
        return onDraw(canvas);
    }

    @Override
    public boolean drawOverlay(Canvas canvas) {
        return onDrawOverlay(canvas);
    }
}
