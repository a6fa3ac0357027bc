/*
 * Shows a screenshot thumbnail clipped to a rounded rectangle and outlined by a stroked border. On
 * measure, its height is set so that it keeps the real screen's aspect ratio at its measured
 * width. onMeasure records the starting radius, border width and size that startAnim later
 * animates from, so startAnim needs a measure pass to have happened first. The three animators
 * built in startAnim run together in one AnimatorSet: one shrinks the corner radius to zero, one
 * widens the border and gives it a color, and one tracks a scaled size. RoundImageOutlineProvider
 * reads mRadius each time the outline is queried, which is how radius changes reach the clip.
 */
package com.coloros.screenshot.ui.drag;

import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_ENTER_EDIT;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.coloros.screenshot.ui.drag.anim.CaptureFloatUtils;
import com.oppo.cobox.utils.ImageUtils;
import com.lanmenix.talnoren.R;

import app.talnoren.BitmapUtils2;
import listener.MeasureListener;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ShotUtils;

public class RoundImageView extends AppCompatImageView {

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("RoundImageView");

    /**
     * In integer math 255 * 9 / 20 is 114, so the frame line gets roughly 45 percent opacity.
     */
    private static final int FRAME_LINE_COLOR_ALPHA = 255 * 9 / 20;

    /**
     * Current size, rewritten by the scale animator as the initial size times the animated scale.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Size fixed in onMeasure; the border rectangle is always built from these rather than from
     * mWidth and mHeight.
     */
    private int mInitWidth;
    private int mInitHeight;
    private float mRadius;
    private float mInitRadius;
    private float mBorderWidth;
    private float mInitBorderWidth;
    private Paint mBorderPaint;
    private RectF mRectBorder = new RectF();
    private Bitmap mBitmap;
    private AnimatorSet mScaleAnimatorSet = new AnimatorSet();
    private ValueAnimator mAnimatorAngleToRect;
    private ValueAnimator mAnimatorBoarder;
    private ValueAnimator mAnimScale;
    private Interpolator mBoarderInterpolator = new PathInterpolator(0.2f, 0f, 0.1f, 1f);
    private MeasureListener mMeasureListener = null;
    /**
     * Set once onMeasure has run, so a listener registered afterwards is called at once instead of
     * waiting for the next measure.
     */
    private volatile boolean mMeasured = false;
    /**
     * Clears no flags and adds bitmap filtering for drawing done after it is installed on the
     * canvas.
     */
    private DrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    private float mScales;
    private float mScale;
    private Context mContext;
    private RoundImageOutlineProvider mOutlineProvider = new RoundImageOutlineProvider();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Insets the rectangle by half the stroke width, because the stroke is centered on the path
     * and this keeps it inside the initial bounds; a border of 4 gives a rectangle from 2 to the
     * width minus 2.
     */
    private void drawBorder(Canvas canvas) {
        float borderWidth = mBorderWidth;
        float offset = borderWidth * 0.5f;
        mRectBorder.left = offset;
        mRectBorder.top = offset;
        mRectBorder.right = mInitWidth - offset;
        mRectBorder.bottom = mInitHeight - offset;
        mBorderPaint.setStrokeWidth(borderWidth);
        canvas.drawRoundRect(mRectBorder, mRadius, mRadius, mBorderPaint);
    }

    private void init() {
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // The stroke stays transparent until the border animator assigns the frame color, so no
        // border shows before startAnim.
        mBorderPaint.setColor(Color.TRANSPARENT);
        mBorderPaint.setAntiAlias(true);
    }

    private void releaseBitmap() {
        BitmapUtils2.recycleBitmap(mBitmap);
        mBitmap = null;
    }

    /**
     * Animates from 1 to the target scale. Each frame divides the current border width by the
     * animated value, and the border animator also writes mBorderWidth on every frame.
     */
    private void setAnimScale(float scale) {
        mAnimScale = ValueAnimator.ofFloat(1.0f, scale);
        mAnimScale.setDuration(ShotUtils.scaleByAnimation(CAPTURE_FLOAT_ENTER_EDIT.getValue()));
        mAnimScale.setInterpolator(mBoarderInterpolator);
        mAnimScale.addUpdateListener(animation -> {
            float scale1 = (float) animation.getAnimatedValue();
            mBorderWidth /= scale1;
            mWidth = (int) (mInitWidth * scale1);
            mHeight = (int) (mInitHeight * scale1);
        });
    }

