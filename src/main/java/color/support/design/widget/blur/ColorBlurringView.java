/*
 * Draws a blurred, saturation-boosted copy of another view inside this one. A pre-draw listener on
 * that view's tree invalidates this view when it changes; onDraw then renders it into a bitmap
 * shrunk by the down-scale factor, blurs it through the BlurDelegate made on attach, saturates it
 * with SaturationHelper, scales it back up over the source view and lays the cover color on top.
 * Nothing is drawn until blurredView() and setBlurEnable(true) have been called.
 */
package color.support.design.widget.blur;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import resources.ColorResource;
import resources.StyleableAttrs;

import com.calvofen.support.util.ColorOSVersionUtil;

import java.util.ArrayList;
import java.util.List;

public class ColorBlurringView extends View {

    public static final String TAG = "ColorBlurringView";

    public static final int CONSTANT_NUM_0 = 0;
    public static final float CONSTANT_NUM_1 = 1.0f;

    private Blur2 mBlur;

    private Bitmap mBitmapToBlur;

    /**
     * Carries a base scale of 1 / down-scale factor, so drawing the full-size view into it
     * produces the small copy.
     */
    private Canvas mBlurringCanvas;

    // mBlurredViewWidth 和 mBlurredViewHeight当前被模糊View的宽和高.
    private int mBlurredViewWidth, mBlurredViewHeight;

    private View mBlurredView;

    private boolean mEnable;

    private List<BlurObserver> mObserverList = new ArrayList<>();

    private BlurInfo blurInfo = new BlurInfo();

    private boolean mHasFeature;

    private ColorBlurConfig mColorBlurConfig;
    //饱和度，呈现颜色模糊
    private int SATURATION = 4;

    public ColorBlurringView(Context context) {
        this(context, null);
    }

    public ColorBlurringView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorBlurringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Radius and down-scale factor fall back to 10 when the attributes are absent; the cover
        // color comes from a resource.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.ColorBlurringView);
        int overlayColor = typedArray.getInt(StyleableAttrs.ColorBlurringView_overlayColor, 0);
        int blurRadius = typedArray.getInt(StyleableAttrs.ColorBlurringView_color_blur_radius, 10);
        int downScaleFactor = typedArray.getInt(StyleableAttrs.ColorBlurringView_downScaleFactor, 10);
        typedArray.recycle();
        // SATURATION is already 4 here, because field initializers run before the constructor
        // body.
        mColorBlurConfig = new ColorBlurConfig.Builder()
                .setBlurRadius(blurRadius)
                .setDownScaleFactor(downScaleFactor)
                .setCoverColor(getResources().getColor(ColorResource.blur_cover_color))
                .setSaturation(SATURATION)
                .build();

