/*
 * Displays a bitmap behind a movable rectangular selection frame and turns touch input into frame
 * edits for an area screenshot. Touch events go to an AreaGestureDetector, which calls back into
 * this view through the AreaGestureListener methods to hit-test edges, move single edges or
 * corners, drag the whole frame, set the initial frame and start the long-screenshot expansion.
 * Every frame change goes through setAreaBorders, which clamps against the OperationBorder bounds,
 * derives the integer image and draw rectangles, updates the line overlay and requests a redraw.
 * onDraw paints the bitmap region, then the frame, then the highlighted edge. When all fingers
 * lift, the gesture exclusion area and the area listener are refreshed.
 */
package com.coloros.screenshot.ui.widget.area;

import static app.log.AppLog.LogCategory.GESTURE;
import static app.log.AppLog.LogCategory.GESTURE_VERBOSE;
import static app.log.AppLog.LogCategory.VIEW;
import static app.log.AppLog.LogCategory.VIEW_VERBOSE;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import app.log.AppLog;
import app.log.NameProvider;
import app.thread.MainThreads;
import app.talnoren.BitmapUtils2;
import app.talnoren.DisplayUtils;
import app.talnoren.LineOverlay;

import com.coloros.screenshot.screenshot.anim.BaseAnimListener;
import com.coloros.screenshot.screenshot.area.AreaGestureDetector;
import com.coloros.screenshot.screenshot.area.AreaGestureDetector.AreaGestureListener;
import com.coloros.screenshot.screenshot.area.AreaGestureDetector.AreaGestureListener.FramePosition;
import com.coloros.screenshot.screenshot.area.AreaLongshotAnimHandler;
import com.coloros.screenshot.screenshot.area.AreaScreenshotHelper;
import com.lanmenix.talnoren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Area Screenshot View.
 */
public class AreaScreenshotView extends View implements NameProvider, AreaGestureListener {
    /**
     * Log tag built from getClassName, so it always carries the fixed class name string.
     */
    private final String TAG = "[TalnoRen]" + AppLog.padTag(getClassName());
    /**
     * Extra margin in pixels added around the image rectangle when building the system gesture
     * exclusion rectangle.
     */
    private int mExtendExclusionRect;
    /**
     * Touch tolerance around each frame line. It also sets the inner dead band of
     * isTouchingInArea, the minimum-size checks and, through mFrameEVFLineLength, the pause
     * threshold while dragging edges.
     */
    private final float mFrameLineTouchWidth;
    /**
     * Height of the platform navigation bar dimension; used only as a horizontal inset for the
     * initial frame in landscape.
     */
    private final float mNavigationBarHeight;
    private final float mFrameEVFLineLength;
    /**
     * Selected area in view coordinates, kept as floats; written only by setAreaBorders.
     */
    private final RectF mAreaRect = new RectF();
    /**
     * mAreaRect rounded outward to whole pixels. It is used as the bitmap source rectangle, the
     * crop rectangle and the base of the gesture exclusion rectangle.
     */
    private final Rect mImageRect = new Rect();
    /**
     * Destination of the bitmap draw. It always equals mImageRect, so bitmap pixels land at the
     * same view coordinates with no scaling.
     */
    private final RectF mDrawRect = new RectF();
    private final LineOverlay mEVFLineRender;
    /**
     * Copy of the image being cropped; replaced by setImageBitmap and recycled on detach.
     */
    private Bitmap mBitmap = null;
    /**
     * Draw filter applied only while the bitmap is drawn; the first argument clears no paint flags
     * and the second adds flag bits 3.
     */
    private PaintFlagsDrawFilter mBitmapPaintFilter = new PaintFlagsDrawFilter(0, 3);

    private AreaGestureDetector mGesture;
    private LongshotHandler mLongshotHandler;
    private OperationBorder mOperationBorder;
    private OnClippedAreaChangedListener mOnClippedAreaChangedListener;
    private OnTouchViewListener mOnTouchViewListener;

    /**
     * Pause markers for edge dragging: -1 means not paused. Otherwise they hold the coordinate
     * where the dragged vertical (X) or horizontal (Y) edge was stopped because the area hit its
     * minimum size.
     */
    private float mPauseOnX = -1.0f;
    private float mPauseOnY = -1.0f;

    /**
     * Area Screenshot View.
     *
     * @param context Context
     */
    public AreaScreenshotView(Context context) {
        // Each shorter constructor delegates down to the four-argument one, which does all
        // initialisation.
        this(context, null);
    }

    /**
     * Area Screenshot View.
     *
     * @param context Context
     * @param attr    AttributeSet
     */
    public AreaScreenshotView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * Area Screenshot View.
     *
     * @param context  Context
     * @param attr     AttributeSet
     * @param defStyle Style
     */
    public AreaScreenshotView(Context context, AttributeSet attr, int defStyle) {
        this(context, attr, defStyle, 0);
    }

