/*
 * Shows one guide page: an animation view plus caption text, inflated from a layout each subclass
 * supplies, whose animation loops with a configured pause between runs while the view is attached.
 * Callers set the text and animation resource, may register an auto-play listener with a repeat
 * limit, then call play(); stop() or detaching cancels the loop. In auto-play mode only the page
 * the listener reports as current starts, and once the limit of runs is reached the listener's
 * onRepeatFinished is called instead of another restart. The mIsAttached and mIsPlaying flags gate
 * play() and the delayed restarts.
 */
package com.coloros.screenshot.ui.widget.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.anim.EffectiveAnimationView;
import com.lanmenix.talnoren.R;

import autoplay.AutoPlayListener;
import app.log.AppLog;
import app.log.NameProvider;

public abstract class BaseGuideContentView extends RelativeLayout implements NameProvider {

    /**
     * Built during field initialisation, so getClassName() runs before any subclass constructor
     * body and must not read subclass fields.
     */
    private final String TAG = "[TalnoRen]" + AppLog.padTag(getClassName());

    private EffectiveAnimationView mAnim;
    private TextView mText;
    private TextView mLayoutText;
    private int mAnimResID;
    private String mAnimAssetsPath;
    private volatile boolean mIsAttached;
    private volatile boolean mIsPlaying;
    /**
     * Read once from an integer resource; used as the pause between runs and, when
     * delayBeforeStartPlay() is true, before the first run.
     */
    private final long mAnimRepeatDelay;

    private int mAutoRepeatCount;
    /**
     * Starts at -1; any value of 0 or less turns off run counting, so the animation loops until
     * stopped.
     */
    private int mAutoRepeatLimit;
    private int mPosition;

    private AutoPlayListener mAutoPlayListener;

    public BaseGuideContentView(Context context) {
        this(context, null);
    }

