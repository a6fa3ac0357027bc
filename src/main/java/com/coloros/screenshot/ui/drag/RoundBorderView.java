/*
 * Draws a white rounded-rectangle stroke sized to a scaled copy of the screen and can animate it
 * outward. onMeasure derives the box from the measured width and the real screen's aspect ratio,
 * plus the border width, and onDraw strokes that box through drawBorder. startAnim builds three
 * animators that share one duration and interpolator: the corner radius goes to zero, the border
 * width grows, and a size scale writes new layout params each frame. It then plays them together
 * in one shared set. A MeasureListener is told about measurement whether it registers before or
 * after the first pass.
 */
package com.coloros.screenshot.ui.drag;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.coloros.screenshot.ui.drag.anim.CaptureFloatUtils;
import com.lanmenix.talnoren.R;

import app.feature.LongShotConfig;
import listener.MeasureListener;
import app.log.AppLog;
import app.log.Logger2;
import app.log.ShotUtils;

/**
 * <p>Description:  截图编辑浮窗动画：白色圆角框放大动画</p>
 */
public class RoundBorderView extends View {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("BorderView");

    private Paint mBorderPaint;
    private int mWidth;
    private int mHeight;
    private Paint mInnerPaint;
    private RectF mRectBorder = new RectF();
    private float mRadius;
    private float mBorderWidth;

    private long mDuration;

    private ValueAnimator mAnimatorAngleToRect;
    private ValueAnimator mAnimatorBoarder;
    private float mInitRadius;
    private float mInitBorderWidth;
    private Context mContext;
    private int mInitWidth;
    private int mInitHeight;
    private ValueAnimator mAnimScale;
    private Interpolator mBoarderInterpolator = new PathInterpolator(0.2f, 0f, 0.1f, 1f);
    private MeasureListener mMeasureListener = null;
    /**
     * Volatile flag set once a measure pass has run; setOnMeasureListener reads it to notify late
     * registrations at once.
     */
    private volatile boolean mMeasured = false;

    /**
     * A single set that every startAnim call adds its animators to and starts.
     */
    private AnimatorSet mScaleAnimatorSet = new AnimatorSet();

    /**
     * 构造函数传入 Context
     * @param context context
     */
    public RoundBorderView(Context context) {
        this(context , null);
    }

    /**
     * 构造函数传入 Context/AttributeSet
     * @param context context
     * @param attrs attrs
     */
    public RoundBorderView(Context context , AttributeSet attrs) {
        this(context , attrs , 0);
    }

    /**
     * 构造函数传入 Context/AttributeSet/defStyleAttr
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public RoundBorderView(Context context , AttributeSet attrs , int defStyleAttr) {
        super(context , attrs , defStyleAttr);
        mContext = context;
        init(context);
    }

    private void drawBorder(Canvas canvas) {
        // A stroke is centred on its path, so insetting by half the width keeps the whole stroke
        // inside the view; e.g. a width of 8 puts the rect's edges 4 px in.
        float halfBorderWidth = mBorderWidth * 0.5f;
        mRectBorder.left = halfBorderWidth;
        mRectBorder.top = halfBorderWidth;
        mRectBorder.right = mWidth - halfBorderWidth;
        mRectBorder.bottom = mHeight - halfBorderWidth;
        mBorderPaint.setStrokeWidth(mBorderWidth);
        AppLog.logVerbose(AppLog.LogCategory.VIEW_VERBOSE , TAG, "draw borderWidth:" + mBorderWidth);
        canvas.drawRoundRect(mRectBorder , mRadius , mRadius , mBorderPaint);
    }

    private void init(Context context) {
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setAntiAlias(true);

        mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mInnerPaint.setStyle(Paint.Style.STROKE);
        mInnerPaint.setColor(mContext.getResources().getColor(R.color.float_inner_shadow_color));
        mInnerPaint.setAntiAlias(true);

        mDuration = ShotUtils.scaleByAnimation(LongShotConfig.TimingParams.CAPTURE_FLOAT_ENTER_EDIT
                .getValue());
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(
                new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
        drawBorder(canvas);
    }

    /**
     * onMeasure
     * @param widthMeasureSpec widthMeasureSpec
     * @param heightMeasureSpec heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec , int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec , heightMeasureSpec);
        // The listener runs before mMeasured is set and before this pass's dimensions are applied.
        if (null != mMeasureListener) {
            mMeasureListener.onMeasured();
        }
        mMeasured = true;
        Point point = CaptureFloatUtils.getRealScreenSize(mContext);

        // Border width and radius are reloaded from resources on every pass, replacing any value
        // an animator wrote. They also become the starting values for the animators built in
        // startAnim.
        mBorderWidth = mContext.getResources().getDimension(R.dimen.float_image_border_width);
        mRadius = mContext.getResources().getDimension(R.dimen.float_round_corner);

        mInitBorderWidth = mBorderWidth;
        mInitRadius = mRadius;

        // Once the scale animation exists, the base size and the animated size are kept.
        if (mAnimScale == null) {
            // Height follows the real screen's aspect ratio at the measured width, and both sides
            // grow by one border width; e.g. a measured width of 540 on a 1080 × 2400 screen gives
            // scale 0.5 and mInitHeight 1200, so a 4 px border yields 544 × 1204.
            mInitWidth = getMeasuredWidth();
            mWidth = (int) (mInitWidth + mBorderWidth);
            float scaleValue = (float) mInitWidth / point.x;
            mInitHeight = (int) (point.y * scaleValue);
            mHeight = (int) (mInitHeight + mBorderWidth);
            Logger2.debug(TAG , "mInitHeight :" + mInitHeight);
        }

        // Overrides the size the parent asked for, so during the scale animation layout uses the
        // values the scale listener wrote.
        setMeasuredDimension(mWidth , mHeight);
    }

    /**
     * set MeasuerListener
     * @param measureListener measureListener
     */
    public void setOnMeasureListener(MeasureListener measureListener) {
        mMeasureListener = measureListener;
        // A listener registered after the first measure still gets one immediate callback.
        if (mMeasured) {
            if (null != mMeasureListener) {
                mMeasureListener.onMeasured();
            }
        }
    }