    /**
     * Area Screenshot View.
     *
     * @param context  Context
     * @param attr     AttributeSet
     * @param defStyle Style
     * @param reserve  Style resource
     */
    public AreaScreenshotView(Context context, AttributeSet attr, int defStyle, int reserve) {
        super(context, attr, defStyle, reserve);
        AppLog.logVerbose(VIEW, TAG, "new AreaScreenshotView");
        mExtendExclusionRect = context.getResources().getDimensionPixelSize(
                R.dimen.area_extend_exclusion_rect);
        mFrameLineTouchWidth = context.getResources().getDimensionPixelSize(
                R.dimen.area_frame_line_touch_width);
        // Looks up the platform navigation bar height dimension by name in the android package
        // rather than through this app's resources.
        int navigationBarHeightResourceId = getResources().getIdentifier(
                "navigation_bar_height", "dimen", "android");
        mNavigationBarHeight = context.getResources()
                .getDimensionPixelSize(navigationBarHeightResourceId);
        // Line segment length is tied to the touch width, so the drawn segment, the grab band and
        // the pause interval in onHandleMoveFrameLine share one size.
        mFrameEVFLineLength = mFrameLineTouchWidth;
        int drawWidth = context.getResources().getDimensionPixelSize(
                R.dimen.area_frame_line_draw_width);
        int mainColor = context.getColor(R.color.area_frame_line_color);
        int strokeColor = context.getColor(R.color.area_frame_line_stroke_color);
        int highlightColor = context.getColor(R.color.area_frame_line_highlight_color);
        mEVFLineRender = new LineOverlay(mFrameEVFLineLength, drawWidth,
                mainColor, strokeColor, highlightColor);
        mEVFLineRender.setLinesVisible(255, true);

        // The detector receives this view as its listener, so all hit tests and frame updates it
        // triggers come back to the methods below.
        mGesture = new AreaGestureDetector(this);
        // Bounds are computed once here, so they reflect the display rotation at construction
        // time.
        mOperationBorder = new OperationBorder(context);
    }

    /**
     * Tests whether pointer lies strictly inside the band from lineValue1 - touchWidth to
     * lineValue2 + touchWidth. If the low end is clipped to minRoundValue, the high end grows by
     * another touchWidth when the span is narrower than touchWidth, and likewise at the other
     * edge, so a line near a screen edge keeps a usable band. Example: touchWidth 40, line at 10,
     * min 0: low -30 becomes 0, span 0 < 40 so high 50 becomes 90, and a pointer at 60 matches.
     */
    private static boolean isInRange(float pointer, float lineValue1,
                                     float lineValue2, float touchWidth,
                                     float minRoundValue, float maxRoundValue) {
        float lowValue = lineValue1 - touchWidth;
        float highValue = lineValue2 + touchWidth;
        // Only one side is adjusted: when the low end is clipped, the high end is not also clamped
        // to maxRoundValue.
        if (lowValue < minRoundValue) {
            lowValue = minRoundValue;
            if (lineValue2 - lineValue1 < touchWidth) {
                highValue = highValue + touchWidth;
            }
        } else if (highValue > maxRoundValue) {
            highValue = maxRoundValue;
            if (lineValue2 - lineValue1 < touchWidth) {
                lowValue = lowValue - touchWidth;
            }
        }
        return pointer > lowValue && pointer < highValue;
    }

    /**
     * Hands the current float area to the overlay so the next draw uses the new line positions;
     * called on every setAreaBorders.
     */
    private void updateFrameLines() {
        mEVFLineRender.updateLayout(mAreaRect);
    }

    private void drawAreaFrame(Canvas canvas) {
        AppLog.logVerbose(VIEW_VERBOSE, TAG, "onDraw : drawAreaFrame");
        mEVFLineRender.draw(canvas);
    }

    /**
     * Draws only the mImageRect part of the bitmap, at the same position, so nothing outside the
     * selection is painted by this view.
     */
    private void drawClippedImage(Canvas canvas) {
        AppLog.logVerbose(VIEW_VERBOSE, TAG, "onDraw : drawClippedImage");
        canvas.setDrawFilter(mBitmapPaintFilter);
        canvas.drawBitmap(mBitmap, mImageRect, mDrawRect, null);
        // Resets the filter so the frame-line draws that follow on the same canvas are not
        // affected.
        canvas.setDrawFilter(null);
    }