    private void setAnimatorAngleToRect() {
        // Runs the corner radius from the value captured in onMeasure down to 0, ending with
        // square corners.
        mAnimatorAngleToRect = ValueAnimator.ofFloat(mInitRadius, 0.0f);
        mAnimatorAngleToRect.setDuration(ShotUtils.scaleByAnimation(CAPTURE_FLOAT_ENTER_EDIT.getValue()));
        mAnimatorAngleToRect.setInterpolator(mBoarderInterpolator);
        mAnimatorAngleToRect.addUpdateListener(animation -> {
            mRadius = (float) animation.getAnimatedValue();
            // Reassigning the provider makes the view ask for its outline again, so the clip
            // follows the new radius on every frame.
            setOutlineProvider(mOutlineProvider);
        });
    }

    private void setAnimatorBoarder() {
        // The border grows from the measured width to the float_line_width dimension and, from its
        // first frame, is colored white at alpha 114.
        mAnimatorBoarder = ValueAnimator.ofFloat(mInitBorderWidth, mContext.getResources().getDimension(R.dimen.float_line_width));
        mAnimatorBoarder.setDuration(ShotUtils.scaleByAnimation(CAPTURE_FLOAT_ENTER_EDIT.getValue()));
        mAnimatorBoarder.setInterpolator(mBoarderInterpolator);
        mAnimatorBoarder.addUpdateListener(animation -> {
            mBorderWidth = (float) animation.getAnimatedValue();
            mBorderPaint.setColor(ImageUtils.mixAlphaToColor(Color.WHITE, FRAME_LINE_COLOR_ALPHA));
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        AppLog.logVerbose(LogCategory.ANIM, TAG, "release round image bitmap");
        // Cancelling stops all three animators; the reference is then dropped.
        if (mScaleAnimatorSet != null) {
            mScaleAnimatorSet.cancel();
            mScaleAnimatorSet = null;
        }
        releaseBitmap();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border is stroked on top of the image drawn by the superclass.
        super.onDraw(canvas);
        canvas.setDrawFilter(mDrawFilter);
        drawBorder(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The listener is notified before the initial radius, border and size below are computed.
        if (mMeasureListener != null) {
            mMeasureListener.onMeasured();
        }
        mMeasured = true;
        Point point = CaptureFloatUtils.getRealScreenSize(mContext);
        mBorderWidth = mContext.getResources().getDimension(R.dimen.float_image_border_width);
        mRadius = mContext.getResources().getDimension(R.dimen.float_round_corner);
        mInitBorderWidth = mBorderWidth;
        mInitRadius = mRadius;
        mInitWidth = mWidth = getMeasuredWidth();
        // Ratio of the view's width to the screen width, reused to derive the height; a measured
        // width of 270 on a 1080 by 2400 screen gives 0.25 and a height of 600.
        mScale = (float) mInitWidth / (float) point.x;
        mInitHeight = mHeight = (int) (mScale * point.y);
        // Replaces the height from the superclass measure with the screen-proportional one.
        setMeasuredDimension(mInitWidth, mInitHeight);
    }

    /**
     * 设置测量完成监听.
     *
     * @param listener OnMeasureListener
     */
    public void setOnMeasureListener(MeasureListener listener) {
        mMeasureListener = listener;
        // Covers listeners that arrive after measuring has already happened.
        if (mMeasured && mMeasureListener != null) {
            mMeasureListener.onMeasured();
        }
    }

    /**
     * 设置原图.
     *
     * @param bitmap Bitmap
     */
    public void setSrc(Bitmap bitmap) {
        // A null bitmap is ignored and leaves clipping and the current image unchanged.
        if (bitmap != null) {
            setClipToOutline(true);
            setOutlineProvider(mOutlineProvider);
            setImageBitmap(bitmap);
        }
    }

    /**
     * 播放放大缩小动画.
     *
     * @param scales 放大的倍数
     */
    public void startAnim(float scales) {
        // The animators are rebuilt on each call from the values captured in onMeasure and added
        // to the same set before it starts.
        setAnimatorAngleToRect();
        setAnimatorBoarder();
        mScales = scales;
        setAnimScale(mScales);

        mScaleAnimatorSet.playTogether(mAnimatorAngleToRect, mAnimatorBoarder, mAnimScale);
        mScaleAnimatorSet.start();
    }

    static class RoundImageOutlineProvider extends ViewOutlineProvider {
        @Override
        public void getOutline(View view, Outline outline) {
            if (view instanceof RoundImageView) {
                RoundImageView imageView = (RoundImageView) view;
                // Uses the view's current size; for any view that is not a RoundImageView the
                // outline is left untouched.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), imageView.mRadius);
            }
        }
    }
}
