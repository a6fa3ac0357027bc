/*
 * Paints a rounded background behind the children of a vertical LinearLayout: a solid fill and, if
 * enabled, a vertical gradient on top of it. The corner path can round only some corners, and it
 * can be inset by fixed shadow margins that also become the layout's padding. The constructor
 * reads the corner radius and shadow drawable. setType or setHasShadow set the insets and padding.
 * onSizeChanged turns view size and insets into the painted rectangle and gradient shader, and
 * dispatchDraw fills that path before drawing the children. Inset, clip and colour changes reach
 * the painted rectangle only at the next onSizeChanged.
 */
package color.support.v7.internal.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import resources.ColorResource;
import resources.DimenRes;
import resources.DrawableRes;
import resources.StyleableAttrs;

import com.calvofen.support.util.ColorDarkModeUtil;
import com.calvofen.support.util.ColorRoundRectUtil;

public class ColorGradientLinearLayout extends LinearLayout {

    /**
     * Values accepted by setType: 0 enables shadow and gradient, 1 only the gradient, and -1 or
     * anything else neither.
     */
    public static final int TYPE_SHADOW_WITH_CORNER = 0;
    public static final int TYPE_ONLY_GRADIENT = 1;
    public static final int TYPE_NONE = -1;

    /**
     * Subtracted from the dialog side padding when the shadow is on, so the parent pulls in by the
     * width of the shadow margin.
     */
    public static final float DEFAULT_SHADOW_RADIUS = 40.f;
    private static final float DEFAULT_SHADOW_OFFSET_X = 0.f;
    private static final float DEFAULT_SHADOW_OFFSET_Y = 20.f;

    private static final float DEFAULT_PRIMARY_COLOR_ALPHA = 1.f;
    private static final float DEFAULT_GRADIENT_COLOR_ALPHA = 0.04f;

    /**
     * Shared, mutable instances: changing a field of ALL_CORNER or TOP_CORNER affects every layout
     * that holds it.
     */
    public static final CornerStyle ALL_CORNER = new CornerStyle(true, true, true, true);
    public static final CornerStyle TOP_CORNER = new CornerStyle(true, true, false, false);
    private static final String TAG = ColorGradientLinearLayout.class.getSimpleName();

    /**
     * Read only in onSizeChanged, so setNeedClip must come before the view gets its size for the
     * outline clip to be installed.
     */
    private boolean mNeedClip;

    public static class CornerStyle {
        public boolean topLeft;
        public boolean topRight;
        public boolean bottomRight;
        public boolean bottomLeft;

        public CornerStyle(boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
            this.topLeft = topLeft;
            this.topRight = topRight;
            this.bottomRight = bottomRight;
            this.bottomLeft = bottomLeft;
        }
    }

    private CornerStyle mCornerStyle = ALL_CORNER;
    private int mBackgroundRadius;
    private Drawable mShadowDrawable;
    private boolean mHasShadow;
    private boolean mHasGradient;

    private int mThemeColor;

    /**
     * Shadow margins in pixels around the painted rectangle; setHasShadow sets them to 40, 20, 40
     * and 60, or all to zero.
     */
    private int mShadowLeft = 0;
    private int mShadowTop = 0;
    private int mShadowRight = 0;
    private int mShadowBottom = 0;

    private int mPaddingLeft = 0;
    private int mTopOffset = 0;

    /**
     * Painted rectangle computed in onSizeChanged from the view size minus the shadow margins;
     * shared by the path, the outline and the gradient.
     */
    private int mFixedLeft;
    private int mFixedTop;
    private int mFixedRight;
    private int mFixedBottom;

    private int[] mGradientColorArray = new int[3];
    /**
     * Stop positions for the gradient; must have as many entries as mGradientColorArray for
     * LinearGradient to accept them.
     */
    private float[] mPosition = new float[] { 0.0f, 0.8f, 1.0f };

    private RectF mRectF;
    private LinearGradient mColorShader;
    private Paint mGradientPaint;

    private Paint mPrimaryPaint;
    private int mBackgroundColor;