    /**
     * Converts the edge currently held by the detector into a bit mask for the overlay. Horizontal
     * and vertical parts are set by two separate switches and ORed together. Example: LEFT_TOP
     * gives 1 | 2 = 3, RIGHT_BOTTOM gives 4 | 8 = 12, and NONE or any other value gives 0.
     */
    private void drawHighlightFrameLine(Canvas canvas) {
        FramePosition framePosition = mGesture.getCurrentFramePosition();
        AppLog.logVerbose(VIEW_VERBOSE, TAG, "onDraw : drawHighlightFrameLine : " + framePosition);
        // 高亮标志位：1 左，2 上，4 右，8 下
        int highlightStyle = 0;
        switch (framePosition) {
            case LEFT:
            case LEFT_TOP:
            case LEFT_BOTTOM:
                highlightStyle = 1;
                break;
            case RIGHT:
            case RIGHT_TOP:
            case RIGHT_BOTTOM:
                highlightStyle = 4;
                break;
            default:
                break;
        }
        switch (framePosition) {
            case TOP:
            case LEFT_TOP:
            case RIGHT_TOP:
                highlightStyle |= 2;
                break;
            case BOTTOM:
            case LEFT_BOTTOM:
            case RIGHT_BOTTOM:
                highlightStyle |= 8;
                break;
            default:
                break;
        }
        mEVFLineRender.drawHighlight(canvas, highlightStyle);
    }

    /**
     * Builds one exclusion rectangle: the image rectangle grown by mExtendExclusionRect on every
     * side, snapped to the screen edge when it would come within mFrameLineTouchWidth of it.
     * Example with margin 30, tolerance 40 and width 1080: left 50 gives 20 < 40, so 0; left 200
     * gives 170; right 1020 gives 1050 > 1040, so 1080.
     */
    private void handleSystemGestureExclusion() {
        List<Rect> exclusionRectList = new ArrayList<>();
        Rect exclusionRect = new Rect();
        int left = mImageRect.left - mExtendExclusionRect < mFrameLineTouchWidth
                ? 0 : (mImageRect.left - mExtendExclusionRect);
        int top =
                mImageRect.top - mExtendExclusionRect < mFrameLineTouchWidth ? 0
                        : (mImageRect.top - mExtendExclusionRect);
        // Right and bottom use the full display size rather than the operation bounds.
        int right = mImageRect.right + mExtendExclusionRect > (mOperationBorder.getScreenWidth()
                - mFrameLineTouchWidth) ? mOperationBorder.getScreenWidth()
                : (mImageRect.right + mExtendExclusionRect);
        int bottom = mImageRect.bottom + mExtendExclusionRect > (mOperationBorder.getScreenHeight()
                - mFrameLineTouchWidth) ? mOperationBorder.getScreenHeight()
                : (mImageRect.bottom + mExtendExclusionRect);
        exclusionRect.set(left, top, right, bottom);
        AppLog.logVerbose(GESTURE, TAG, "handleSystemGestureExclusion : exclusionRect="
                + exclusionRect);
        exclusionRectList.add(exclusionRect);
        setSystemGestureExclusionRects(exclusionRectList);
    }

    /**
     * Sends a copy of the area, so the listener cannot change this view's rectangle; the sizes are
     * the full display metrics.
     */
    private void notifyClippedAreaChanged() {
        if (mOnClippedAreaChangedListener != null) {
            RectF newArea = new RectF(mAreaRect);
            mOnClippedAreaChangedListener.onClippedAreaChanged(newArea,
                    mOperationBorder.getScreenWidth(), mOperationBorder.getScreenHeight());
        }
    }

    /**
     * Merges an already matched single edge with a newly matched one into a corner: matchType1
     * yields returnType1 and matchType2 yields returnType2. Any other match, such as the opposite
     * parallel edge in a very narrow area, is logged and the cached value is kept.
     */
    private static FramePosition updateMatchedType(String tag,
                                                   FramePosition cached,
                                                   FramePosition matched,
                                                   FramePosition matchType1,
                                                   FramePosition returnType1,
                                                   FramePosition matchType2,
                                                   FramePosition returnType2) {
        FramePosition tempPosition = cached;
        if (matchType1.equals(matched)) {
            tempPosition = returnType1;
        } else if (matchType2.equals(matched)) {
            tempPosition = returnType2;
        } else {
            AppLog.logDebug(GESTURE, tag,
                    "isOnFrameLine ERROR: WTF! Impossible matched border type: "
                            + matched);
        }
        return tempPosition;
    }

    @Override
    public String getClassName() {
        return "AreaScreenshotView";
    }

    /**
     * 获取区域截屏的图片Bitmap.
     *
     * @return Bitmap
     */
    public Bitmap getClippedImage() {
        // Requires a usable mBitmap and an image rectangle of positive size inside it; the result
        // is a new bitmap of exactly that region.
        AppLog.logInfo(VIEW, TAG, "Generate area screenshot image, area=" + mImageRect);
        Bitmap newImage = Bitmap.createBitmap(
                mBitmap, mImageRect.left, mImageRect.top,
                mImageRect.right - mImageRect.left,
                mImageRect.bottom - mImageRect.top);
        return newImage;
    }

    /**
     * 获取裁剪的图片在原图坐标系中的范围.
     *
     * @return Rect
     */
    public Rect getClippedImageRect() {
        // Returns the live field, so callers see later frame changes through it.
        return mImageRect;
    }

    /**
     * 获取操作次数.
     *
     * @return int 返回操作次数
     */
    public int getOperationCount() {
        // Delegates to the detector, which counts touch-up events.
        return mGesture.getTouchUpCount();
    }

