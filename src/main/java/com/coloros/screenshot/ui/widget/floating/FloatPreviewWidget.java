/*
 * A FrameLayout that shows a captured bitmap inside a bordered, rounded photo view and builds the
 * animators that make it appear, fade out, or grow and move into a large edit-preview position.
 * The constructor inflates the layout and reads the real screen size, then initEditPreviewParams
 * turns dimension resources, screen rotation and navigation bar size into paddings and margins.
 * createScaleJumpAnimator and getPreviewRectAfterJump both read those fields. All animators are
 * returned unstarted. The jump animator reads measured sizes and the on-screen location, so the
 * widget must be laid out before it is requested.
 */
package com.coloros.screenshot.ui.widget.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.OplusBezierInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.coloros.screenshot.ui.drag.CustomRoundImage;
import com.coloros.screenshot.ui.drag.anim.CaptureFloatUtils;
import com.lanmenix.talnoren.R;

import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.ShotUtils;
import app.talnoren.BitmapUtils2;
import app.talnoren.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to present the capture preview during floating interface
 */
public class FloatPreviewWidget extends FrameLayout {

    private static final String TAG = "[TalnoRen]"
            + AppLog.padTag("FloatPreviewWidget");

    /**
     * Read once at construction, so a later rotation is not reflected here or in the paddings
     * derived from it.
     */
    private final int mScreenWidth;
    private final int mScreenHeight;

    private final long mEnterDuration = ShotUtils.scaleByAnimation(
            LongShotConfig.TimingParams.CAPTURE_FLOAT_ENTER.getValue());
    private final long mExitDuration = ShotUtils.scaleByAnimation(
            LongShotConfig.TimingParams.CAPTURE_FLOAT_V2_ICON_EXIT.getValue());
    private final long mScaleDuration = ShotUtils.scaleByAnimation(
            LongShotConfig.TimingParams.CAPTURE_FLOAT_ENTER_EDIT.getValue());

    private final Interpolator mEnterInterpolator = new PathInterpolator(0.3f, 0.0f, 0.17f, 1.0f);
    private final Interpolator mExitInterpolator = new OplusBezierInterpolator(
            0.05, 0.00, 0.10, 1.00, true);
    private final Interpolator mAlphaInterpolator = new PathInterpolator(0.33f, 0.0f, 0.33f, 1.0f);
    private final Interpolator mScaleInterpolator = new PathInterpolator(0.2f, 0.0f, 0.1f, 1.0f);

    /**
     * Filled by initEditPreviewParams. mLandscapePadding is non-zero only for ROTATION_90 and
     * ROTATION_270.
     */
    private int mPreviewBorderWidth;
    private int mPreviewBorderPadding;
    private int mPreviewPaddingTop;
    private int mPreviewPaddingBottom;
    private int mPreviewLeftMargin;
    private int mPreviewRightMargin;
    private int mLandscapePadding;

    private ViewGroup mBorder;
    private CustomRoundImage mPhoto;

    public FloatPreviewWidget(Context context) {
        this(context, null);
    }

