/*
 * Holds one node's layout state (bounds rect, padding, margin, rotation, scale, alpha, depth and
 * alignment bits) and turns it into Android Matrix objects for drawing and hit testing. Matrices
 * compose from child to parent: generateGlobalTransformMatrix builds the local matrix and
 * post-concatenates each parent's global matrix up the mParentTransform chain. computeRenderMatrix
 * stores its result in the reused mRenderMatrix. unprojectToOrginal and the AABB updates both read
 * mRenderMatrix, so they reflect whichever computeRenderMatrix call ran last. Getters and setters
 * touch the fields directly, with no validation.
 */
package com.oppo.cobox.kernel;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class Transform {

    public static final int SHOW_ALPHA = 255;
    public static final int HIDE_ALPHA = 0;
    public static final int WRAP_CONTENT = -1;
    public static final int MATCH_PARENT = -2;
    public static final int HORIZONTAL_NONE = 0;
    public static final int HORIZONTAL_LEFT = 1;
    public static final int HORIZONTAL_RIGHT = 1 << 1;
    public static final int VERICAL_NONE = 0;
    /**
     * Vertical flags start at bit 2, so they never collide with the horizontal bits 1 and 2 when
     * getAlignParentFlags ORs both fields. For example, left plus bottom gives 1 | 8 = 9.
     */
    public static final int VERICAL_TOP = 1 << 2;
    public static final int VERICAL_BOTTOM = 1 << 3;

    private static final String TAG = "Transform";
    public final String mOwner;

    public int mAlpha = SHOW_ALPHA;

    public float mRotate = 0.0f;

    public float mScale = 1.0f;

    public int mDepth = 0;

    /**
     * Used as the pivot only by the scale step of computeTransformMatrix; the generate* methods
     * pivot on the centre of mTranslate instead.
     */
    public PointF mPivot = new PointF();

    public RectF mPadding = new RectF();

    public RectF mMargin = new RectF();

    /**
     * Bounds of the node. Left and top give the offset used in every matrix, its centre is the
     * pivot in the generate* methods, and width and height come from the same rect.
     */
    public RectF mTranslate = new RectF();

    /**
     * Reused by computeTransformMatrix, which resets it on each call, so the reference it returns
     * is overwritten by the next call.
     */
    public Matrix mMatrix = new Matrix();

    /**
     * Null for a root, where generateGlobalTransformMatrix stops climbing. Both
     * computeRenderMatrix overloads dereference it, so they need it set.
     */
    public Transform mParentTransform = null;

    /**
     * Shared output buffer of computeRenderMatrix; every call returns this same instance.
     * unprojectToOrginal and updateAABBBox read whatever it held after the last call.
     */
    public Matrix mRenderMatrix = new Matrix();

    public AABBBox mAABBBox = null;

    public int mVerticalAlign = VERICAL_NONE;
    public int mHorizontalAlign = HORIZONTAL_NONE;

    public Transform() {
        this(null);
    }

    public Transform(String owner) {
        this.mOwner = owner;
        mMatrix.reset();
        // The box is given a reference back to this transform.
        mAABBBox = new AABBBox(this);
    }

    /**
     * Applies the local matrix, then the parent's full global matrix, so a point goes from local
     * space to the parent and then to the root. mParentTransform must be non-null here.
     */
    public Matrix computeRenderMatrix() {
        Matrix local = computeTransformMatrix();
        mRenderMatrix.set(local);
        mRenderMatrix.postConcat(mParentTransform.generateGlobalTransformMatrix());
        return mRenderMatrix;
    }

    /**
     * Same as the overload above, but the caller's matrix takes the place of the local one. Its
     * values are copied into mRenderMatrix, not kept.
     */
    public Matrix computeRenderMatrix(final Matrix offscreenMatrix) {
        mRenderMatrix.set(offscreenMatrix);
        mRenderMatrix.postConcat(mParentTransform.generateGlobalTransformMatrix());
        return mRenderMatrix;
    }

    /**
     * The offset is divided by mScale before the scale step multiplies it back. With scale 2,
     * pivot (0,0) and left 100, the offset goes 50, then 100, so the node lands at its own left. A
     * non-zero pivot shifts the result by (1 - scale) * pivot. Rotation runs about the origin
     * after the translate, so it also turns the offset. An mScale of 0 makes the division give
     * infinite or NaN offsets.
     */
    public Matrix computeTransformMatrix() {
        mMatrix.reset();
        mMatrix.postTranslate(mTranslate.left / mScale, mTranslate.top / mScale);
        mMatrix.postRotate(mRotate);
        mMatrix.postScale(mScale, mScale, mPivot.x, mPivot.y);
        return mMatrix;
    }

    /**
     * Allocates a new Matrix at every level on every call. Example: bounds (10, 20, 110, 220) with
     * scale 2 pivot at (60, 120) and then shift by (20, 40), because here the offset is multiplied
     * by the scale rather than divided as in computeTransformMatrix.
     */
    public Matrix generateGlobalTransformMatrix() {
        float cx = mTranslate.centerX();
        // Rotation and scale pivot on the centre of the bounds rect.
        float cy = mTranslate.centerY();
        Matrix mtx = new Matrix();
        mtx.reset();
        mtx.postScale(mScale, mScale, cx, cy);
        mtx.postRotate(mRotate, cx, cy);
        mtx.postTranslate(mTranslate.left * mScale, mTranslate.top * mScale);
        // The recursion climbs to the root. Each parent's matrix is applied after the local one,
        // so child coordinates end up in root space.
        if (mParentTransform != null) {
            mtx.postConcat(mParentTransform.generateGlobalTransformMatrix());
        }
        return mtx;
    }

    /**
     * Builds the same local matrix as generateGlobalTransformMatrix, without the parent chain.
     */
    public Matrix generateTransformMatrix() {
        float cx = mTranslate.centerX();
        float cy = mTranslate.centerY();
        Matrix mtx = new Matrix();
        mtx.reset();
        mtx.postScale(mScale, mScale, cx, cy);
        mtx.postRotate(mRotate, cx, cy);
        mtx.postTranslate(mTranslate.left * mScale, mTranslate.top * mScale);
        return mtx;
    }

    /**
     * Maps a point in render space back to local space through the inverse of mRenderMatrix, so
     * the result is only as current as the last computeRenderMatrix call. If the matrix cannot be
     * inverted, for example at scale 0, the input point is returned unchanged.
     */
    public PointF unprojectToOrginal(float x, float y) {
        Matrix matInvert = new Matrix();
        matInvert.reset();
        if (mRenderMatrix.invert(matInvert)) {
            float[] origPoint = new float[2];
            origPoint[0] = x;
            origPoint[1] = y;
            matInvert.mapPoints(origPoint);
            final PointF origF = new PointF(origPoint[0], origPoint[1]);
            return origF;
        }
        return new PointF(x, y);
    }

    /**
     * Both overloads feed mRenderMatrix to the box, so computeRenderMatrix should run first in a
     * frame.
     */
    public void updateAABBBox() {
        mAABBBox.update(mRenderMatrix);
    }

    public void updateAABBBox(float left, float top, float right, float bottom) {
        mAABBBox.update(mRenderMatrix, left, top, right, bottom);
    }

    public RectF getAABBBox() {
        return mAABBBox.getAABBRect();
    }

    /**
     * Copies alpha, rotation, scale and depth. Padding, bounds and both matrices become new
     * objects, so later edits to trans do not leak in. Margin, pivot, parent, alignment bits,
     * owner and the AABB box are left as they were.
     */
    public void set(Transform trans) {
        this.mAlpha = trans.mAlpha;
        this.mRotate = trans.mRotate;
        this.mScale = trans.mScale;
        this.mDepth = trans.mDepth;
        this.mPadding = new RectF(trans.mPadding);
        this.mTranslate = new RectF(trans.mTranslate);
        this.mMatrix = new Matrix(trans.mMatrix);
        this.mRenderMatrix = new Matrix(trans.mRenderMatrix);
    }

    /**
     * Returns the live rect, not a copy; writing to it moves the node.
     */
    public RectF getTranslateRect() {
        return mTranslate;
    }

    public final float getLeft() {
        return mTranslate.left;
    }

    public final float getTop() {
        return mTranslate.top;
    }

    public final float getRight() {
        return mTranslate.right;
    }

    public final float getBottom() {
        return mTranslate.bottom;
    }

    public final float getWidth() {
        return mTranslate.width();
    }

    public final float getHeight() {
        return mTranslate.height();
    }

    public final float getCenterX() {
        return mTranslate.centerX();
    }

    public final float getCenterY() {
        return mTranslate.centerY();
    }

    public final float getPaddingLeft() {
        return mPadding.left;
    }

    public final float getPaddingTop() {
        return mPadding.top;
    }

    public final float getPaddingRight() {
        return mPadding.right;
    }

    public final float getPaddingBottom() {
        return mPadding.bottom;
    }

    public final float getMarginLeft() {
        return mMargin.left;
    }

    public final float getMarginTop() {
        return mMargin.top;
    }

    public final float getMarginRight() {
        return mMargin.right;
    }

    public final float getMarginBottom() {
        return mMargin.bottom;
    }

    public final float getRotate() {
        return mRotate;
    }

    public final float getScale() {
        return mScale;
    }

    public final int getAlpha() {
        return mAlpha;
    }

    public final int getDepth() {
        return mDepth;
    }

    public final void setLeft(float left) {
        mTranslate.left = left;
    }

    public final void setTop(float top) {
        mTranslate.top = top;
    }

    public final void setRight(float right) {
        mTranslate.right = right;
    }

    public final void setBottom(float bottom) {
        mTranslate.bottom = bottom;
    }

    public final void setPaddingLeft(float left) {
        mPadding.left = left;
    }

    public final void setPaddingTop(float top) {
        mPadding.top = top;
    }

    public final void setPaddingRight(float right) {
        mPadding.right = right;
    }

    public final void setPaddingBottom(float bottom) {
        mPadding.bottom = bottom;
    }

    public final void setMarginLeft(float left) {
        mMargin.left = left;
    }

    public final void setMarginTop(float top) {
        mMargin.top = top;
    }

    public final void setMarginRight(float right) {
        mMargin.right = right;
    }

    public final void setMarginBottom(float bottom) {
        mMargin.bottom = bottom;
    }

    public final void setRotate(float rotate) {
        mRotate = rotate;
    }

    public final void setScale(float scale) {
        mScale = scale;
    }

    public final void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    public final void setDepth(int depth) {
        mDepth = depth;
    }

    /**
     * Setting false clears the bit. Clearing a bit that was never set leaves it off.
     */
    public final void setAlignParentLeft(boolean aligned) {
        if (aligned) {
            mHorizontalAlign |= HORIZONTAL_LEFT;
        } else {
            mHorizontalAlign &= ~HORIZONTAL_LEFT;
        }
    }

    public final void setAlignParentRight(boolean aligned) {
        if (aligned) {
            mHorizontalAlign |= HORIZONTAL_RIGHT;
        } else {
            mHorizontalAlign &= ~HORIZONTAL_RIGHT;
        }
    }

    public final void setAlignParentTop(boolean aligned) {
        if (aligned) {
            mVerticalAlign |= VERICAL_TOP;
        } else {
            mVerticalAlign &= ~VERICAL_TOP;
        }
    }

    public final void setAlignParentBottom(boolean aligned) {
        if (aligned) {
            mVerticalAlign |= VERICAL_BOTTOM;
        } else {
            mVerticalAlign &= ~VERICAL_BOTTOM;
        }
    }

    /**
     * The two groups use disjoint bits; test one with &, e.g. (flags & VERICAL_BOTTOM) != 0.
     */
    public final int getAlignParentFlags() {
        return mVerticalAlign | mHorizontalAlign;
    }

    public final int getVerticalAlignParentFlags() {
        return mVerticalAlign;
    }

    public final int getHorizontalAlignParentFlags() {
        return mHorizontalAlign;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append(mOwner);
        builder.append(":");
        builder.append(hashCode());
        builder.append("] ");

        builder.append("mTranslate = ");
        builder.append(mTranslate);
        builder.append(", ");
        builder.append("mPadding = ");
        builder.append(mPadding);
        builder.append(", ");
        builder.append("mRotate = %f");
        builder.append(", ");
        builder.append("mScale = %f");
        builder.append(", ");
        builder.append("mAlpha = %d");
        builder.append(", ");
        builder.append("mDepth = %d");

        // The builder yields a format string whose four placeholders are filled here in order. The
        // owner, hash and rects are already written into it as text before formatting.
        return String.format(builder.toString(), mRotate, mScale, mAlpha, mDepth);
    }

}