    /**
     * 直接初始化区域，不支持动画效果.
     *
     * @param initialArea 初始区域坐标
     */
    public void initBorderWithOutMotion(final float[] initialArea) {
        // Runs on the main thread, so the detector's frame initialisation and the resulting
        // setAreaBorders call happen on the UI thread whatever thread calls this.
        MainThreads.runOnMainThread(() -> mGesture.initFrameBorder(initialArea));
    }

    /**
     * 主动退出启动长截屏.
     */
    public void invalidLongshotStarter() {
        MainThreads.runOnMainThread(mGesture::invalidateLongshot);
    }

    /**
     * Hit-tests the pointer against the four edges in the order left, top, right, bottom. A
     * vertical edge matches when x is within tolerance of its line and y is within its
     * top-to-bottom span widened by tolerance; horizontal edges are tested the other way round. A
     * second perpendicular match turns the first edge into a corner. Example: area
     * (100,200,500,800), tolerance 40, pointer (120,190): LEFT matches, then TOP turns it into
     * LEFT_TOP, and RIGHT and BOTTOM miss.
     */
    @Override
    public FramePosition isOnFrameLine(final float pointerX, final float pointerY) {
        FramePosition touchType = FramePosition.NONE;
        float[] roundPointer = new float[4];
        // 四条边的坐标：左、上、右、下
        roundPointer[0] = mAreaRect.left;
        roundPointer[1] = mAreaRect.top;
        roundPointer[2] = mAreaRect.right;
        roundPointer[3] = mAreaRect.bottom;
        // For index i these give the span of edge i along the other axis: top to bottom for left
        // and right, left to right for top and bottom.
        float[] roundUpOnly = new float[] { mAreaRect.top, mAreaRect.left, mAreaRect.top,
                mAreaRect.left };
        float[] roundDownOnly = new float[] { mAreaRect.bottom, mAreaRect.right, mAreaRect.bottom,
                mAreaRect.right };
        // 此处对应的Border key值按照左、上、右、下排序
        FramePosition[] borderKeyArray = { FramePosition.LEFT, FramePosition.TOP, FramePosition
                .RIGHT, FramePosition.BOTTOM };
        for (int i = 0; i < roundPointer.length; i++) {
            boolean isInYRange = false;
            boolean isInXRange = false;
            // Even indexes are the vertical edges (left, right), whose line position is an X
            // value; odd indexes are horizontal edges with a Y line position.
            if (i % 2 == 0) {
                isInXRange =
                        isInRange(pointerX, roundPointer[i],
                                roundPointer[i], mFrameLineTouchWidth,
                                mOperationBorder.getLeft(), mOperationBorder.getRight());
                isInYRange =
                        isInRange(pointerY, roundUpOnly[i],
                                roundDownOnly[i], mFrameLineTouchWidth,
                                mOperationBorder.getTop(), mOperationBorder.getBottom());
            } else {
                isInYRange =
                        isInRange(pointerY, roundPointer[i],
                                roundPointer[i], mFrameLineTouchWidth,
                                mOperationBorder.getTop(), mOperationBorder.getBottom());
                isInXRange =
                        isInRange(pointerX, roundUpOnly[i],
                                roundDownOnly[i], mFrameLineTouchWidth,
                                mOperationBorder.getLeft(), mOperationBorder.getRight());
            }
            if (isInXRange && isInYRange) {
                AppLog.logVerbose(GESTURE, TAG, "isOnFrameLine : matched, matched_type="
                        + borderKeyArray[i] + ", cached_type=" + touchType + ", point=("
                        + pointerX + "," + pointerY + ")");
                switch (touchType) {
                    case LEFT:
                        touchType = updateMatchedType(TAG,
                                touchType,
                                borderKeyArray[i],
                                FramePosition.TOP,
                                FramePosition.LEFT_TOP,
                                FramePosition.BOTTOM,
                                FramePosition.LEFT_BOTTOM);
                        break;
                    case TOP:
                        touchType = updateMatchedType(TAG,
                                touchType,
                                borderKeyArray[i],
                                FramePosition.LEFT,
                                FramePosition.LEFT_TOP,
                                FramePosition.RIGHT,
                                FramePosition.RIGHT_TOP);
                        break;
                    case RIGHT:
                        touchType = updateMatchedType(TAG,
                                touchType,
                                borderKeyArray[i],
                                FramePosition.TOP,
                                FramePosition.RIGHT_TOP,
                                FramePosition.BOTTOM,
                                FramePosition.RIGHT_BOTTOM);
                        break;
                    case BOTTOM:
                        touchType = updateMatchedType(TAG,
                                touchType,
                                borderKeyArray[i],
                                FramePosition.LEFT,
                                FramePosition.LEFT_BOTTOM,
                                FramePosition.RIGHT,
                                FramePosition.RIGHT_BOTTOM);
                        break;
                    case NONE:
                        touchType = borderKeyArray[i];
                        break;
                    // Once touchType is a corner, later matches fall through here and cannot
                    // change it.
                    default:
                        break;
                }
            }
        }
        // Misses are logged at the verbose gesture level and hits at the normal one, to keep
        // per-move logging quiet.
        AppLog.logVerbose(
                FramePosition.NONE.equals(touchType) ? GESTURE_VERBOSE
                        : GESTURE,
                TAG, "isOnFrameLine : return type=" + touchType + ", point=("
                        + pointerX + "," + pointerY + ")");
        return touchType;
    }

