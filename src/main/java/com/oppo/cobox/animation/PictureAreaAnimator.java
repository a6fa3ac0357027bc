/*
 * Keeps one position rect, scale and Smoother2 per list index for a vertical column of picture
 * cells. recordPositionList stores each cell with its height scaled, and computePositionList
 * restacks the nodes from the parent's top padding. injectNewPicturePosition turns a drag's y into
 * a target index, and swapPositionList exchanges nodes between indexes. Long-press and hover
 * events give the drag offset, and compute advances every node's smoother.
 */
package com.oppo.cobox.animation;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import com.oppo.cobox.kernel.Transform;
import com.oppo.cobox.render.Picture;

/**
 * 
 * Pictures content area transformation animation.
 * 
 */
public class PictureAreaAnimator extends Animator {

    private static class PositionAnimationNode {

        float mScale = 1f;
        RectF mPosition = null;
        Smoother2 mSmoother = null;

        public PositionAnimationNode() {
            mPosition = new RectF();
            mSmoother = new Smoother2(0.01f, 0.001f);
        }

        public PositionAnimationNode(RectF pos, float scale) {
            mScale = scale;
            mPosition = new RectF(pos);
            mSmoother = new Smoother2(0.01f, 0.001f);
        }

    }

    private static final String TAG = "PictureAreaAnimator";
    /**
     * Snapshot filled by clonePositionListToBackup. Its nodes hold their own rects but share
     * smoother objects with the live list.
     */
    private SparseArray<PositionAnimationNode> mPositionListBak = null;
    private SparseArray<PositionAnimationNode> mPositionList = null;
    private PointF mLongPressPoint = new PointF();
    private PointF mHoverPoint = new PointF();
    private Picture mSelectedFloatPicture = null;
    /**
     * Index last returned by injectNewPicturePosition; getFinalPosition reads the node stored
     * there.
     */
    private int mInjectIndex = -1;
    /**
     * Index of the slot left empty by the selected picture, or -1 when there is none; while it is
     * negative, injectNewPicturePosition returns 0.
     */
    private int mEmptyIndex = -1;
    private boolean mIsLongPressing = false;
    private float mSpacing = 0f;
    private Transform mParentTransfrom;

    public PictureAreaAnimator(Transform parent) {
        mParentTransfrom = parent;

        mPositionList = new SparseArray<PictureAreaAnimator.PositionAnimationNode>();
        mPositionListBak = new SparseArray<PictureAreaAnimator.PositionAnimationNode>();
    }

    /**
     * Treats the keys as 0 to size-1. Rects are copied, so later edits to the live list leave the
     * snapshot intact, while each backup node reuses the source node's smoother.
     */
    private final void clonePositionListToBackup() {
        int size = mPositionList.size();

        for (int index = 0; index < size; index++) {
            PositionAnimationNode backupNode = mPositionListBak.get(index);
            PositionAnimationNode sourceNode = mPositionList.get(index);

            if (backupNode == null) {
                backupNode = new PositionAnimationNode();
            }

            backupNode.mPosition.set(sourceNode.mPosition);
            backupNode.mSmoother = sourceNode.mSmoother;

            mPositionListBak.put(index, backupNode);
        }
    }

    @Override
    public boolean compute() {
        boolean computed = false;

        int size = mPositionList.size();
        for (int index = 0; index < size; index++) {
            PositionAnimationNode node = mPositionList.get(index);

            if (node != null) {
                // |= keeps the loop from short-circuiting, so every node's smoother advances even
                // after one has reported motion.
                computed |= node.mSmoother.smooth();
            }
        }

        return computed;
    }

    /**
     * Needs a selected picture; without one nothing changes. Each node keeps its height and gets a
     * new top: padding 10, heights 100 and 50, and spacing 8 give rects from 10 to 110 and from
     * 118 to 168.
     */
    public void computePositionList(int emptyIndex) {
        if (mPositionList == null || mSelectedFloatPicture == null) {
            return;
        }

        final int size = mPositionList.size();
        float startV = mParentTransfrom.mPadding.top;
        float spacing = mSpacing;

        clonePositionListToBackup();

        for (int index = 0; index < size; index++) {
            // Take each node's height from the backup list.
            PositionAnimationNode nd = mPositionList.get(index);
            PositionAnimationNode newNd = mPositionListBak.get(index);
           
            float height = newNd.mPosition.height();
            nd.mPosition.top = startV;
            nd.mPosition.bottom = startV + height;
            // Stack the next node below this one.
            startV = nd.mPosition.bottom + spacing;

        }
        mEmptyIndex = emptyIndex;

    }

    @Override
    public void identity() {
    }

