/*
 * Lets the user resize a crop frame over a picture by dragging its edges or corners, and draws the
 * frame, a grid and corner marks. A down event is accepted only when detectMotionAction finds the
 * touch near an edge, and the edge bits are stored in mMotionActions. Each scroll then runs
 * changeClipFrame, which reshapes a copy of mClipRect under the free-ratio or fixed-ratio rules
 * and writes it back through setClipRect. updateTransform turns the eased frame held by
 * mClipSmoother into line arrays, and onDraw strokes those arrays. A main-thread handler delays
 * the operation-end callback and the grid fade-out by 500 ms. setCoBox must run before the touch
 * and drawing paths, and edits need setupAnimator first.
 */
package com.oppo.cobox.render.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.oplus.util.OplusContextUtil;
import com.oppo.cobox.animation.GestureAnimator;
import com.oppo.cobox.animation.Smoother;
import com.oppo.cobox.animation.Smoother4;
import com.oppo.cobox.kernel.SizeF;
import com.oppo.cobox.render.CoBox;
import com.oppo.cobox.render.RegionDetecter;
import com.oppo.cobox.utils.Debugger;
import com.oppo.cobox.utils.ImageUtils;
import com.oppo.cobox.utils.MathUtils;
import com.lanmenix.talnoren.R;

public class ClipFramePicture extends ControlledPicture {
    /**
     * Aspect value meaning no lock; any other mClipRatio is a width divided by a height.
     */
    private static final float FREE_RATIO = 0;
    /**
     * Main-thread handler on which both delayed runnables are posted and removed, so their
     * callbacks run on the main looper.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Region detector whose onTouchEvent returns true for every event; the constructor installs it
     * through setRegionDetector.
     */
    private static class ClipRegionDetector extends RegionDetecter {
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    /**
     * onSelectorActived fires on an accepted down; onSelectorDeactived fires on every onUp this
     * class receives.
     */
    public interface OnSelectorActivedListener {
        void onSelectorActived();
        void onSelectorDeactived();
    }

    /**
     * onClipOperateStart fires on an accepted down and in setFrameRatio. onClipOperateUpdate fires
     * after each scroll and receives the live mClipRect object, not a copy. onClipOperateEnd fires
     * 500 ms after onUp, or straight after the start call in setFrameRatio.
     */
    public interface OnClipOperationListener {
        void onClipOperateStart();
        void onClipOperateUpdate(RectF newClipRect);
        void onClipOperateEnd();
    }

    /**
     * Receives the eased frame edges from updateTransform on each call in which
     * mClipSmoother.smooth() returns true.
     */
    public interface OnClipDrawingChagedListener {
        void onClipDrawingChanged(float left, float top, float rigth, float bottom);
    }

    /**
     * onGridLineShow fires on every enabled down and move event, not once per gesture;
     * onGridLineHide fires when the runnable posted 500 ms after up or cancel runs.
     */
    public interface OnGridLineChangedListener {
        void onGridLineShow();
        void onGridLineHide();
    }

    /**
     * Cells across and down; with 3 each, the grid has two interior lines in each direction and
     * each frame side gets three corner-mark positions.
     */
    private int mWidthCount = 3;
    private int mHeightCount = 3;
    /**
     * Float count for the interior grid at four floats per segment: (3-1)*(3-1)*4 = 16. With both
     * counts at 3, this matches the two vertical and two horizontal segments that the grid loops
     * in updateTransform write.
     */
    private int mGridLineCount = (mWidthCount - 1) * (mHeightCount - 1) * 4;
    /**
     * Four frame sides of four floats each, 16 in all; updateTransform writes the two vertical
     * sides first, then the two horizontal ones.
     */
    private int mFrameLineCount = 2 * 2 * 4;
    /**
     * 2*(3+3)*2*2 = 48 floats, or 12 segments. The corner loops write mHeightCount marks on each
     * vertical side and mWidthCount marks on each horizontal side, which gives 6 + 6.
     */
    private int mCornerLineCount = 2 * (mWidthCount + mHeightCount) * 2 * 2;

    private float[] mGridLines = null;
    private float[] mFrameLines = null;
    private float[] mCornerLines = null;

    /**
     * Aspect lock, width over height; FREE_RATIO lets each edge move on its own.
     */
    private float mClipRatio = FREE_RATIO;
    /**
     * Target rectangle; what is drawn comes from mClipSmoother, which moves toward this target on
     * each updateTransform.
     */
    private RectF mClipRect = new RectF();       // 裁剪框位置
    /**
     * Bounds used by the free-ratio clamps, the fixed-ratio edge fitting and
     * resizeClipFrameToLimit; fixed-ratio corner drags are bounded by the animator's drawing out
     * bound instead.
     */
    private RectF mClipLimitRect = new RectF();  // 裁剪框边界限制

    private Paint mFrameLinePaint = new Paint();
    private Paint mGridLinePaint = new Paint();
    private Paint mGridCrossPaint = new Paint();

    private Smoother mAlphaAnimator = null;
    /**
     * Eases the grid alpha between HIDE_ALPHA and SHOW_ALPHA; only onDraw advances it and reads
     * its current value.
     */
    private Smoother mGridAlphaAnimator = null;

    /**
     * Holds the four drawn frame edges and moves them toward mClipRect, one step per
     * updateTransform call.
     */
    private Smoother4 mClipSmoother = null;
    /**
     * Source of the rotation degrees and the drawing out bound. While it is null, changeClipFrame
     * returns at once and setFrameRatio only stores the ratio.
     */
    private GestureAnimator mAnimator = null;
    /**
     * True from an accepted onDown until onUp; read by isUnderTouching and onDraw.
     */
    private boolean mIsTouched = false;
    private boolean mIsEnabled = true;

    /**
     * Bit flags for the edges being dragged; a corner sets two bits and MOTION_ACTION_MOVE sets
     * all four, 0xF.
     */
    private static final int MOTION_ACTION_NONE = 0x0;
    private static final int MOTION_ACTION_LEFT = 0x1;
    private static final int MOTION_ACTION_TOP = 0x2;
    private static final int MOTION_ACTION_LEFT_TOP = MOTION_ACTION_LEFT | MOTION_ACTION_TOP;

    private static final int MOTION_ACTION_RIGHT = 0x4;
    private static final int MOTION_ACTION_TOP_RIGHT = MOTION_ACTION_TOP | MOTION_ACTION_RIGHT;

    private static final int MOTION_ACTION_BOTTOM = 0x8;
    private static final int MOTION_ACTION_BOTTOM_LEFT = MOTION_ACTION_BOTTOM | MOTION_ACTION_LEFT;

    private static final int MOTION_ACTION_RIGHT_BOTTOM = MOTION_ACTION_RIGHT | MOTION_ACTION_BOTTOM;
    private static final int MOTION_ACTION_MOVE = MOTION_ACTION_LEFT | MOTION_ACTION_TOP | MOTION_ACTION_RIGHT | MOTION_ACTION_BOTTOM;