    @Override
    public boolean isOnScreenBottom(float pointerX, float pointerY) {
        // True within two tolerance widths above the operation bottom. Example: bottom 2274 and
        // tolerance 40 give true for y above 2194.
        final boolean isOnBottom = pointerY > (mOperationBorder.getBottom()
                - 2 * mFrameLineTouchWidth);
        AppLog.logVerbose(GESTURE_VERBOSE, TAG, "isOnScreenBottom : pointer=("
                + pointerX + "," + pointerY + "), result=" + isOnBottom);
        return isOnBottom;
    }

    @Override
    public boolean isTouchingInArea(float pointerX, float pointerY) {
        // The interior is shrunk by the tolerance on every side, leaving the edge bands to
        // isOnFrameLine. An area narrower or shorter than twice the tolerance never counts as
        // touched inside.
        return pointerX > mAreaRect.left + mFrameLineTouchWidth
                && pointerX < mAreaRect.right - mFrameLineTouchWidth
                && pointerY > mAreaRect.top + mFrameLineTouchWidth
                && pointerY < mAreaRect.bottom - mFrameLineTouchWidth;
    }

    @Override
    public void onAllFingerLeave() {
        // The exclusion area and the listener are updated only when the gesture ends, not on every
        // move.
        handleSystemGestureExclusion();
        notifyClippedAreaChanged();
        if (mOnTouchViewListener != null) {
            mOnTouchViewListener.onAllFingerLeave();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Assigns the result of recycleBitmap back to the field, so later draws take the
        // unusable-image path.
        mBitmap = BitmapUtils2.recycleBitmap(mBitmap);
        AppLog.logVerbose(VIEW, TAG, "onDetachedFromWindow : recycle the copy");
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a usable bitmap nothing is drawn at all, including the frame.
        if (!BitmapUtils2.isUsable(mBitmap)) {
            AppLog.logDebug(VIEW, TAG, "onDraw ERROR : no available image.");
            return;
        }
        // 首先绘制原图
        drawClippedImage(canvas);
        // 然后绘制边界线
        drawAreaFrame(canvas);
        // 最后绘制突出框边线
        drawHighlightFrameLine(canvas);
    }

    @Override
    public void onFirstFingerTouch() {
        if (mOnTouchViewListener != null) {
            mOnTouchViewListener.onFirstFingerTouch();
        }
    }

    /**
     * 处理边界线改变，区域过窄时根据移动方向转换正在拖动的边.
     *
     * @param currentFrame 当前正在处理的面板类型
     * @param newX         X方向位移
     * @param newY         Y方向位移
     * @return 返回实际处理的面板类型
     */
    @Deprecated
    public FramePosition onHandleChangeFrameLine(
            FramePosition currentFrame,
            float newX, float newY) {
        FramePosition finalFrameType = currentFrame;
        if (Math.abs(mAreaRect.top - mAreaRect.bottom) <= mFrameLineTouchWidth) {
            if (newY < 0.0f) {
                switch (finalFrameType) {
                    case LEFT_BOTTOM:
                        finalFrameType = FramePosition.LEFT_TOP;
                        break;
                    case RIGHT_BOTTOM:
                        finalFrameType = FramePosition.RIGHT_TOP;
                        break;
                    case BOTTOM:
                        finalFrameType = FramePosition.TOP;
                        break;
                    default:
                        break;
                }
            } else {
                switch (finalFrameType) {
                    case LEFT_TOP:
                        finalFrameType = FramePosition.LEFT_BOTTOM;
                        break;
                    case RIGHT_TOP:
                        finalFrameType = FramePosition.RIGHT_BOTTOM;
                        break;
                    case TOP:
                        finalFrameType = FramePosition.BOTTOM;
                        break;
                    default:
                        break;
                }
            }
        }
        if (Math.abs(mAreaRect.left - mAreaRect.right) <= mFrameLineTouchWidth) {
            if (newX < 0.0f) {
                switch (finalFrameType) {
                    case RIGHT:
                        finalFrameType = FramePosition.LEFT;
                        break;
                    case RIGHT_TOP:
                        finalFrameType = FramePosition.LEFT_TOP;
                        break;
                    case RIGHT_BOTTOM:
                        finalFrameType = FramePosition.LEFT_BOTTOM;
                        break;
                    default:
                        break;
                }
            } else {
                switch (finalFrameType) {
                    case LEFT:
                        finalFrameType = FramePosition.RIGHT;
                        break;
                    case LEFT_TOP:
                        finalFrameType = FramePosition.RIGHT_TOP;
                        break;
                    case LEFT_BOTTOM:
                        finalFrameType = FramePosition.RIGHT_BOTTOM;
                        break;
                    default:
                        break;
                }
            }
        }
        return finalFrameType;
    }

    /**
     * 整体拖动边界.
     *
     * @param deltaX X坐标移动的真实像素
     * @param deltaY Y坐标移动的真实像素
     */
    @Override
    public void onHandleDragWholeFrame(float deltaX, float deltaY) {
        // Each axis moves only if the whole frame stays inside the operation bounds. There is no
        // partial move up to the edge: left 10, bound 0 and deltaX -20 leave X unchanged while Y
        // may still move.
        float newFL = mAreaRect.left;
        float newFT = mAreaRect.top;
        float newFR = mAreaRect.right;
        float newFB = mAreaRect.bottom;
        // 检查是否越界，X轴和Y轴分别处理
        if (newFL + deltaX >= mOperationBorder.getLeft()
                && newFR + deltaX <= mOperationBorder.getRight()) {
            newFL += deltaX;
            newFR += deltaX;
        }
        if (newFT + deltaY >= mOperationBorder.getTop()
                && newFB + deltaY <= mOperationBorder.getBottom()) {
            newFT += deltaY;
            newFB += deltaY;
        }
        setAreaBorders(newFL, newFT, newFR, newFB);
    }

    /**
     * 处理首次进入初始化截屏的框信息.
     *
     * @param initialHeight 初始高度
     */
    @Override
    public void onHandleInitBorder(float initialHeight) {
        // Builds a full-width strip whose bottom is initialHeight and whose height is twice the
        // tolerance. If that would leave less than one tolerance above the top, the strip becomes
        // three tolerances tall starting at 0. Example with tolerance 40: height 500 gives top 420
        // and bottom 500; height 100 gives 20 < 40, so top 0 and bottom 120.
        float initialTopHeight = initialHeight;
        float topOffset = 2 * mFrameLineTouchWidth;
        if (initialTopHeight - topOffset < mFrameLineTouchWidth) {
            initialTopHeight = 3 * mFrameLineTouchWidth;
            topOffset = initialTopHeight;
        }
        float horizontalZoomingOffset = 0;
        // In landscape the strip is inset on both sides by the navigation bar height.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            horizontalZoomingOffset = mNavigationBarHeight;
        }
        AppLog.logVerbose(VIEW, TAG, "onHandleInitBorder : initialTopHeight="
                + initialTopHeight);
        AppLog.logVerbose(VIEW, TAG, "onHandleInitBorder : horizontalZoomingOffset="
                + horizontalZoomingOffset);
        setAreaBorders(mOperationBorder.getLeft() + horizontalZoomingOffset,
                initialTopHeight - topOffset,
                mOperationBorder.getRight() - horizontalZoomingOffset, initialTopHeight);
    }