    public FloatPreviewWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatPreviewWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FloatPreviewWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // With a non-null root and attach set to true, inflate adds the layout to this widget and
        // returns the root, so the lookups below search this widget's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.capture_float_preview_widget,
                this);
        if (view != null) {
            mBorder = view.findViewById(R.id.float_capture_border);
            mPhoto = view.findViewById(R.id.float_capture_photo);
        } else {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "ERROR: fail to find root view");
        }
        if (mBorder == null) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "ERROR: fail to find border view");
        }
        if (mPhoto == null) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "ERROR: fail to find photo view");
        }
        // The screen size must be set before initEditPreviewParams, because that method uses it to
        // compute the photo's minimum height.
        Point screenSize = CaptureFloatUtils.getRealScreenSize(context);
        mScreenWidth = screenSize.x;
        mScreenHeight = screenSize.y;
        initEditPreviewParams(context);
    }


    /**
     * create animator for capture to show
     *
     * @return Animator
     */
    public Animator getScaleShowAnimator() {
        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0, 1.0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0, 1.0f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1.0f)
        );
        scaleAnim.setDuration(mEnterDuration);
        scaleAnim.setInterpolator(mEnterInterpolator);
        // Resetting scale and alpha to zero before making the view visible means it first appears
        // at its start state rather than at whatever values it had before.
        scaleAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setScaleX(0);
                setScaleY(0);
                setAlpha(0f);
                setVisibility(View.VISIBLE);
            }
        });
        return scaleAnim;
    }

    /**
     * create animator for capture to hide
     *
     * @return Animator
     */
    public Animator getAlphaDismissAnimator() {
        ObjectAnimator alphaAnim = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0f));
        alphaAnim.setDuration(mExitDuration);
        alphaAnim.setInterpolator(mExitInterpolator);
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Forces full opacity at start so the fade always runs from 1 to 0, even if alpha
                // was changed before.
                setAlpha(1.0f);
            }
        });
        return alphaAnim;
    }

    /**
     * create animator for capture to jump
     *
     * @return Animator
     */
    private Animator createScaleJumpAnimator() {
        // getScaleJumpAnimator only calls this when mPhoto is non-null, so the null return is not
        // reached from there.
        if (mPhoto == null) {
            return null;
        }
        int topPadding = mPreviewPaddingTop + mLandscapePadding;
        int bottomPadding = mPreviewPaddingBottom + mLandscapePadding;
        int leftMargin = mPreviewLeftMargin + mLandscapePadding;
        int rightMargin = mPreviewRightMargin + mLandscapePadding;
        // The scale factor is the end extent divided by the photo's current measured height. The
        // same factor is applied to both axes, so the aspect ratio is kept.
        float targetWidth = getPhotoHeight();
        int[] location = new int[2];
        mPhoto.getLocationOnScreen(location);
        int photoStartPositionY = location[1];
        int photoStartPositionX = location[0];
        // Shifting past the border padding makes the start position refer to the inner image
        // rather than its frame.
        photoStartPositionY += mPreviewBorderPadding;
        photoStartPositionX += mPreviewBorderPadding;

        // Example: screen 1080x2400, topPadding 100, bottomPadding 300, border width 2, border
        // padding 4. photoEndWidth is 2400-100-300+4+8 = 2012 and photoEndHeight is 1080*2012/2400
        // ≈ 905.4. With a measured height of 600, both scale values end at about 3.353.
        float photoStartHeight = (mPhoto.getMeasuredWidth() - mPreviewBorderPadding * 2);
        float photoEndWidth =
                (float) (mScreenHeight - topPadding - bottomPadding + mPreviewBorderWidth * 2
                        + mPreviewBorderPadding * 2);
        float photoEndHeight = mScreenWidth * (photoEndWidth / mScreenHeight);


        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f,
                photoEndWidth / targetWidth);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f,
                photoEndWidth / targetWidth);
        // The end offset moves the photo's centre from its current centre Y to the target centre.
        // The target top is topPadding minus the border width and border padding, and half of
        // photoEndWidth is added to reach the centre.
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0.0f,
                topPadding - mPreviewBorderWidth - mPreviewBorderPadding + photoEndWidth / 2
                        - (photoStartPositionY
                        + (mPhoto.getMeasuredHeight() - mPreviewBorderPadding * 2) / 2.0f));
        // The target centre X places a photoEndHeight-wide box centred in the space between the
        // left and right margins. The current centre X is then subtracted.
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0.0f,
                leftMargin
                        + (mScreenWidth - leftMargin - rightMargin - photoEndHeight)
                        / 2 + photoEndHeight / 2
                        - (photoStartPositionX + photoStartHeight / 2));
        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(mPhoto,
                scaleX, scaleY, translationY, translationX);
        scaleAnim.setInterpolator(mScaleInterpolator);
        scaleAnim.setDuration(mScaleDuration);
        scaleAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The frame backgrounds are cleared as soon as the jump starts. This happens only
                // when the border view was found; the widget's own background is cleared only in
                // that case too.
                if (mBorder != null) {
                    mBorder.setForeground(null);
                    mBorder.setBackground(null);
                    setBackground(null);
                }
            }
        });
        return scaleAnim;
    }

    /**
     * return photo measured height
     *
     * @return int
     */
    public int getPhotoHeight() {
        // Returns -1 without a photo view. Before the first measure pass the measured height is 0,
        // which would make the scale factor in createScaleJumpAnimator divide by zero.
        if (mPhoto != null) {
            return mPhoto.getMeasuredHeight();
        } else {
            return -1;
        }
    }

    /**
     * return photo measured width
     *
     * @return int
     */
    public int getPhotoWidth() {
        if (mPhoto != null) {
            return mPhoto.getMeasuredWidth();
        } else {
            return -1;
        }
    }

    /**
     * set bitmap to photo widget
     */
    public void setPhoto(Bitmap bitmap) {
        // A bitmap that BitmapUtils2.isUsable rejects is ignored, and the previous image stays
        // shown.
        if (mPhoto != null
                && BitmapUtils2.isUsable(bitmap)) {
            mPhoto.setSrc(bitmap);
        }
    }


    /**
     * get scale and jump animator in Edit mode
     *
     * @return Animator
     */
    public Animator getScaleJumpAnimator() {
        // The corner-to-rectangle change, the scale-and-move, and the optional inner-shadow fade
        // run together. Each keeps its own duration and interpolator. Returns null when there is
        // no photo view.
        if (mPhoto != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            List<Animator> list = new ArrayList<>();
            list.add(mPhoto.getAngleToRectAnimator());
            list.add(createScaleJumpAnimator());
            Animator animator = mPhoto.getInnerShadowAlphaAnimator();
            if (animator != null) {
                list.add(animator);
            }
            animatorSet.playTogether(list);
            return animatorSet;
        }
        return null;
    }

    /**
     * return Rect of preview after jump
     *
     * @return RectF
     */
    public RectF getPreviewRectAfterJump() {
        // The fraction of screen height left after the top and bottom paddings also gives the
        // width, so the rectangle keeps the screen's aspect ratio. Example: 2400 high with
        // paddings 100 and 300 gives a ratio of 2000/2400 ≈ 0.833. On a 1080-wide screen with no
        // margins that is 900 wide, offset 90. With border padding 4 the result is (90, 100, 986,
        // 2100). mLandscapePadding and the border width are not included here.
        float widthScrollRatio = (float) (mScreenHeight - mPreviewPaddingTop
                - mPreviewPaddingBottom) / mScreenHeight;
        float widthOffset = (mScreenWidth - mPreviewLeftMargin
                - mPreviewRightMargin - widthScrollRatio * mScreenWidth) / 2;
        return new RectF(mPreviewLeftMargin + widthOffset,
                mPreviewPaddingTop, mScreenWidth - mPreviewRightMargin - widthOffset
                - mPreviewBorderPadding, mScreenHeight - mPreviewPaddingBottom);
    }

    /**
     * initialize Edit preview params
     **/
    private void initEditPreviewParams(Context context) {
        mPreviewBorderWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.preview_border_width);
        mPreviewBorderPadding = context.getResources()
                .getDimensionPixelSize(R.dimen.float_v2_border_padding);
        int previewWidgetWidth = context.getResources()
                .getDimensionPixelOffset(R.dimen.float_v2_preview_widget_width);
        if (mPhoto != null) {
            // The minimum height keeps the photo at the screen's aspect ratio, using integer math.
            // A width of 200 on a 1080x2400 screen gives 200*2400/1080 = 444.
            mPhoto.setMinimumHeight(previewWidgetWidth * mScreenHeight / mScreenWidth);
        }
        int optionsBar = context.getResources()
                .getDimensionPixelSize(R.dimen.options_fix_height);
        int padding = context.getResources()
                .getDimensionPixelOffset(R.dimen.auto_preview_padding_top);
        int bottomPadding = context.getResources()
                .getDimensionPixelOffset(R.dimen.auto_preview_padding_bottom);
        int leftMargin = 0;
        int rightMargin = 0;
        mLandscapePadding = 0;
        boolean isSharedFlag = DisplayUtils.getInstance().isSharedFlagSet();
        int rotation = DisplayUtils.getInstance().getScreenRotation();
        int sharedPadding = 0;
        int navHeight = 0;
        // At ROTATION_0 the shared-layout value adds to the top and the navigation bar height adds
        // to the bottom; ROTATION_180 swaps them. At ROTATION_90 the navigation bar becomes the
        // right margin, and at ROTATION_270 it becomes the left margin; both also add the border
        // padding on every side. Any other value leaves all extras at zero.
        switch (rotation) {
            case Surface.ROTATION_0:
                sharedPadding = isSharedFlag ? DisplayUtils.getInstance()
                        .getSharedLayoutValue() : 0;
                navHeight = DisplayUtils.getInstance().getNavBarHeight(true);
                break;
            case Surface.ROTATION_90:
                rightMargin = DisplayUtils.getInstance()
                        .getNavBarHeight(true);
                mLandscapePadding = mPreviewBorderPadding;
                break;
            case Surface.ROTATION_180:
                sharedPadding = DisplayUtils.getInstance().getNavBarHeight(true);
                navHeight = isSharedFlag ? DisplayUtils.getInstance()
                        .getSharedLayoutValue() : 0;
                break;
            case Surface.ROTATION_270:
                leftMargin = DisplayUtils.getInstance()
                        .getNavBarHeight(true);
                mLandscapePadding = mPreviewBorderPadding;
                break;
            default: // ignore
        }
        // The bottom padding combines the resource padding, the navigation or shared value chosen
        // above, and the fixed options bar height.
        bottomPadding += (navHeight + optionsBar);
        padding += sharedPadding;
        mPreviewPaddingTop = padding;
        mPreviewPaddingBottom = bottomPadding;
        mPreviewLeftMargin = leftMargin;
        mPreviewRightMargin = rightMargin;
    }
}