    /**
     * Edge bits from the last detectMotionAction call, cleared in onUp; changeClipFrame reads them
     * to choose which edges move.
     */
    private int mMotionActions = MOTION_ACTION_NONE;

    /**
     * Smallest frame used by setFrameRatio; it keeps its default until setupAnimator gets a
     * non-null animator.
     */
    private SizeF mMinClipSize = new SizeF();

    private ClipRegionDetector mClipRegionDetector = null;
    /**
     * Posted 500 ms after onUp to call onClipOperateEnd, and removed on an accepted onDown, so a
     * quick new press cancels it.
     */
    private Runnable mFrameAutoFillRunnable = null;
    /**
     * Posted 500 ms after up or cancel to fade the grid out and redraw; a new down or move removes
     * it.
     */
    private Runnable mGridAutoFillRunnable = null;

    private OnClipOperationListener mOnClipOperationListener = null;
    private OnClipDrawingChagedListener mOnClipDrawingChagedListener = null;
    private OnGridLineChangedListener mOnGridLineChangedListener = null;
    private OnSelectorActivedListener mOnSelectorActivedListener = null;
    /**
     * onDraw draws nothing while this flag or mPhotoAnimation is true; it starts true, so
     * setFirstEnter(false) is needed before the frame appears.
     */
    private boolean mFirstEnter = true;
    private boolean mPhotoAnimation = false;

    /**
     * Alpha targets for the grid smoother, in the 0..255 range.
     */
    private static final int HIDE_ALPHA = 0;
    private static final int SHOW_ALPHA = 255;

    private int mFrameCornerLineHintColor = 0xFF3FCAB8;
    private int mFrameCornerLineColor = 0xFFFFFFFF;

    private final float mFrameLineScaleMinWidth;
    private final float mFrameLineScaleMinHeight;

    /**
     * The three line arrays are sized once here from the counts above, and updateTransform refills
     * them in place. The custom detector and both runnables are also created here.
     */
    public ClipFramePicture(Context context) {
        super(context);

        Resources resources = context.getResources();
        mFrameLineScaleMinWidth = resources.getDimensionPixelSize(R.dimen.rotate_clip_frame_line_scale_min_width);
        mFrameLineScaleMinHeight = resources.getDimensionPixelSize(R.dimen.rotate_clip_frame_line_scale_min_height);

        mGridLines = new float[mGridLineCount];
        mFrameLines = new float[mFrameLineCount];
        mCornerLines = new float[mCornerLineCount];

        mAlphaAnimator = new Smoother(0.2f, 0.001f);
        mGridAlphaAnimator = new Smoother(0.2f, 0.001f);
        mClipSmoother = new Smoother4(0.3f, 0.001f);

        mClipRegionDetector = new ClipRegionDetector();
        setRegionDetector(mClipRegionDetector);
        setupAnimationRunnable();
    }

    /**
     * Both corner colors come from the c05 theme attribute of the CoBox context. Many methods call
     * getCoBox().getContext(), so this must run before touch handling, updateTransform,
     * setupAnimator or the line-width getters.
     */
    @Override
    protected void setCoBox(CoBox coBox) {
        super.setCoBox(coBox);
        Context context = coBox.getContext();
        mFrameCornerLineHintColor = OplusContextUtil.getAttrColor(context, R.attr.c05);
        mFrameCornerLineColor = OplusContextUtil.getAttrColor(context, R.attr.c05);
    }

    public final void setOnClipOperationListener(OnClipOperationListener listener) {
        mOnClipOperationListener = listener;
    }

    public final void setOnClipDrawingChagedListener(OnClipDrawingChagedListener listener) {
        mOnClipDrawingChagedListener = listener;
    }

    public final void setOnGridLineChangedListener(OnGridLineChangedListener listener) {
        mOnGridLineChangedListener = listener;
    }

    public final void setOnSelectorActivedListener(OnSelectorActivedListener listener) {
        mOnSelectorActivedListener = listener;
    }

    /**
     * Stores the four values as given, without reordering.
     */
    public final void setClipLimitRect(float left, float top, float right, float bottom) {
        mClipLimitRect.set(left, top, right, bottom);
    }