    public ColorGradientLinearLayout(Context context) {
        this(context, null);
    }

    /**
     * The outline uses the same rectangle and radius as the painted path but rounds all four
     * corners whatever the CornerStyle, and clipping to it also clips the children.
     */
    private void clipBackground() {
        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(mFixedLeft, mFixedTop, mFixedRight, mFixedBottom, mBackgroundRadius);
            }
        };

        this.setClipToOutline(true);
        this.setOutlineProvider(viewOutlineProvider);
    }

    /**
     * Builds both paints; it runs before the constructor reads attributes, so it relies only on
     * resources.
     */
    private void init(Context context) {
        mPaddingLeft = context.getResources().getDimensionPixelSize(DimenRes.color_alert_dialog_bg_padding_left);
        mThemeColor = getContext().getResources().getColor(ColorResource.oppo_transparence);

        mGradientColorArray[0] = mThemeColor;
        mGradientColorArray[1] = context.getResources().getColor(ColorResource.oppo_transparence);
        mGradientColorArray[2] = context.getResources().getColor(ColorResource.oppo_transparence);

        mGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // This alpha of 10 out of 255 scales the shader's colours, so the gradient shows only
        // faintly over the solid fill.
        mGradientPaint.setAlpha(10);

        mBackgroundColor = context.getResources().getColor(ColorResource.color_gradient_linearlayout_bg_color);
        mPrimaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // In night mode the background colour is passed through makeDarkLimit with 0.2 before use.
        mPrimaryPaint.setColor(ColorDarkModeUtil.isNightMode(context)
                ? ColorDarkModeUtil.makeDarkLimit(mBackgroundColor, 0.2f) : mBackgroundColor);
        mPrimaryPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPrimaryPaint.setAlpha(255);
    }

    /**
     * Moves only the shader's top edge to follow a new top offset; mFixedTop and the path keep
     * their old values until the next onSizeChanged. Does nothing before the first size change
     * because mRectF is still null.
     */
    private void updateGradientRect() {
        if (mRectF != null) {
            mRectF.top = mShadowTop + mTopOffset;
            mColorShader = new LinearGradient(mRectF.left, mRectF.top, mRectF.left, mRectF.bottom,
                    mGradientColorArray, mPosition, Shader.TileMode.MIRROR);
            mGradientPaint.setShader(mColorShader);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background is drawn before super.dispatchDraw so that the children paint over it.
        canvas.save();

        Path path = ColorRoundRectUtil.getInstance().getPath(mFixedLeft, mFixedTop, mFixedRight, mFixedBottom,
                mBackgroundRadius, mCornerStyle.topLeft, mCornerStyle.topRight, mCornerStyle.bottomRight,
                mCornerStyle.bottomLeft);
        canvas.drawPath(path, mPrimaryPaint);
        if (mHasGradient) {
            canvas.drawPath(path, mGradientPaint);
        }
        canvas.restore();
        super.dispatchDraw(canvas);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example with the shadow on, top offset 0 and a 500 by 300 view: left 40, top 20, right
        // 460, bottom 300 minus 40, which is 260. This matches the 40 pixels of bottom padding.
        mFixedLeft = mShadowLeft;
        mFixedTop = mShadowTop + mTopOffset;
        mFixedRight = w - mShadowRight;
        mFixedBottom = h - (mShadowBottom - mShadowTop);

        mRectF = new RectF(mFixedLeft, mFixedTop, mFixedRight, mFixedBottom);
        mColorShader = new LinearGradient(mFixedLeft, mFixedTop, mFixedLeft, mFixedBottom, mGradientColorArray,
                mPosition, Shader.TileMode.MIRROR);
        mGradientPaint.setShader(mColorShader);

        if (mNeedClip) {
            clipBackground();
        }
    }

    public int getCornerRadius() {
        return mBackgroundRadius;
    }

    /**
     * Stores the caller's arrays without copying or rebuilding the shader, so the new colours
     * appear only after onSizeChanged or setTopOffset.
     */
    public void setColorsAndPosition(int[] gradientColorArray, float[] position) {
        mGradientColorArray = gradientColorArray;
        mPosition = position;
    }

    public void setCornerRadius(int radius) {
        mBackgroundRadius = radius;
    }

    public void setCornerStyle(CornerStyle cornerStyle) {
        mCornerStyle = cornerStyle;
        requestLayout();
    }

    /**
     * Swaps the background for the shadow drawable and pads the content so children sit inside the
     * painted rectangle. It also rewrites the padding of the parent, if there is one, which
     * therefore must be a ViewGroup.
     */
    public void setHasShadow(boolean hasShadow) {
        mHasShadow = hasShadow;
        if (hasShadow) {
            mShadowLeft = 40;
            mShadowRight = 40;
            mShadowTop = 20;
            mShadowBottom = 60;
            setBackground(mShadowDrawable);
            // Bottom padding is bottom minus top (60 minus 20, which is 40), the same amount
            // onSizeChanged removes from the height.
            setPadding(mShadowLeft, mShadowTop, mShadowRight, mShadowBottom - mShadowTop);
            ViewGroup parant = ((ViewGroup) getParent());
            if (parant != null) {
                // For example, a dialog padding of 64 pixels gives the parent 24 pixels on each
                // side.
                parant.setPadding((int) (mPaddingLeft - DEFAULT_SHADOW_RADIUS), 0,
                        (int) (mPaddingLeft - DEFAULT_SHADOW_RADIUS), 0);
            }
        } else {
            setBackground(null);
            setPadding(0, 0, 0, 0);
            mShadowLeft = 0;
            mShadowTop = 0;
            mShadowRight = 0;
            mShadowBottom = 0;
            ViewGroup parant =((ViewGroup) getParent());
            if (parant != null) {
                parant.setPadding(0, 0, 0, 0);
            }
        }
        requestLayout();
    }

    public void setHasGradient(boolean hasGradient) {
        mHasGradient = hasGradient;
    }

    public void setNeedClip(boolean needClip) {
        mNeedClip = needClip;
    }

    /**
     * Writes slot 0 of the current colour array, which may be an array the caller passed to
     * setColorsAndPosition, and does not rebuild the shader.
     */
    public void setThemeColor(int themeColor) {
        mThemeColor = themeColor;
        mGradientColorArray[0] = mThemeColor;
        invalidate();
    }

    public void setTopOffset(int topOffset) {
        mTopOffset = topOffset;
        updateGradientRect();
        invalidate();
    }

    /**
     * TYPE_NONE, or any other value, turns both shadow and gradient off; only TYPE_ONLY_GRADIENT
     * gives a gradient without a shadow.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setType(int type) {
        boolean hasGradient = false;
        boolean hasShadow = false;
        if (type == TYPE_SHADOW_WITH_CORNER) {
            hasShadow = true;
            hasGradient = true;
        } else if (type == TYPE_ONLY_GRADIENT) {
            hasGradient = true;
        }
        setHasShadow(hasShadow);
        setHasGradient(hasGradient);
    }

    public ColorGradientLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shadow drawable read here is only shown after shadow is enabled; until then the
     * background is whatever the superclass set.
     */
    public ColorGradientLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);

        final Resources res = context.getResources();
        final int defaultRadius = res.getDimensionPixelSize(DimenRes.color_alert_dialog_bg_radius);

        final TypedArray a = context.obtainStyledAttributes(
                attrs, StyleableAttrs.ColorGradientLinearLayout, defStyleAttr, 0);

        mBackgroundRadius =
                a.getDimensionPixelSize(StyleableAttrs.ColorGradientLinearLayout_colorCornerRadius, defaultRadius);

        mShadowDrawable = context.getResources().getDrawable(DrawableRes.color_bottom_alert_dialog_bg_with_shadow);
        if (a.hasValue(StyleableAttrs.ColorGradientLinearLayout_colorShadowDrawable)) {
            int shadowDr = StyleableAttrs.ColorGradientLinearLayout_colorShadowDrawable;
            mShadowDrawable = a.getDrawable(shadowDr);
        }
        a.recycle();
    }
}