    /**
     * 处理拖动置灰取景框.
     *
     * @param frameType 正在拖动的界限
     * @param startX    移动的起始点X
     * @param startY    移动的起始点Y
     * @param targetX   移动的终止点X
     * @param targetY   移动的终止点Y
     */
    @Override
    public void onHandleMoveFrameLine(FramePosition frameType, float startX, float startY,
                                      float targetX, float targetY) {
        if (FramePosition.NONE.equals(frameType)) {
            return;
        }
        float newFL = mAreaRect.left;
        float newFT = mAreaRect.top;
        float newFR = mAreaRect.right;
        float newFB = mAreaRect.bottom;
        float detectInterval = mFrameEVFLineLength;
        switch (frameType) {
            case LEFT:
            case LEFT_TOP:
            case LEFT_BOTTOM:
                // Example with interval 40, left 100, right 300: target 250 is not below 220, so
                // left pauses at 100. A later target 120 is within 40 of 100, so the pause clears
                // and 120 < 220 moves left to 120.
                if (Math.abs(targetX - mPauseOnX) <= detectInterval) {
                    mPauseOnX = -1.0f;
                }
                // The X marker is shared by left and right drags; onStopMovingFrameLine clears it
                // between gestures.
                if (mPauseOnX < 0.0f) {
                    if (targetX < newFR - 2 * detectInterval) {
                        newFL = targetX;
                    } else {
                        mPauseOnX = newFL;
                    }
                }
                break;
            case RIGHT:
            case RIGHT_TOP:
            case RIGHT_BOTTOM:
                if (Math.abs(targetX - mPauseOnX) <= detectInterval) {
                    mPauseOnX = -1.0f;
                }
                if (mPauseOnX < 0.0f) {
                    if (targetX > newFL + 2 * detectInterval) {
                        newFR = targetX;
                    } else {
                        mPauseOnX = newFR;
                    }
                }
                break;
            default:
                break;
        }
        switch (frameType) {
            case TOP:
            case LEFT_TOP:
            case RIGHT_TOP:
                if (Math.abs(targetY - mPauseOnY) <= detectInterval) {
                    mPauseOnY = -1.0f;
                }
                if (mPauseOnY < 0.0f) {
                    if (targetY < newFB - 2 * detectInterval) {
                        newFT = targetY;
                    } else {
                        mPauseOnY = newFT;
                    }
                }
                break;
            case BOTTOM:
            case LEFT_BOTTOM:
            case RIGHT_BOTTOM:
                if (Math.abs(targetY - mPauseOnY) <= detectInterval) {
                    mPauseOnY = -1.0f;
                }
                if (mPauseOnY < 0.0f) {
                    if (targetY > newFT + 2 * detectInterval) {
                        newFB = targetY;
                    } else {
                        mPauseOnY = newFB;
                    }
                }
                break;
            default:
                break;
        }
        // Unchanged edges are passed through as well, so every call also clamps, recomputes the
        // pixel rectangles and redraws.
        setAreaBorders(newFL, newFT, newFR, newFB);
    }