    public BaseGuideContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseGuideContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseGuideContentView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Inflating with attachToRoot true returns this view, so root is never a separate parent;
        // getWidgetLayout() is called from here, before subclass fields are set.
        View root = LayoutInflater.from(context).inflate(getWidgetLayout(), this, true);
        if (root != null) {
            mAnim = root.findViewById(R.id.guide_anim);
            mText = root.findViewById(R.id.guide_text);
            mLayoutText = root.findViewById(R.id.guide_text_layout);
        } else {

            AppLog.logError(AppLog.LogCategory.GUIDE, TAG, "fail to get root view.");
        }
        if (mText == null) {

            AppLog.logError(AppLog.LogCategory.GUIDE, TAG, "fail to get text view.");
        }
        if (mAnim == null) {

            AppLog.logError(AppLog.LogCategory.GUIDE, TAG, "fail to get anim view.");
        } else {
            mAnim.setForceDarkAllowed(false);
        }
        if (mLayoutText == null) {

            // The text layout is optional; without it alignTextLayout() does nothing.
            AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG,
                    "no text layout, disable alignTextLayout");
        }
        mAnimResID = 0;
        mAnimAssetsPath = null;
        mIsAttached = false;
        mIsPlaying = false;
        mAnimRepeatDelay = context.getResources().getInteger(getAnimRepeatDelayConfig());

        mAutoRepeatCount = 0;
        mAutoRepeatLimit = -1;

        mPosition = 0;

        mAutoPlayListener = null;
    }

    protected int getAnimRepeatDelayConfig() {
        return R.integer.guide_anim_repeat_delay;
    }

    public void setTextResource(int resId) {
        if (mText != null) {
            mText.setText(resId);

            AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG, "setText: " + mText.getText());
        }
    }

    /**
     * Puts the longest of the given strings into the text layout, comparing by character count; on
     * a tie the earlier one is kept because the test is strict, so lengths 5, 9, 9 pick the first
     * 9. A null or empty array leaves the text unchanged.
     */
    public void alignTextLayout(int[] layouts) {
        if ((mLayoutText != null) && (layouts != null) && (layouts.length > 0)) {
            String text = "";
            for (int layout : layouts) {
                String t = mLayoutText.getResources().getString(layout);
                if (t.length() > text.length()) {
                    text = t;
                }
            }
            mLayoutText.setText(text);
        }
    }

    /**
     * Both values are stored even when not applied; play() and stop() do nothing unless the ID is
     * non-zero and the path is non-empty.
     */
    public void setAnimResource(int resID, String assetsPath) {
        mAnimResID = resID;
        mAnimAssetsPath = assetsPath;
        if (mAnim != null && mAnimResID != 0 && !TextUtils.isEmpty(mAnimAssetsPath)) {
            mAnim.setAnimation(mAnimResID);
            mAnim.setImageAssetsFolder(mAnimAssetsPath);
        }

        AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG,
                "setAnimResource: ID=" + mAnimResID + ", assets=" + mAnimAssetsPath);
    }

    public void setAutoPlayMode(int repeat, AutoPlayListener listener) {
        mAutoRepeatLimit = repeat;
        mAutoPlayListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG,
                "onAttachedToWindow: position=" + mPosition);

        mIsAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {

        AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG,
                "onDetachedFromWindow: position=" + mPosition);

        // stop() runs first so the listener is removed and mIsPlaying cleared before detaching,
        // which makes pending delayed restarts skip.
        stop();
        mIsAttached = false;
        super.onDetachedFromWindow();
    }

    public void play() {
        if (mAnim != null && mAnimResID != 0 && !TextUtils.isEmpty(mAnimAssetsPath)
                && mIsAttached && !mIsPlaying) {

            // When the listener reports auto-play, pages other than the current position are not
            // started.
            if ((mAutoPlayListener != null) && mAutoPlayListener.isAutoPlay() && !mAutoPlayListener
                    .isCurrentPosition(mPosition)) {

                AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG,
                        "auto play : position=" + mPosition + ", not current, ignore");
                return;
            }

            AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG, "play : position=" + mPosition);

            mAutoRepeatCount = 0;
            // Clearing old listeners keeps a previous play() from adding a second end handler.
            mAnim.removeAllAnimatorListeners();
            mAnim.addAnimatorListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mIsAttached && mIsPlaying) {
                        // Runs are counted only with a listener, a positive limit and auto-play
                        // on; e.g. with limit 3 the first two ends restart, and the third makes
                        // the count 3, calls onRepeatFinished and stops looping while mIsPlaying
                        // stays true, so a later play() does nothing until stop().
                        if (mAutoPlayListener != null && mAutoRepeatLimit > 0) {
                            if (mAutoPlayListener.isAutoPlay()) {
                                mAutoRepeatCount += 1;
                                if (mAutoRepeatCount >= mAutoRepeatLimit) {

                                    AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG,
                                            "auto play : position=" + mPosition + ", repeat end");

                                    mAutoPlayListener.onRepeatFinished();

                                    return;
                                }
                            }

                            AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG,
                                    "auto play : position=" + mPosition + ", repeat="
                                            + mAutoRepeatCount);
                        }

                        // The flags are checked again because stop() or detaching may happen
                        // during the delay.
                        postDelayed(() -> {
                            if (mIsAttached && mIsPlaying) {
                                mAnim.playAnimation();
                            }
                        }, mAnimRepeatDelay);
                    }
                }
            });
            if (delayBeforeStartPlay()) {
                postDelayed(mAnim::playAnimation, mAnimRepeatDelay);
            } else {
                mAnim.playAnimation();
            }
            // Set after starting, so the guard above rejects a second play() until stop() clears
            // it.
            mIsPlaying = true;
        }
    }

    public void stop() {
        if (mAnim != null && mAnimResID != 0 && !TextUtils.isEmpty(mAnimAssetsPath)
                && mIsPlaying) {
            mIsPlaying = false;
            // Listeners are removed before cancelling so the cancel's end callback cannot schedule
            // a restart; progress is then reset to the first frame.
            mAnim.removeAllAnimatorListeners();
            mAnim.cancelAnimation();
            mAnim.setProgress(0);

            mAutoRepeatCount = 0;

            AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG, "stop : position=" + mPosition);
        }
    }

    @Override
    public abstract String getClassName();

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * Subclasses return true to wait mAnimRepeatDelay before the first run.
     */
    protected boolean delayBeforeStartPlay() {
        return false;
    }

    /**
     * The layout is expected to hold guide_anim and guide_text, and may hold guide_text_layout;
     * called from the base constructor.
     */
    protected abstract int getWidgetLayout();
}