    /**
     * A rectangle that ImageUtils.isEmptyRect calls empty is ignored, and the earlier limit stays.
     */
    public final void setClipLimitRect(RectF rect) {
        if (!ImageUtils.isEmptyRect(rect)) {
            setClipLimitRect(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * Sets the target frame and the smoother's destination together; the drawn frame then moves
     * there over later updateTransform calls.
     */
    public final void setClipRect(float left, float top, float right, float bottom) {
        if (mClipRect == null) {
            mClipRect = new RectF();
        }

        mClipRect.set(left, top, right, bottom);
        mClipSmoother.setDestinationValue(mClipRect.left, mClipRect.top, mClipRect.right, mClipRect.bottom);
    }

    /**
     * Copies the four edges into mClipRect, so later changes to rect do not reach the frame.
     */
    public final void setClipRect(RectF rect) {
        setClipRect(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Builds both runnables once, so the same instances can be posted and later removed with
     * Handler.removeCallbacks.
     */
    private void setupAnimationRunnable() {
        mFrameAutoFillRunnable = new Runnable() {
            @Override
            public void run() {
                if (mOnClipOperationListener != null)
                    mOnClipOperationListener.onClipOperateEnd();
            }
        };

        mGridAutoFillRunnable = new Runnable() {
            @Override
            public void run() {
                hideGridLines();
                invaliate();
            }
        };
    }

    /**
     * Only sets the smoother's target; the alpha itself changes as onDraw advances
     * mGridAlphaAnimator.
     */
    private void hideGridLines() {
        mGridAlphaAnimator.setDestinationValue(HIDE_ALPHA);

        if (mOnGridLineChangedListener != null) {
            mOnGridLineChangedListener.onGridLineHide();
        }
    }

    private void showGridLines() {
        mGridAlphaAnimator.setDestinationValue(SHOW_ALPHA);

        if (mOnGridLineChangedListener != null) {
            mOnGridLineChangedListener.onGridLineShow();
        }
    }

    /**
     * Posts the grid hide 500 ms later; dispatchTouchEvent removes it if another down or move
     * arrives first.
     */
    private void hideGridLinesDelayed() {
        mHandler.postDelayed(mGridAutoFillRunnable, 500);
    }

    // dx,dy为当前事件产生的delta变化值,而非总偏移值
    private final void changeClipFrame(float dx, float dy) {
        // Moves the edges named in mMotionActions by one scroll step. With a free ratio, each edge
        // is clamped to mClipLimitRect and a 48dp minimum. With a fixed ratio, a dragged corner is
        // placed with MathUtils.perpendicularIntersectionPoint against the frame's diagonal, and a
        // single-edge drag resizes the other axis to keep the ratio. The result is then capped to
        // the animator's out bound and applied.
        if (mClipRect == null)
            return;

        if (mAnimator == null)
            return;

        Context context = getCoBox().getContext();
        // Minimum side is 3 * 16 * density, so 96 px at density 2.
        float minClipWidthAndHeight = 3 * 16 * context.getResources().getDisplayMetrics().density;

        // A remainder of 0 (0° or 180°) uses the ratio as is; other remainders use its inverse, so
        // 1.5 becomes about 0.667 at 90°. A negative angle such as -90 also gives a non-zero
        // remainder and takes the inverse.
        final float degrees = mAnimator.getDegree() % 180;
        final float clipRatio = (degrees == 0 ? mClipRatio : 1 / mClipRatio);
        RectF boundRect = mAnimator.getDrawingOutBound();

        // Edits a copy, so mClipRect keeps its old value until setClipRect at the end.
        RectF rect = new RectF(mClipRect);
        // Each flagged edge moves by the negative delta and is clamped between the limit edge and
        // the opposite edge minus the minimum. With left 100, right 400, minimum 96 and limit left
        // 50: dx = 80 gives 20, clamped to 50; dx = -300 gives 400, clamped to 304.
        if (mClipRatio == FREE_RATIO) {
            if (isMotionActionLeft()) {
                rect.left -= dx;
                rect.left = MathUtils.clamp(rect.left, mClipLimitRect.left, rect.right - minClipWidthAndHeight);
            }

            if (isMotionActionRight()) {
                rect.right -= dx;
                rect.right = MathUtils.clamp(rect.right, rect.left + minClipWidthAndHeight, mClipLimitRect.right);
            }

            if (isMotionActionTop()) {
                rect.top -= dy;
                rect.top = MathUtils.clamp(rect.top, mClipLimitRect.top, rect.bottom - minClipWidthAndHeight);
            }

            if (isMotionActionBottom()) {
                rect.bottom -= dy;
                rect.bottom = MathUtils.clamp(rect.bottom, rect.top + minClipWidthAndHeight, mClipLimitRect.bottom);
            }
        } else {
            // Corner drags need both bits set; the tests run in order, and only the first corner
            // that matches is handled.
            if ((mMotionActions & (MOTION_ACTION_LEFT_TOP)) == (MOTION_ACTION_LEFT_TOP)) {
                // The fixed corner is bottom-right. The proposed top-left (left - dx, top - dy) is
                // passed together with the line from bottom-right to the current top-left, and a
                // non-null result becomes the new top-left.
                float[] intersectionPoint = MathUtils.perpendicularIntersectionPoint(rect.right, rect.bottom, rect.left, rect.top, rect.left - dx, rect.top - dy);
                if (intersectionPoint != null) {
                    rect.left = intersectionPoint[0];
                    rect.top = intersectionPoint[1];

                    // Frame edges clipped to the animator's out bound, giving the area the frame
                    // may fill.
                    float left = rect.left < boundRect.left ? boundRect.left : rect.left;
                    float right = rect.right > boundRect.right ? boundRect.right : rect.right;
                    float top = rect.top < boundRect.top ? boundRect.top : rect.top;
                    float bottom = rect.bottom > boundRect.bottom ? boundRect.bottom : rect.bottom;

                    // s scales a clipRatio-by-1 box to that clipped area through
                    // ImageUtils.scaleImage; the box's sides become the largest allowed width and
                    // height.
                    float s = ImageUtils.scaleImage(clipRatio, 1.0f, right - left, bottom - top, 2);
                    // Minimum sides: with mClipRatio 1.5 at 0° and a 96 px floor, the width must
                    // be at least 144 and the height at least 96.
                    float minClipWidth = clipRatio > 1.0f ? minClipWidthAndHeight * mClipRatio : minClipWidthAndHeight;
                    float minClipHeight = clipRatio > 1.0f ? minClipWidthAndHeight : minClipWidthAndHeight * mClipRatio;

                    float clipWidthLimit = s * clipRatio;
                    float clipHeightLimit = s * 1.0f;

                    // Both checks below use the size from before any snap.
                    final float clipWidth = rect.width();
                    final float clipHeight = rect.height();

                    // Too large: the moved corner is set so the frame has exactly the limit size,
                    // measured from the fixed bottom-right corner.
                    if (clipWidth > clipWidthLimit || clipHeight > clipHeightLimit) {
                        rect.left = rect.right - clipWidthLimit;
                        rect.top = rect.bottom - clipHeightLimit;
                    }

                    // Too small: the same snap, to the minimum size.
                    if (clipWidth < minClipWidth || clipHeight < minClipHeight) {
                        rect.left = rect.right - minClipWidth;
                        rect.top = rect.bottom - minClipHeight;
                    }
                }
            } else if ((mMotionActions & MOTION_ACTION_BOTTOM_LEFT) == MOTION_ACTION_BOTTOM_LEFT) {
                // Bottom-left drag: the fixed corner is top-right, so the snaps below set left and
                // bottom, measured from right and top.
                float[] intersectionPoint = MathUtils.perpendicularIntersectionPoint(rect.right, rect.top, rect.left, rect.bottom, rect.left - dx, rect.bottom - dy);
                if (intersectionPoint != null) {

                    rect.left = intersectionPoint[0];
                    rect.bottom = intersectionPoint[1];

                    float left = rect.left < boundRect.left ? boundRect.left : rect.left;
                    float right = rect.right > boundRect.right ? boundRect.right : rect.right;
                    float top = rect.top < boundRect.top ? boundRect.top : rect.top;
                    float bottom = rect.bottom > boundRect.bottom ? boundRect.bottom : rect.bottom;

                    float s = ImageUtils.scaleImage(clipRatio, 1.0f, right - left, bottom - top, 2);
                    float minClipWidth = clipRatio > 1.0f ? minClipWidthAndHeight * mClipRatio : minClipWidthAndHeight;
                    float minClipHeight = clipRatio > 1.0f ? minClipWidthAndHeight : minClipWidthAndHeight * mClipRatio;

                    float clipWidthLimit = s * clipRatio;
                    float clipHeightLimit = s * 1.0f;

                    final float clipWidth = rect.width();
                    final float clipHeight = rect.height();

                    if (clipWidth > clipWidthLimit || clipHeight > clipHeightLimit) {
                        rect.left = rect.right - clipWidthLimit;
                        rect.bottom = rect.top + clipHeightLimit;
                    }

                    if (clipWidth < minClipWidth || clipHeight < minClipHeight) {
                        rect.left = rect.right - minClipWidth;
                        rect.bottom = rect.top + minClipHeight;
                    }
                }
            } else if ((mMotionActions & MOTION_ACTION_RIGHT_BOTTOM) == MOTION_ACTION_RIGHT_BOTTOM) {
                // Bottom-right drag: the fixed corner is top-left, so the snaps set right and
                // bottom, measured from left and top.
                float[] intersectionPoint = MathUtils.perpendicularIntersectionPoint(rect.left, rect.top, rect.right, rect.bottom, rect.right - dx, rect.bottom - dy);
                if (intersectionPoint != null) {

                    rect.right = intersectionPoint[0];
                    rect.bottom = intersectionPoint[1];

                    float left = rect.left < boundRect.left ? boundRect.left : rect.left;
                    float right = rect.right > boundRect.right ? boundRect.right : rect.right;
                    float top = rect.top < boundRect.top ? boundRect.top : rect.top;
                    float bottom = rect.bottom > boundRect.bottom ? boundRect.bottom : rect.bottom;

                    float s = ImageUtils.scaleImage(clipRatio, 1.0f, right - left, bottom - top, 2);
                    float minClipWidth = clipRatio > 1.0f ? minClipWidthAndHeight * mClipRatio : minClipWidthAndHeight;
                    float minClipHeight = clipRatio > 1.0f ? minClipWidthAndHeight : minClipWidthAndHeight * mClipRatio;

                    float clipWidthLimit = s * clipRatio;
                    float clipHeightLimit = s * 1.0f;

                    final float clipWidth = rect.width();
                    final float clipHeight = rect.height();

                    if (clipWidth > clipWidthLimit || clipHeight > clipHeightLimit) {
                        rect.right = rect.left + clipWidthLimit;
                        rect.bottom = rect.top + clipHeightLimit;
                    }

                    if (clipWidth < minClipWidth || clipHeight < minClipHeight) {
                        rect.right = rect.left + minClipWidth;
                        rect.bottom = rect.top + minClipHeight;
                    }
                }
            } else if ((mMotionActions & MOTION_ACTION_TOP_RIGHT) == MOTION_ACTION_TOP_RIGHT) {
                // Top-right drag: the fixed corner is bottom-left, so the snaps set right and top,
                // measured from left and bottom.
                float[] intersectionPoint = MathUtils.perpendicularIntersectionPoint(rect.left, rect.bottom, rect.right, rect.top, rect.right - dx, rect.top - dy);
                if (intersectionPoint != null) {

                    rect.right = intersectionPoint[0];
                    rect.top = intersectionPoint[1];

                    float left = rect.left < boundRect.left ? boundRect.left : rect.left;
                    float right = rect.right > boundRect.right ? boundRect.right : rect.right;
                    float top = rect.top < boundRect.top ? boundRect.top : rect.top;
                    float bottom = rect.bottom > boundRect.bottom ? boundRect.bottom : rect.bottom;

                    float s = ImageUtils.scaleImage(clipRatio, 1.0f, right - left, bottom - top, 2);
                    float minClipWidth = clipRatio > 1.0f ? minClipWidthAndHeight * mClipRatio : minClipWidthAndHeight;
                    float minClipHeight = clipRatio > 1.0f ? minClipWidthAndHeight : minClipWidthAndHeight * mClipRatio;

                    float clipWidthLimit = s * clipRatio;
                    float clipHeightLimit = s * 1.0f;

                    final float clipWidth = rect.width();
                    final float clipHeight = rect.height();

                    if (clipWidth > clipWidthLimit || clipHeight > clipHeightLimit) {
                        rect.right = rect.left + clipWidthLimit;
                        rect.top = rect.bottom - clipHeightLimit;
                    }

                    if (clipWidth < minClipWidth || clipHeight < minClipHeight) {
                        rect.right = rect.left + minClipWidth;
                        rect.top = rect.bottom - minClipHeight;
                    }
                }
            } else if (isMotionActionLeft()) {
                // Left edge alone with a fixed ratio: the edge moves and is clamped as in free
                // mode, then the height that the new width needs is checked against the space
                // available.
                rect.left -= dx;
                rect.left = MathUtils.clamp(rect.left, mClipLimitRect.left, rect.right - minClipWidthAndHeight);

                // The height the locked ratio asks for; a width of 300 at ratio 1.5 gives 200.
                float width = rect.width();
                float height = width / clipRatio;

                // s1 fits the width-by-height box into the smallest of the view size, limit rect
                // and out bound on each axis; it is capped at 1, so the result never grows the
                // box.
                float s1 = ImageUtils.scaleImage(width, height, Math.min(Math.min(getWidth(), mClipLimitRect.width()), boundRect.width()), Math.min(Math.min(getHeight(), mClipLimitRect.height()), boundRect.height()), 2);
                float s = s1 > 1.0f ? 1.0f : s1;

                float newHeight = s * height;
                float deltaHeight = newHeight - rect.height();

                // If the needed height does not fit, the right edge also moves by dx, so the frame
                // shifts sideways at its old size. If the needed height is under the minimum, the
                // left edge moves back by dx. Otherwise top and bottom spread evenly: a needed
                // height of 200 against a current 180 moves the top up 10 and the bottom down 10.
                if (height > newHeight) {
                    rect.right -= dx;
                } else if (height < minClipWidthAndHeight) {
                    rect.left += dx;
                } else {
                    rect.top -= deltaHeight / 2;
                    rect.bottom += deltaHeight / 2;
                }
            } else if (isMotionActionRight()) {
                // Right edge mirrors the left case. A height that does not fit moves the left edge
                // by dx too, and one under the minimum moves the right edge back.
                rect.right -= dx;
                rect.right = MathUtils.clamp(rect.right, rect.left + minClipWidthAndHeight, mClipLimitRect.right);

                float width = rect.width();
                float height = width / clipRatio;

                float s1 = ImageUtils.scaleImage(width, height, Math.min(Math.min(getWidth(), mClipLimitRect.width()), boundRect.width()), Math.min(Math.min(getHeight(), mClipLimitRect.height()), boundRect.height()), 2);
                float s = s1 > 1.0f ? 1.0f : s1;

                final float newHeight = s * height;
                final float deltaHeight = newHeight - rect.height();

                if (height > newHeight) {
                    rect.left -= dx;
                } else if (height < minClipWidthAndHeight) {
                    rect.right += dx;
                } else {
                    rect.top -= deltaHeight / 2;
                    rect.bottom += deltaHeight / 2;
                }
            } else if (isMotionActionTop()) {
                // Top edge: the width follows from height times the ratio. The same three outcomes
                // apply on the other axis, with left and right spreading by half the width change.
                rect.top -= dy;
                rect.top = MathUtils.clamp(rect.top, mClipLimitRect.top, rect.bottom - minClipWidthAndHeight);

                final float height = rect.height();
                final float width = height * clipRatio;

                float s1 = ImageUtils.scaleImage(width, height, Math.min(Math.min(getWidth(), mClipLimitRect.width()), boundRect.width()), Math.min(Math.min(getHeight(), mClipLimitRect.height()), boundRect.height()), 2);
                float s = s1 > 1.0f ? 1.0f : s1;

                final float newWidth = s * width;

                final float deltaWidth = newWidth - rect.width();

                if (width > newWidth) {
                    rect.bottom -= dy;
                } else if (width < minClipWidthAndHeight) {
                    rect.top += dy;
                } else {
                    rect.left -= deltaWidth / 2;
                    rect.right += deltaWidth / 2;
                }
            } else if (isMotionActionBottom()) {
                // Bottom edge mirrors the top case, with top and bottom exchanged.
                rect.bottom -= dy;
                rect.bottom = MathUtils.clamp(rect.bottom, rect.top + minClipWidthAndHeight, mClipLimitRect.bottom);

                final float height = rect.height();
                final float width = height * clipRatio;

                float s1 = ImageUtils.scaleImage(width, height, Math.min(Math.min(getWidth(), mClipLimitRect.width()), boundRect.width()), Math.min(Math.min(getHeight(), mClipLimitRect.height()), boundRect.height()), 2);
                float s = s1 > 1.0f ? 1.0f : s1;

                final float newWidth = s * width;

                final float deltaWidth = newWidth - rect.width();

                if (width > newWidth) {
                    rect.top -= dy;
                } else if (width < minClipWidthAndHeight) {
                    rect.bottom += dy;
                } else {
                    rect.left -= deltaWidth / 2;
                    rect.right += deltaWidth / 2;
                }
            }
        }

        // Final cap in every mode: an axis wider or taller than the animator's out bound is set to
        // that bound's edges.
        final float clipWidth = boundRect.width();
        final float clipHeight = boundRect.height();

        final float newCliWidth = rect.width();
        final float newCliHeight = rect.height();

        if (clipWidth < newCliWidth) {
            rect.left = boundRect.left;
            rect.right = boundRect.right;
        }

        if (clipHeight < newCliHeight) {
            rect.top = boundRect.top;
            rect.bottom = boundRect.bottom;
        }

        setClipRect(rect);
        // forceFinish right after the new destination, so the drawn frame is not left easing
        // behind the finger.
        mClipSmoother.forceFinish();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float deltaX, float deltaY) {
        // Reshape first, so the update listener sees the new rect.
        changeClipFrame(deltaX, deltaY);

        if (mOnClipOperationListener != null) {
            // getCurrentClipRect returns the mClipRect instance itself, so a listener that keeps
            // it sees later edits.
            mOnClipOperationListener.onClipOperateUpdate(getCurrentClipRect());
        }

        return true;
    }

    @Override
    public boolean onUp(MotionEvent event) {
        // Nothing checks whether the down was accepted; deactivation and the state reset run on
        // every up.
        if (mOnSelectorActivedListener != null) {
            mOnSelectorActivedListener.onSelectorDeactived();
        }

        mIsTouched = false;
        mMotionActions = MOTION_ACTION_NONE;

        // onClipOperateEnd is deferred by 500 ms; an accepted onDown in that window removes it.
        mHandler.postDelayed(mFrameAutoFillRunnable, 500);

        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Because of short-circuiting, detectMotionAction runs, and rewrites mMotionActions, only
        // when the picture is enabled and visible.
        if (mIsEnabled && isVisible() && detectMotionAction(e.getX(), e.getY())) {
            mIsTouched = true;
            // A new press inside the 500 ms window cancels the pending end, so the listener sees
            // another start without an end in between.
            mHandler.removeCallbacks(mFrameAutoFillRunnable);

            if (mOnSelectorActivedListener != null) {
                mOnSelectorActivedListener.onSelectorActived();
            }

            if (mOnClipOperationListener != null) {
                mOnClipOperationListener.onClipOperateStart();
            }

            return true;
        }

        return false;
    }

    public boolean getEnabled() {
        return mIsEnabled;
    }

    public void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
    }

    public final boolean detectMotionAction(final float touchX, final float touchY) {
        // Finds which edges a touch is within 16dp of and stores the bits in mMotionActions. The
        // horizontal and vertical bands are tested separately, so a touch near the left edge at
        // mid-height gives LEFT alone, and one near a corner gives two bits.
        final RectF frame = mClipRect;
        if (frame == null)
            return false;

        // The touch is converted with the picture transform's unprojectToOrginal before it is
        // compared with mClipRect.
        final PointF coord = getTransform().unprojectToOrginal(touchX, touchY);
        final Context context = getCoBox().getContext();
        // Touch tolerance of 16dp, which is 48 px at density 3.
        final float gap = 16 * context.getResources().getDisplayMetrics().density;

        final float left = frame.left;
        final float right = frame.right;
        final float top = frame.top - gap;
        final float bottom = frame.bottom + gap;
        final float topInner = frame.top + gap;
        final float bottomInner = frame.bottom - gap;

        // Left wins when both bands hold, which happens for a frame narrower than 2 * gap. With
        // left 100, right 500 and gap 48, x = 130 lies in 52..148 and sets LEFT. y is not checked
        // here, so the band extends past the frame's top and bottom.
        mMotionActions = (coord.x >= left - gap && coord.x <= left + gap) ? MOTION_ACTION_LEFT :
                (coord.x >= right - gap && coord.x <= right + gap) ? MOTION_ACTION_RIGHT : 0;

        // The top band runs from gap above to gap below the top edge, and the bottom band
        // likewise; x = 300 with y in the top band yields TOP only.
        mMotionActions |= (coord.y >= top && coord.y <= topInner) ? MOTION_ACTION_TOP :
                (coord.y >= bottomInner && coord.y <= bottom) ? MOTION_ACTION_BOTTOM : 0;

        Debugger.d(TAG, "mMotionActions=" + mMotionActions);

        // Non-zero bits mean at least one edge was hit and the down can be taken.
        return mMotionActions != MOTION_ACTION_NONE;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Grid visibility is handled here before the normal touch dispatch; every branch returns
        // the superclass result.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // While enabled, each down and move raises the grid target to full alpha and
                // cancels any pending fade.
                if (mIsEnabled) {
                    showGridLines();
                    mHandler.removeCallbacks(mGridAutoFillRunnable);
                }

                return super.dispatchTouchEvent(event);

            case MotionEvent.ACTION_CANCEL:
                // Up and cancel schedule the fade whether or not the picture is enabled.
                hideGridLinesDelayed();
                return super.dispatchTouchEvent(event);

            case MotionEvent.ACTION_UP:
                hideGridLinesDelayed();
                return super.dispatchTouchEvent(event);
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean updateTransform(long drawingTime, long frameTime) {
        // Nothing is laid out for a missing or empty frame, and false is returned.
        if (mClipRect == null)
            return false;

        if (mClipRect.isEmpty())
            return false;

        // One easing step; its result is returned and also gates the drawing-changed callback.
        boolean isEffective = mClipSmoother.smooth();
        Context context = getCoBox().getContext();
        float cornerWaitLength = 16 * context.getResources().getDisplayMetrics().density;
        // 1dp stroke for the frame and grid lines; the lines sit half a stroke inside the eased
        // edges so the stroke stays within the frame.
        float paintLineWidth = 1 * context.getResources().getDisplayMetrics().density;
        float halfPaintLineWidth = 0.5f * paintLineWidth;

        mFrameLinePaint.setStrokeWidth(paintLineWidth);
        mGridLinePaint.setStrokeWidth(paintLineWidth);

        // At density 2 the half stroke is 1 px, so eased edges 100..500 become 101..499.
        float left = mClipSmoother.getCurrentLeft() + halfPaintLineWidth;
        float right = mClipSmoother.getCurrentRight() - halfPaintLineWidth;
        float top = mClipSmoother.getCurrentTop() + halfPaintLineWidth;
        float bottom = mClipSmoother.getCurrentBottom() - halfPaintLineWidth;

        float width = right - left;
        float height = bottom - top;

        // Frame line
        // Vertical
        float vertFrameStartY = top;
        float vertFrameEndY = bottom;
        int vertFrameLineCount = 2;
        // i = 0 places the line at left and i = 1 at left + width = right; each line runs half a
        // stroke past top and bottom so it meets the horizontal sides at the corners.
        for (int i = 0; i < vertFrameLineCount; ++i) {
            float x = width * i + left;
            mFrameLines[i * 4 + 0] = x;
            mFrameLines[i * 4 + 1] = vertFrameStartY - halfPaintLineWidth;
            mFrameLines[i * 4 + 2] = x;
            mFrameLines[i * 4 + 3] = vertFrameEndY + halfPaintLineWidth;
        }

        // Horizontal
        float horzFrameStartX = left;
        float horzFrameEndX = right;
        int horzFrameLineCount = 2;
        // Horizontal sides at top and bottom, pulled in by half a stroke at each end.
        for (int i = 0; i < horzFrameLineCount; ++i) {
            float y = height * i + top;
            mFrameLines[vertFrameLineCount * 4 + i * 4 + 0] = horzFrameStartX + halfPaintLineWidth;
            mFrameLines[vertFrameLineCount * 4 + i * 4 + 1] = y;
            mFrameLines[vertFrameLineCount * 4 + i * 4 + 2] = horzFrameEndX - halfPaintLineWidth;
            mFrameLines[vertFrameLineCount * 4 + i * 4 + 3] = y;
        }

        // Cell size; with a width of 398, the interior verticals sit at left + 132.67 and left +
        // 265.33.
        float gridWidth = width / mWidthCount;
        float gridHeight = height / mHeightCount;

        float pp = paintLineWidth;

        // vert grid
        float vertStartX = left;
        float vertStartY = top;
        float vertEndY = bottom;
        int vertGridCount = mWidthCount;
        // The interior verticals fill floats 0..7, each shortened by half a stroke at both ends.
        for (int i = 1; i < vertGridCount; ++i) {
            pp = paintLineWidth / 2;
            float vertGridStartX = vertStartX + gridWidth * i;
            float vertGridStartY = vertStartY;
            float vertGridStopX = vertGridStartX;
            float vertGridStopY = vertEndY;
            float offsetX = 0;
            float offsetY = pp;
            mGridLines[(i - 1) * 4 + 0] = vertGridStartX + offsetX;
            mGridLines[(i - 1) * 4 + 1] = vertGridStartY + offsetY;
            mGridLines[(i - 1) * 4 + 2] = vertGridStopX + offsetX;
            mGridLines[(i - 1) * 4 + 3] = vertGridStopY - offsetY;
        }

        // Start of the horizontal grid lines: (3-1)*(3-1)*2 = 8, right after the two vertical
        // segments.
        int horzGridBase = (vertGridCount - 1) * (mHeightCount - 1) * 2;
        float horzStartX = left;
        float horzStartY = top;
        float horzEndX = right;
        int horzGridCount = mHeightCount;
        for (int i = 1; i < horzGridCount; ++i) {
            pp = paintLineWidth / 2;
            float horzGridStartX = horzStartX;
            float horzGridStartY = horzStartY + gridHeight * i;
            float horzGridEndX = horzEndX;
            float horzGridEndY = horzGridStartY;
            float offsetX = pp;
            float offsetY = 0;
            mGridLines[(i - 1) * 4 + 0 + horzGridBase] = horzGridStartX + offsetX;
            mGridLines[(i - 1) * 4 + 1 + horzGridBase] = horzGridStartY + offsetY;
            mGridLines[(i - 1) * 4 + 2 + horzGridBase] = horzGridEndX - offsetX;
            mGridLines[(i - 1) * 4 + 3 + horzGridBase] = horzGridEndY - offsetY;
        }

        // Frame Corners
        float halfGap = paintLineWidth;
        // Corner marks sit one full stroke outside the eased edges.
        float cornerLeft = left - halfGap;
        float cornerTop = top - halfGap;
        float cornerRight = right + halfGap;
        float cornerBottom = bottom + halfGap;

        int base = 0;
        // Vertical
        float vertStartRefX = cornerLeft;
        float hoerzStartRefY = cornerTop;
        float vertEndRefX = cornerRight;
        float horzEndRefY = cornerBottom;
        int paintVertCornerCount = 2;
        // Vertical marks: j = 0 is the left side and j = 1 the right side. Each side gets
        // mHeightCount marks, stored top, middle, bottom, filling segments 0..5.
        for (int j = 0; j < paintVertCornerCount; ++j) {
            float startVertCornerX = vertStartRefX + j * (vertEndRefX - vertStartRefX);
            for (int i = 0; i < mHeightCount; ++i) {
                // End marks run cornerWaitLength (16dp) inward from the corner and are stretched
                // by half a stroke at each end.
                if (i == 0) {
                    float startX = startVertCornerX;
                    float startY = hoerzStartRefY - 0.5f * paintLineWidth;
                    float stopX = startX;
                    float stopY = hoerzStartRefY + cornerWaitLength + 0.5f * paintLineWidth;
                    float offsetX = 0, offsetY = 0;

                    mCornerLines[base * 4 + 0] = startX + offsetX;
                    mCornerLines[base * 4 + 1] = startY + offsetY;
                    mCornerLines[base * 4 + 2] = stopX + offsetX;
                    mCornerLines[base * 4 + 3] = stopY + offsetY;
                } else if (i == mHeightCount - 1) {
                    float startX = startVertCornerX;
                    float startY = horzEndRefY - cornerWaitLength - 0.5f * paintLineWidth;
                    float stopX = startX;
                    float stopY = horzEndRefY + 0.5f * paintLineWidth;
                    float offsetX = 0, offsetY = 0;

                    mCornerLines[base * 4 + 0] = startX + offsetX;
                    mCornerLines[base * 4 + 1] = startY + offsetY;
                    mCornerLines[base * 4 + 2] = stopX + offsetX;
                    mCornerLines[base * 4 + 3] = stopY + offsetY;
                } else {
                    // Middle marks are centred at i/(mHeightCount - 1) of the side's length and
                    // run 16dp each way, so they are 32dp long.
                    float startCornerY = hoerzStartRefY + i * (horzEndRefY - hoerzStartRefY) / (mHeightCount - 1);
                    float startX = startVertCornerX;
                    float startY = startCornerY - cornerWaitLength;
                    float stopX = startX;
                    float stopY = startCornerY + cornerWaitLength;
                    float offsetX = 0, offsetY = 0;

                    mCornerLines[base * 4 + 0] = startX + offsetX;
                    mCornerLines[base * 4 + 1] = startY + offsetY;
                    mCornerLines[base * 4 + 2] = stopX + offsetX;
                    mCornerLines[base * 4 + 3] = stopY + offsetY;
                }

                base += 1;
            }
        }

        // Horizontal
        paintVertCornerCount = 2;
        // Horizontal marks fill segments 6..11: the top side, then the bottom side, each in the
        // order left, middle, right, with base carried on from the vertical loop.
        for (int j = 0; j < paintVertCornerCount; ++j) {
            float startHorzCornerY = hoerzStartRefY + j * (horzEndRefY - hoerzStartRefY);
            for (int i = 0; i < mWidthCount; ++i) {
                if (i == 0) {
                    float startX = vertStartRefX - 0.5f * paintLineWidth;
                    float startY = startHorzCornerY;
                    float stopX = vertStartRefX + cornerWaitLength + 0.5f * paintLineWidth;
                    float stopY = startY;
                    float offsetX = 0, offsetY = 0;

                    mCornerLines[base * 4 + 0] = startX + offsetX;
                    mCornerLines[base * 4 + 1] = startY + offsetY;
                    mCornerLines[base * 4 + 2] = stopX + offsetX;
                    mCornerLines[base * 4 + 3] = stopY + offsetY;
                } else if (i == mWidthCount - 1) {
                    float startX = vertEndRefX - cornerWaitLength - 0.5f * paintLineWidth;
                    float startY = startHorzCornerY;
                    float stopX = vertEndRefX + 0.5f * paintLineWidth;
                    float stopY = startY;
                    float offsetX = 0, offsetY = 0;

                    mCornerLines[base * 4 + 0] = startX + offsetX;
                    mCornerLines[base * 4 + 1] = startY + offsetY;
                    mCornerLines[base * 4 + 2] = stopX + offsetX;
                    mCornerLines[base * 4 + 3] = stopY + offsetY;
                } else {
                    float startCornerX = vertStartRefX + i * (vertEndRefX - vertStartRefX) / (mWidthCount - 1);
                    float startX = startCornerX - cornerWaitLength;
                    float startY = startHorzCornerY;
                    float stopX = startCornerX + cornerWaitLength;
                    float stopY = startY;
                    float offsetX = 0, offsetY = 0;

                    mCornerLines[base * 4 + 0] = startX + offsetX;
                    mCornerLines[base * 4 + 1] = startY + offsetY;
                    mCornerLines[base * 4 + 2] = stopX + offsetX;
                    mCornerLines[base * 4 + 3] = stopY + offsetY;
                }

                base += 1;
            }
        }

        // The callback gets the eased edges without the half-stroke inset.
        if (isEffective && mOnClipDrawingChagedListener != null) {
            mOnClipDrawingChagedListener.onClipDrawingChanged(mClipSmoother.getCurrentLeft(), mClipSmoother.getCurrentTop(), mClipSmoother.getCurrentRight(), mClipSmoother.getCurrentBottom());
        }

        return isEffective;
    }

    public final boolean isInitializedClipFrame() {
        return mClipRect != null;
    }

    public void setupAnimator(GestureAnimator animator) {
        mAnimator = animator;
        if ( animator != null ) {
            Context context = getCoBox().getContext();
            float density = context.getResources().getDisplayMetrics().density;
            // At density 3, each side of the minimum is 3 * 16 * 3 + 2 * 3 = 150 px.
            mMinClipSize.set( density * 16 * 3 + 2*density, density * 16 * 3 + 2*density);
        }
    }

    public float getClipRatio() {
        return mClipRatio;
    }

    public final void setFrameRatio(float ratio) {
        // Stores the ratio. When the ratio is fixed and an animator is set, the frame is reshaped
        // around its current centre to that ratio, fitted into the out bound and held to a
        // minimum, then start and end are sent together.
        mClipRatio = ratio;
        if (mClipRatio == FREE_RATIO)
            return;

        if (mAnimator == null)
            return;

        // Same rotation rule as changeClipFrame: a remainder of 0 uses the ratio directly, and any
        // other remainder uses its inverse.
        float degrees = mAnimator.getDegree() % 180;
        PointF clipCenter = new PointF(mClipRect.centerX(), mClipRect.centerY());
        RectF outDrawingRect = mAnimator.getDrawingOutBound();

        float width = outDrawingRect.width();
        float height = outDrawingRect.height();

        // The frame's current width-to-height ratio, which decides which side is kept.
        float watermarkRatio = mClipRect.width() / mClipRect.height();
        float rectWidth = 0;
        float rectHeight = 0;

        if (degrees == 0) {
            // A narrower target keeps the width and grows the height; otherwise the height is
            // kept. A 600 by 400 frame (1.5) becomes 600 by 600 for ratio 1, or 800 by 400 for
            // ratio 2.
            if (mClipRatio < watermarkRatio) {
                rectWidth = mClipRect.width();
                rectHeight = rectWidth / mClipRatio;
            } else {
                rectHeight = mClipRect.height();
                rectWidth = mClipRatio * rectHeight;
            }

            // Scale into the out bound, capped at 1 so the frame can shrink but not grow.
            float s = ImageUtils.scaleImage(rectWidth, rectHeight, width, height, 2);
            s = s > 1.0f ? 1.0f : s;

            rectWidth *= s;
            rectHeight *= s;

            // 轮廓显示检测
            final float minWidth = mMinClipSize.mHeight * mClipRatio;
            final float minHeight = mMinClipSize.mHeight;

            // With a 150 px minimum and ratio 2, the minimum is 300 wide by 150 high; if either
            // side falls short, both sides are replaced.
            if (rectWidth < minWidth || rectHeight < minHeight) {
                rectWidth = minWidth;
                rectHeight = minHeight;
            }
        } else {
            // 旋转后按倒数比例计算
            float inverseRatio = 1 / mClipRatio;
            // Rotated: the inverse ratio is compared the other way round. The height is kept when
            // the target is wider than the frame, and the width otherwise.
            if (inverseRatio > watermarkRatio) {
                rectHeight = mClipRect.height();
                rectWidth = inverseRatio * rectHeight;
            } else {
                rectWidth = mClipRect.width();
                rectHeight = rectWidth / inverseRatio;
            }

            float s = ImageUtils.scaleImage(rectWidth, rectHeight, width, height, 2);
            s = s > 1.0f ? 1.0f : s;

            rectWidth *= s;
            rectHeight *= s;

            // 轮廓显示检测
            final float minWidth = mMinClipSize.mWidth;
            final float minHeight = minWidth * mClipRatio;

            // The rotated minimum starts from mMinClipSize.mWidth and multiplies it by mClipRatio
            // for the height.
            if (rectWidth < minWidth || rectHeight < minHeight) {
                rectWidth = minWidth;
                rectHeight = minHeight;
            }
        }

        // Half sizes, so the new frame is centred on the old centre.
        rectWidth /= 2;
        rectHeight /= 2;

        setClipRect(clipCenter.x - rectWidth, clipCenter.y - rectHeight
                , clipCenter.x + rectWidth, clipCenter.y + rectHeight);

        // Start and end fire back to back, because the change is applied in one step.
        if ( mOnClipOperationListener != null) {
            mOnClipOperationListener.onClipOperateStart();
            mOnClipOperationListener.onClipOperateEnd();
        }

        postInvalidate();
    }

    public boolean isUnderTouching() {
        return mIsTouched;
    }

    public void zoomTo(RectF frame) {
        // Sets a new target only, without forceFinish, so the drawn frame eases there.
        setClipRect(frame.left, frame.top, frame.right, frame.bottom);
        postInvalidate();
    }

    public final SizeF getMinClipSize() {
        return mMinClipSize;
    }

    public final RectF getClipRect() {
        return mClipRect;
    }

    private boolean isMotionActionTop() {
        return (mMotionActions & (MOTION_ACTION_TOP)) == MOTION_ACTION_TOP;
    }

    private boolean isMotionActionLeft() {
        return (mMotionActions & (MOTION_ACTION_LEFT)) == MOTION_ACTION_LEFT;
    }

    private boolean isMotionActionRight() {
        return (mMotionActions & (MOTION_ACTION_RIGHT)) == MOTION_ACTION_RIGHT;
    }

    private boolean isMotionActionBottom() {
        return (mMotionActions & (MOTION_ACTION_BOTTOM)) == MOTION_ACTION_BOTTOM;
    }

    public float getGridLineWidth() {
        Context context = getCoBox().getContext();
        return 1 * context.getResources().getDisplayMetrics().density;
    }

    public float getCornerLineWidth() {
        Context context = getCoBox().getContext();
        return 2 * context.getResources().getDisplayMetrics().density;
    }

    public void resizeClipFrameToLimit() {
        // Scale that fits the frame's size inside mClipLimitRect.
        float s = ImageUtils.scaleImage(mClipRect.width(), mClipRect.height(), mClipLimitRect.width(), mClipLimitRect.height(), 2);
        // Only an oversized frame changes: it shrinks by s, is centred on the limit rect, and the
        // smoother is finished there. A frame whose size fits keeps its size and position.
        if (s < 1.0f) {
            float centerX = mClipLimitRect.centerX();
            float centerY = mClipLimitRect.centerY();
            float rectWidth = s * mClipRect.width() * 0.5f;
            float rectHeight = s * mClipRect.height() * 0.5f;

            mClipRect.set(centerX - rectWidth, centerY - rectHeight, centerX + rectWidth, centerY + rectHeight);
            mClipSmoother.setDestinationValue(mClipRect.left, mClipRect.top, mClipRect.right, mClipRect.bottom);
            mClipSmoother.forceFinish();
        }
    }

    public void show() {

    }

    public void hide() {

    }

    public RectF getCurrentClipRect() {
        // Returns the live mClipRect, the same object that getClipRect returns.
        return mClipRect;
    }

    public void forceFinish() {
        // Finishes the frame smoother, as changeClipFrame and resizeClipFrameToLimit do after
        // setting a destination.
        mClipSmoother.forceFinish();
    }

    @Override
    public boolean onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // super.onDraw always runs first; this class then draws nothing while hidden, on first
        // enter or during the photo animation.
        if (!isVisible() || mFirstEnter || mPhotoAnimation)
            return false;

        // The grid fade advances only here, one step per draw.
        boolean isEffective = mGridAlphaAnimator.smooth();

        Context context = getContext();
        float paintLineWidth = 2 * context.getResources().getDisplayMetrics().density;

        // The grid lines are drawn at half of this alpha, so at most 127.
        int gridLineAlpha = (int) mGridAlphaAnimator.getCurrentValue();
        int hintColor = ImageUtils.mixAlphaToColor(Color.WHITE, SHOW_ALPHA);
        int frameLineColor = ImageUtils.mixAlphaToColor(hintColor, gridLineAlpha / 2);
        int gridCrossColor = ImageUtils.mixAlphaToColor(hintColor, gridLineAlpha);

        float strokeWidth = mFrameLinePaint.getStrokeWidth();
        // Frame sides are drawn in white at alpha (int)(255 * 0.45) = 114, with the 1dp stroke set
        // in updateTransform.
        mFrameLinePaint.setColor(ImageUtils.mixAlphaToColor(Color.WHITE, (int)(SHOW_ALPHA * 0.45)));
        mFrameLinePaint.setAntiAlias(true);
        canvas.drawLines(mFrameLines, mFrameLinePaint);

        mGridLinePaint.setColor(frameLineColor);
        canvas.drawLines(mGridLines, mGridLinePaint);

        if (mIsTouched) {
            mFrameLinePaint.setColor(ImageUtils.mixAlphaToColor(mFrameCornerLineHintColor, SHOW_ALPHA));
        } else {
            mFrameLinePaint.setColor(ImageUtils.mixAlphaToColor(mFrameCornerLineColor, SHOW_ALPHA));
        }

        // Corner marks are stroked in white at 2dp, twice the frame stroke.
        mFrameLinePaint.setColor(Color.WHITE);
        // This leaves mFrameLinePaint at 2dp. updateTransform sets it back to 1dp, so it must run
        // before the next onDraw for the frame sides to be drawn thin.
        mFrameLinePaint.setStrokeWidth(paintLineWidth);
        canvas.drawLines(mCornerLines, mFrameLinePaint);
        mGridCrossPaint.setColor(gridCrossColor);

        mGridCrossPaint.setAntiAlias(true);
        // Reports whether smooth() found the grid fade still moving.
        return isEffective;
    }

    public void setFirstEnter(boolean enter) {
        // Passing false lets onDraw draw the frame.
        this.mFirstEnter = enter;
    }

    @Override
    public void setPhotoAnimation(boolean photoAnimation) {
        this.mPhotoAnimation = photoAnimation;
    }

    public final RectF getClipLimitRect() {
        return mClipLimitRect;
    }

    @Override
    public String getClassName() {
        return "ClipFramePicture";
    }
}