    private void setAnimScale(float scaleToWidth) {
        // Scales the base size from 1 to scaleToWidth; e.g. scaleToWidth 2 takes a 540 × 1200 base
        // to 1080 × 2400, plus the border width at the end.
        mAnimScale = ValueAnimator.ofFloat(1.0f , scaleToWidth);
        mAnimScale.setDuration(mDuration);
        mAnimScale.setInterpolator(mBoarderInterpolator);
        mAnimScale.addUpdateListener(animation -> {
            // Every frame makes both paints transparent, so the stroke is not visible while the
            // size changes; nothing here restores the colors.
            mInnerPaint.setColor(Color.TRANSPARENT);
            mBorderPaint.setColor(Color.TRANSPARENT);
            final float value = (float) animation.getAnimatedValue();
            mWidth = (int) (mInitWidth * value + mBorderWidth);
            mHeight = (int) (mInitHeight * value + mBorderWidth);
            Logger2.debug(TAG , "mWidthmWidth:" + mWidth);
            // The cast requires the parent to supply FrameLayout.LayoutParams. setLayoutParams
            // requests a new layout, which reaches onMeasure with mAnimScale already set, so these
            // sizes are kept there.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.width = mWidth;
            lp.height = mHeight;
            setLayoutParams(lp);
        });
    }

    private void setAnimatorAngleToRect() {
        // Starts from the radius captured in the latest measure pass; before any measure it is 0,
        // so the radius does not change.
        mAnimatorAngleToRect = ValueAnimator.ofFloat(mInitRadius , 0.0f);
        mAnimatorAngleToRect.setDuration(mDuration);
        mAnimatorAngleToRect.setInterpolator(mBoarderInterpolator);
        // The value is only stored here; it shows only when a later draw pass reads mRadius.
        mAnimatorAngleToRect.addUpdateListener(animation -> {
            mRadius = (float) animation.getAnimatedValue();
            Logger2.debug(TAG , "mRadius:" + mRadius);
        });
    }

    private void setAnimatorBoarder() {
        // Runs from the measured border width to three times the preview border dimension.
        mAnimatorBoarder = ValueAnimator.ofFloat(mInitBorderWidth ,
                mContext.getResources().getDimension(R.dimen.preview_border_width) * 3);
        mAnimatorBoarder.setDuration(mDuration);
        mAnimatorBoarder.setInterpolator(mBoarderInterpolator);
        mAnimatorBoarder.addUpdateListener(animation -> {
            mBorderWidth = (float) animation.getAnimatedValue();
            Logger2.debug(TAG , "mBorderWidth:" + mBorderWidth);
        });
    }

    /**
     * 边框展开，变大动画
     * @param scaleToWidth scaleToWidth
     */
    public void startAnim(float scaleToWidth) {
        // The animators are rebuilt on every call from the latest measured values, then added to
        // the shared set and started together.
        setAnimatorAngleToRect();
        setAnimatorBoarder();
        setAnimScale(scaleToWidth);
        mScaleAnimatorSet.playTogether(mAnimatorAngleToRect , mAnimatorBoarder ,
                mAnimScale);
        mScaleAnimatorSet.start();
    }
}