    public final RectF getFinalPosition() {
        PositionAnimationNode node = mPositionList.get(mInjectIndex);

        if (node != null) {
            return node.mPosition;
        }

        return null;
    }

    public final RectF getPosition(int i) {
        PositionAnimationNode node = mPositionList.get(i);
        return node != null ? node.mPosition : null;
    }

    /**
     * Compares y with node centres. When y is below the empty slot's centre, the result is the
     * last node whose centre is above y; otherwise it is the first node whose centre is below y.
     * With centres 50, 150 and 250, an empty slot at 0 and y 200 give 1, and an empty slot at 2
     * and y 100 also give 1. The result is clamped to [0, size-1].
     */
    public int injectNewPicturePosition(float x, float y) {
        if (mPositionList == null || mEmptyIndex < 0) {
            mInjectIndex = 0;
            return 0;
        }

        int size = mPositionList.size();
        int finalIndex = 0;

        if (y > mPositionList.get(mEmptyIndex).mPosition.centerY()) {
            for (int index = 0; index < size; index++) {
                PositionAnimationNode node = mPositionList.get(index);

                if (node != null) {
                    if (y < node.mPosition.centerY()) {
                        finalIndex = index - 1;
                        break;
                    }
                    finalIndex = index;
                }
            }
        } else {
            for (int index = 0; index < size; index++) {
                PositionAnimationNode node = mPositionList.get(index);

                if (node != null) {
                    if (y < node.mPosition.centerY()) {
                        finalIndex = index;
                        break;
                    }
                    finalIndex = index + 1;
                }
            }
        }

        if (finalIndex < 0) {
            finalIndex = 0;
        } else if (finalIndex >= size) {
            finalIndex = size - 1;
        }

        mInjectIndex = finalIndex;
        return finalIndex;
    }

    public void onHoverEvent(float x, float y) {
        mHoverPoint.x = x;
        mHoverPoint.y = y;
    }

    /**
     * Ends the drag by clearing the press point, the long-press flag, the selected picture and the
     * empty slot, so the hover distances read 0 and injectNewPicturePosition returns 0.
     */
    public void onHoverLeaveEvent(float x, float y) {
        mLongPressPoint.x = 0;
        mLongPressPoint.y = 0;
        mIsLongPressing = false;
        mSelectedFloatPicture = null;
        mEmptyIndex = -1;
    }

    public void onLongPressedEvent(Picture selectedPicture, float x, float y) {
        mLongPressPoint.x = x;
        mLongPressPoint.y = y;
        mIsLongPressing = true;
    }

    public void recordPositionList(int index, RectF cell, float scale) {
        PositionAnimationNode node = new PositionAnimationNode(cell, scale);
        // Scales only the height and keeps the top: a cell from 0 to 200 with scale 0.5 becomes 0
        // to 100. restorePositionList divides by the same scale to undo this.
        node.mPosition.bottom = node.mPosition.top + node.mPosition.height() * scale;
        mPositionList.put(index, node);
    }

    /**
     * Changes the stored rect in place and returns that rect itself, or returns null when no node
     * is stored at index.
     */
    public RectF restorePositionList(int index) {
        PositionAnimationNode node = mPositionList.get(index);

        if (node != null) {
            node.mPosition.bottom = node.mPosition.top + node.mPosition.height() / node.mScale;
            return node.mPosition;
        }
        return null;
    }

    public void setSelectedPicture(Picture selectedPicture, int emptyIndex) {
        mSelectedFloatPicture = selectedPicture;
        mEmptyIndex = emptyIndex;
    }

    /**
     * Ignores indexes outside [0, size) and equal indexes. Otherwise each node, with its rect and
     * smoother, moves to the other index.
     */
    public void swapPositionList(int from, int to) {
        final int size = mPositionList.size();

        if (from >= size || from < 0) {
            return;
        }

        if (to >= size || to < 0) {
            return;
        }

        if (from == to) {
            return;
        }

        PositionAnimationNode src = mPositionList.get(to);
        PositionAnimationNode dst = mPositionList.get(from);

        mPositionList.put(from, src);
        mPositionList.put(to, dst);
    }

    public final int getEmptyIndex() {
        return mEmptyIndex;
    }

    /**
     * Offset of the hover point from the long-press point while a long press is active, and 0
     * otherwise: pressed at (100, 200) and hovering at (130, 150) give 30 and -50.
     */
    public final float getHoverDistanceX() {
        return mIsLongPressing ? mHoverPoint.x - mLongPressPoint.x : 0.f;
    }

    public final float getHoverDistanceY() {
        return mIsLongPressing ? mHoverPoint.y - mLongPressPoint.y : 0.f;
    }

    public int getPositionListSize() {
        return mPositionList.size();
    }

    public void setSpacing(float spacing) {
        mSpacing = spacing;
    }

}