    /**
     * 在主线程时直接刷新，否则投递刷新.
     */
    @Override
    public void requestInvalidate() {
        // Can be called from any thread: on the main thread it invalidates directly, otherwise it
        // posts the invalidate.
        MainThreads.runOnMainOrElse(this::invalidate, this::postInvalidate);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view always reports the full display size from the
        // operation metrics, not the reduced operation bounds.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mOperationBorder.getScreenWidth(),
                mOperationBorder.getScreenHeight());
        AppLog.logVerbose(VIEW, TAG, "onMeasure : screen size: "
                + mOperationBorder.getScreenWidth() + " * "
                + mOperationBorder.getScreenHeight());
    }

    @Override
    public boolean onStartLongshot() {
        // Returns true as soon as the animation is scheduled on the main thread. It returns false,
        // with no animation, when no handler is set or the handler rejects.
        if (mLongshotHandler != null && !mLongshotHandler.isRejectLongshot()) {
            MainThreads.runOnMainThread(() -> {
                AreaLongshotAnimHandler longshotAnimator = new AreaLongshotAnimHandler(
                        getContext(),
                        mLongshotHandler.getWindowView(),
                        mOperationBorder.getScreenWidth(),
                        mOperationBorder.getScreenHeight());
                // The area listener captures the frame when it is built inside the runnable, so
                // the expansion starts from the area current at that moment.
                longshotAnimator.setResizeListener(new OnStartLongshotAnim());
                longshotAnimator.setUpdateListener(null);
                longshotAnimator.start();
            });
            return true;
        }
        return false;
    }

    @Override
    public void onStopMovingFrameLine() {
        // Clears both pause markers so the next drag starts unpaused.
        mPauseOnX = -1.0f;
        mPauseOnY = -1.0f;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int actionMasked = event.getActionMasked();
        AppLog.logVerbose(actionMasked == MotionEvent.ACTION_MOVE ? GESTURE_VERBOSE :
                        GESTURE,
                TAG, "onTouchEvent : event=" + event);
        // The detector gets the event first; the base View handling runs only when the detector
        // does not consume it.
        return mGesture.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * 设置区域框的范围.
     *
     * @param flx fl-x coordinate
     * @param fly fl-y coordinate
     * @param frx fr-x coordinate
     * @param fry fr-y coordinate
     */
    public void setAreaBorders(float flx, float fly, float frx, float fry) {
        // Each side is clamped only against its own outer bound; the order of left and right, or
        // top and bottom, is not checked.
        float fl = flx < mOperationBorder.getLeft() ? mOperationBorder.getLeft() : flx;
        float fr = frx > mOperationBorder.getRight() ? mOperationBorder.getRight() : frx;
        float ft = fly < mOperationBorder.getTop() ? mOperationBorder.getTop() : fly;
        float fb = fry > mOperationBorder.getBottom() ? mOperationBorder.getBottom() : fry;

        mAreaRect.set(fl, ft, fr, fb);
        // roundOut floors left and top and ceils right and bottom. Example: (10.4, 20.6, 99.2,
        // 150.1) becomes (10, 20, 100, 151), so the crop never loses a partly covered pixel.
        mAreaRect.roundOut(mImageRect);
        mDrawRect.set(mImageRect);
        updateFrameLines();
        AppLog.logVerbose(VIEW_VERBOSE, TAG, "setAreaBorders : AreaRect="
                + mAreaRect + ", mImageRect=" + mImageRect);
        requestInvalidate();
    }

    public void setImageBitmap(Bitmap source) {
        AppLog.logVerbose(VIEW, TAG, "setImageBitmap : source=" + source);
        // The previous image is recycled before the new copy is made.
        mBitmap = BitmapUtils2.recycleBitmap(mBitmap);
        mBitmap = BitmapUtils2.copyImmutable(source);
        // When copyImmutable returns null, the caller's bitmap itself is kept, and the replace and
        // detach paths then recycle that object.
        if (mBitmap != null) {
            AppLog.logVerbose(VIEW, TAG, "setImageBitmap : copy=" + source);
        } else {
            mBitmap = source;
            AppLog.logDebug(VIEW, TAG, "setImageBitmap ERROR : copy failed, use source=" + source);
        }
        requestInvalidate();
    }

    /**
     * Required for onStartLongshot to do anything; without it long screenshot never starts.
     */
    public void setLongshotHandler(LongshotHandler longshotHandler) {
        mLongshotHandler = longshotHandler;
    }

    public void setOnClippedAreaChangedListener(OnClippedAreaChangedListener listener) {
        mOnClippedAreaChangedListener = listener;
    }

    /**
     * 设置触摸监听.
     *
     * @param listener 监听者
     */
    public void setOnTouchFrameListener(OnTouchViewListener listener) {
        mOnTouchViewListener = listener;
    }

    /** LongshotHandler. */
    public interface LongshotHandler {
        void beginStartingLongshot();

        void endStaringLongshot();

        View getWindowView();

        boolean isRejectLongshot();
    }

    /** OnClippedAreaChangedListener. */
    public interface OnClippedAreaChangedListener {
        void onClippedAreaChanged(RectF area, int screenWidth, int screenHeight);
    }

    /** OnTouchViewListener. */
    public interface OnTouchViewListener {
        void onAllFingerLeave();

        void onFirstFingerTouch();
    }

    /** OnStartLongshotAnim. */
    private class OnStartLongshotAnim extends BaseAnimListener {
        /**
         * Distances are measured outward from each captured edge to the matching operation bound.
         */
        private float mTopDistance;
        private float mStartTop;
        private float mBottomDistance;
        private float mStartBottom;
        private float mLeftDistance;
        private float mStartLeft;
        private float mRightDistance;
        private float mStartRight;

        OnStartLongshotAnim() {
            mStartTop = mAreaRect.top;
            mTopDistance = mAreaRect.top - mOperationBorder.getTop();
            mStartBottom = mAreaRect.bottom;
            mBottomDistance = mOperationBorder.getBottom() - mAreaRect.bottom;

            mStartLeft = mAreaRect.left;
            mLeftDistance = mAreaRect.left - mOperationBorder.getLeft();
            mStartRight = mAreaRect.right;
            mRightDistance = mOperationBorder.getRight() - mAreaRect.right;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Checked again at end time, since the handler field can be replaced while the
            // animation runs.
            if (mLongshotHandler != null) {
                mLongshotHandler.endStaringLongshot();
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (mLongshotHandler != null) {
                mLongshotHandler.beginStartingLongshot();
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // Expects the animator to yield Float values. Example: top 300 and bound top 0 give a
            // distance of 300; at 0.5 the top is 300 - 0.5 * 300 = 150.
            float multiplier = (float) valueAnimator.getAnimatedValue();
            setAreaBorders(mStartLeft - multiplier * mLeftDistance,
                    mStartTop - multiplier * mTopDistance,
                    mStartRight + multiplier * mRightDistance,
                    mStartBottom + multiplier * mBottomDistance);
        }
    }

    /** OperationBorder. */
    private static class OperationBorder {
        private DisplayMetrics displayMetrics;
        private int left;
        private int top;
        private int right;
        private int bottom;

        OperationBorder(Context context) {
            displayMetrics = DisplayUtils.getInstance().getScreenMetrics(context);
            left = 0;
            top = 0;
            right = displayMetrics.widthPixels;
            bottom = displayMetrics.heightPixels;
            // Example: 1080 x 2400 in ROTATION_0 with a bar size of 126 gives bounds (0, 0, 1080,
            // 2274); ROTATION_90 trims the right side instead.
            if (!AreaScreenshotHelper.getInstance().isNavigationBarOccupying()) {
                WindowManager windowManager = (WindowManager) context.getSystemService(
                        Context.WINDOW_SERVICE);
                // Without a window manager the bounds stay at the full screen.
                if (windowManager != null) {
                    int navigationSize = DisplayUtils.getInstance().getNavBarHeightDefault();
                    switch (windowManager.getDefaultDisplay().getRotation()) {
                        case Surface.ROTATION_0:
                            bottom -= navigationSize;
                            break;
                        case Surface.ROTATION_90:
                            right -= navigationSize;
                            break;
                        case Surface.ROTATION_180:
                            top += navigationSize;
                            break;
                        case Surface.ROTATION_270:
                            left += navigationSize;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        int getBottom() {
            return bottom;
        }

        int getLeft() {
            return left;
        }

        int getRight() {
            return right;
        }

        /**
         * Returns the full display height, unlike getBottom, which may exclude the navigation bar.
         */
        int getScreenHeight() {
            return displayMetrics.heightPixels;
        }

        /**
         * Returns the full display width, unlike getRight, which may exclude the navigation bar.
         */
        int getScreenWidth() {
            return displayMetrics.widthPixels;
        }

        int getTop() {
            return top;
        }
    }

}