        mHasFeature = context.getPackageManager().hasSystemFeature("oppo.common.performance.animator.support");
    }

    /**
     * 模糊区域的高度
     */
    private int mBlurRegionHeight = 400;

    private int mAlgorithmType = 1;

    /**
     * 准备操作：
     * 1、判断模糊对象宽和高是否为0；
     * 2、判断被模糊宽和高是否和mBlurredViewWidth和mBlurredViewHeight一致，如果不一致则更新模糊对象的宽和高；
     * 3、根据缩放系数mDownScaleFactor更新缓存mBitmapToBlur;
     * 4、填充；
     **/
    private boolean prepare() {
        int widthNew = mBlurredView.getWidth();
        int heightNew = mBlurredView.getHeight();

        // Work is done only when the blurred view's size changed or no bitmap exists yet;
        // otherwise the previous bitmap and canvas are kept.
        if (widthNew != mBlurredViewWidth || heightNew != mBlurredViewHeight || mBitmapToBlur == null) {
            mBlurredViewWidth = widthNew;
            mBlurredViewHeight = heightNew;

            int mDownScaleFactor = mColorBlurConfig.getDownScaleFactor();

            int scaledWidth = widthNew / mDownScaleFactor;
            // Integer division drops the remainder, and the extra row keeps the enlarged bitmap
            // tall enough: a 305 px high view at factor 10 gives 30 + 1 = 31 rows, drawn back at
            // 310 px.
            int scaledHeight = heightNew / mDownScaleFactor + 1;
            if (mBitmapToBlur == null
                    || scaledWidth != mBitmapToBlur.getWidth()
                    || scaledHeight != mBitmapToBlur.getHeight()
                    || mBitmapToBlur.isRecycled()) {
                // A view smaller than the factor, such as 5 px wide at factor 10, gives a size of
                // 0, and onDraw then skips the frame.
                if (scaledWidth > CONSTANT_NUM_0 && scaledHeight > CONSTANT_NUM_0) {
                    mBitmapToBlur = Bitmap.createBitmap(scaledWidth, scaledHeight,
                            Bitmap.Config.ARGB_8888);
                    if (mBitmapToBlur == null) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            if (mBitmapToBlur != null) {
                mBlurringCanvas = new Canvas(mBitmapToBlur);
                mBlurringCanvas.scale(CONSTANT_NUM_1 / mDownScaleFactor, CONSTANT_NUM_1 / mDownScaleFactor);
            }
        }

        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();

        if (mColorBlurConfig == null) {
            Log.i(TAG, "onAttachedToWindow: " + "mColorBlurConfig == null");
        }
        // A new delegate on each attach replaces the one released at the last detach.
        mBlur = new BlurDelegate(context, mColorBlurConfig);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mBlurredView != null && mBlurredView.getViewTreeObserver().isAlive()) {
            mBlurredView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        // Releasing destroys the RenderScript objects, so blurring waits until the next attach
        // builds a new delegate.
        mBlur.release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mEnable) return;
        if (ColorOSVersionUtil.getColorOSVersionCode() < 11 || mHasFeature) {   //版本号小于11或具有该系统特性时，使用纯色填充
            canvas.drawColor(getResources().getColor(ColorResource.color_appbar_default_bg));
            return;
        }
        // Drawing needs a blurred view and a bitmap of non-zero size from prepare().
        if (mBlurredView == null || !prepare()) {
            return;
        }
        if (mBitmapToBlur.isRecycled() || mBlurringCanvas == null) {
            Log.e(TAG, "mBitmapToBlur.isRecycled()== " + mBitmapToBlur
                    .isRecycled() + "mBlurringCanva==null " + (mBlurringCanvas == null));
            return;
        }

        // Pre-filling with the blurred view's solid background, or white otherwise, keeps its
        // transparent areas from blurring in as transparent pixels.
        if (mBlurredView.getBackground() != null && mBlurredView.getBackground() instanceof ColorDrawable) {
            int color = ((ColorDrawable) mBlurredView.getBackground()).getColor();
            mBitmapToBlur.eraseColor(color);
        } else {
            mBitmapToBlur.eraseColor(Color.WHITE); //WHITE
        }
        // save/restore limits the scroll shift to this frame and keeps the base 1 / factor scale
        // from prepare() intact.
        mBlurringCanvas.save();

        // Moving by the negative scroll shows the visible part of the view; the vertical shift
        // also takes away translationY.
        mBlurringCanvas.translate(-mBlurredView.getScrollX(), -(mBlurredView.getScrollY() + mBlurredView.getTranslationY()));

        mBlurredView.draw(mBlurringCanvas);
        mBlurringCanvas.restore();
        // When BlurDelegate was built in night mode it returns null here, so the branch below is
        // skipped and nothing is drawn.
        Bitmap bitmap = mBlur.blur(mBitmapToBlur, true, mAlgorithmType); //true,1  缩放区域的模糊效果
        if (bitmap != null && !(bitmap.isRecycled())) {
            Bitmap saturate = SaturationHelper.getInstance().saturate(bitmap, mColorBlurConfig.getSaturation());
            if (saturate == null || saturate.isRecycled()) {
                return;
            }
            canvas.save();
            // Both getX values are positions in the parent's coordinates, so the offset places the
            // image over the blurred view when the two views share a parent; the scale then
            // enlarges each pixel back by the factor, to 10 by 10 px at factor 10.
            canvas.translate(mBlurredView.getX() - getX(), mBlurredView.getY() - getY());
            canvas.scale(mColorBlurConfig.getDownScaleFactor(), mColorBlurConfig.getDownScaleFactor());
            canvas.drawBitmap(saturate, 0, 0, null);
            canvas.restore();


            canvas.drawColor(mColorBlurConfig.getCoverColor());
            if (mObserverList.size() != CONSTANT_NUM_0) {
                // Every observer gets the same BlurInfo instance on each frame.
                blurInfo.setBitmap(saturate);
                blurInfo.setDownScaleFactor(mColorBlurConfig.getDownScaleFactor());
                for (BlurObserver obj : mObserverList) {
                    obj.onBlurred(blurInfo);
                }
            }
        }
    }

    final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // The invalidation is skipped when this view is already dirty or is hidden, and
            // returning true lets the draw pass continue.
            if (!isDirty() && mBlurredView.isDirty()) {
                if (isShown()) {
                    invalidate();
                }
            }
            return true;
        }
    };

    public void refresh() {
        invalidate();
    }

    /**
     * 设置模糊配置，必须在onAttachedToWindow()之前调用.
     */
    public void blurConfig(ColorBlurConfig blurConfig) {
        // mBlur is created on attach, so this works only before then; it stays set after a detach,
        // so a detached view also rejects a new config here.
        if (mBlur != null) {
            throw new IllegalStateException("ColorBlurConfig must be set before onAttachedToWindow() gets called.");
        }
        mColorBlurConfig = blurConfig;
    }

    public void setColorBlurConfig(ColorBlurConfig blurConfig) {
        mColorBlurConfig = blurConfig;
        mBlur = new BlurDelegate(getContext(), blurConfig);
    }

    /**
     * 需要模糊的view，进行他的模糊处理.
     **/
    public void blurredView(View blurredView) {
        // The pre-draw listener moves from the previous blurred view's tree to the new one, so
        // only the current view triggers redraws.
        blurredView.buildDrawingCache();
        if (mBlurredView != null && mBlurredView != blurredView) {
            if (mBlurredView.getViewTreeObserver().isAlive()) {
                mBlurredView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            }
        }
        mBlurredView = blurredView;
        if (mBlurredView.getViewTreeObserver().isAlive()) {
            mBlurredView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    /**
     * 添加模糊View的监听
     */
    public void enableViewBlurred(View object) {
        // Only views implementing BlurObserver are added; others are ignored, and adding a view
        // twice makes it notified twice per frame.
        if (object instanceof BlurObserver) {
            mObserverList.add((BlurObserver) object);
        }
    }

    /**
     * @param enable 是否开启模糊效果
     */
    public void setBlurEnable(boolean enable) {
        mEnable = enable;
    }

    /**
     * 设置模糊区域高度
     *
     * @param height 模糊区域的高度
     */
    public void setBlurRegionHeight(int height) {
        mBlurRegionHeight = height;
    }


}
