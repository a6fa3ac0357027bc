/*
 * Animates the bottom padding of a panel layout, or of the parent of a scrolling view that holds
 * the focused view, so content follows the soft keyboard as it appears, hides or changes height.
 * adjustResize is the entry point. It first finds the focused view and its bottom edge through
 * handleFocusView. It then records the start height, keyboard height and offset in shared fields
 * and calls doAdjustKeyboardAnim, which picks the view to pad and a duration, then hands off to
 * doPaddingBottomAnim. The keyboard-shown flag is stored only after the animation starts, so
 * during that call it still holds the previous state.
 */
package com.calvofen.support.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.core.view.ScrollingView;

import com.calvofen.support.widget.ColorMaxHeightDraggableVerticalLinearLayout;

/**
 * 重写Activity时adjustResize提供的调整交互动画。
 *
 * @hide
 */
public class ColorPanelAdjustResizeHelper {

    /**
     * The next adjustResize call that passes its change guard reads this flag and then clears it,
     * so it suppresses at most one hide animation.
     */
    private boolean mIsIgnoreHideKeyboardAnim = false;//标记忽略Keyboard隐藏时的动画回调，必须在收起键盘之前设定不然无效(默认false)
    private boolean mIsKeyboardShow = false;//标记键盘可见(默认false)
    private int mAdjustKeyboardStartHeight = 0;//需要动态调整的键盘显示布局高度变换前的高度(默认0)
    private int mAdjustKeyboardHeight = 0;//需要动态调整的状态为显示键盘的布局高度(默认0)
    private int mAdjustKeyboardOffset = 0;//需要动态调整的状态键盘高度改变时和状态为显示键盘时的布局高度偏差(默认0)
    private int mAdjustKeyboardTargetHeight = 0;//需要动态调整的状态为显示键盘的布局高度的目标高度(默认0)
    private boolean mIsAdjustKeyboardHeightChange = false;//标记是否是键盘高度改变(默认false)
    private View mFocusView = null;//handleFocusView中获取的焦点View(默认null)
    private int mFocusViewRawY = 0;//焦点View底部在面板布局中的Y坐标(默认0)
    private boolean mIsFocusViewDisplayInVerticalScrolledView = false;//标记是否在可滚动视图中(默认false)
    private View mFocusVerticalScrolledView = null;//焦点View所在的可滚动View(默认null)
    /**
     * Set only when a scroll parent is padded; recoveryScrollingParentViewPaddingBottom resets
     * that parent only when this value is zero or more.
     */
    private int mInitialScrollParentViewPaddingBottom = -1;//可滚动焦点View的父视图的初始paddingBottom值(默认-1)

    /**
     * Duration is this base plus the coefficient scaled by the offset's share of the panel max
     * height: an 800 px offset on a 2400 px max height gives 300 + 40 = 340 ms.
     */
    private static final float HEIGHT_ANIM_DURATION_INITIAL_VALUE = 300F;//高度动画时间初始值
    private static final float HEIGHT_ANIM_DURATION_COEFFICIENT = 120F;//高度动画时间系数(不算初始值)
    private ValueAnimator mTranslationAnim;//上下平移动画
    private ValueAnimator mEmptyViewHeightAnim;//EmptyView高度变化动画
    private ValueAnimator mPaddingBottomAnim;//下边框高度变化动画

    /**
     * Cancels any running animator and clears the references. Cancelling the padding animator
     * still fires its onAnimationEnd, which sets the padding to that run's end value, so the next
     * run starts from there.
     */
    public void releaseData() {
        if (mEmptyViewHeightAnim != null) {
            if (mEmptyViewHeightAnim.isRunning()) {
                mEmptyViewHeightAnim.cancel();
            }
            mEmptyViewHeightAnim = null;
        }
        if (mPaddingBottomAnim != null) {
            if (mPaddingBottomAnim.isRunning()) {
                mPaddingBottomAnim.cancel();
            }
            mPaddingBottomAnim = null;
        }
        if (mTranslationAnim != null) {
            if (mTranslationAnim.isRunning()) {
                mTranslationAnim.cancel();
            }
            mTranslationAnim = null;
        }
    }

    public void adjustResize(ColorMaxHeightDraggableVerticalLinearLayout linearLayout, boolean isKeyboardShow, int keyboardHeight) {
        // Repeated reports of the same visibility and height do nothing, so an animation in
        // progress is not restarted.
        if (linearLayout != null && (mIsKeyboardShow != isKeyboardShow || mAdjustKeyboardHeight != keyboardHeight)) {
            //焦点View处理
            handleFocusView(linearLayout);

            if (isKeyboardShow) {
                if (mAdjustKeyboardHeight != 0 && mAdjustKeyboardHeight != keyboardHeight) {//上次的mAdjustKeyboardHeight不为0，且与本次keyboardHeight值不相同，表示键盘高度改变
                    mIsAdjustKeyboardHeightChange = true;
                    if (mIsKeyboardShow) {//键盘当前状态为显示造成的布局高度的改变
                        // Example: the keyboard grows from 800 to 900 while shown and the measured
                        // height is 2000. The start height becomes 2000 - 900 = 1100 and the
                        // offset becomes 100, so the padding grows only by the difference. The
                        // target height is not updated on this branch.
                        mAdjustKeyboardStartHeight = linearLayout.getMeasuredHeight() - keyboardHeight;
                        mAdjustKeyboardOffset = keyboardHeight - mAdjustKeyboardHeight;
                    } else {//键盘当前状态为隐藏造成的布局高度的改变
                        mAdjustKeyboardStartHeight = linearLayout.getMeasuredHeight();
                        mAdjustKeyboardOffset = keyboardHeight;
                    }
                    mAdjustKeyboardHeight = keyboardHeight;
                    doAdjustKeyboardAnim(linearLayout, true);
                } else {//mAdjustKeyboardHeight为0或与keyboardHeight相同时执行
                    mIsAdjustKeyboardHeightChange = false;
                    // Example: a first show with measured height 1200 and keyboard 800 gives
                    // target 2000 and offset 800, so the padding grows by 800 px.
                    mAdjustKeyboardStartHeight = linearLayout.getMeasuredHeight();
                    mAdjustKeyboardHeight = keyboardHeight;
                    mAdjustKeyboardTargetHeight = mAdjustKeyboardStartHeight + keyboardHeight;
                    mAdjustKeyboardOffset = keyboardHeight;
                    doAdjustKeyboardAnim(linearLayout, true);
                }
            } else {
                // A hide uses keyboardHeight as both height and offset. doAdjustKeyboardAnim sees
                // them equal on a hide and negates the offset, so a hide reported with 800 shrinks
                // the padding by 800, and one reported with 0 animates nothing.
                if (!mIsIgnoreHideKeyboardAnim) {
                    mIsAdjustKeyboardHeightChange = false;
                    mAdjustKeyboardHeight = keyboardHeight;
                    mAdjustKeyboardOffset = keyboardHeight;
                    doAdjustKeyboardAnim(linearLayout, false);
                }
            }
            // This runs even when the hide animation was skipped, which makes the ignore flag
            // one-shot. mIsKeyboardShow is written only after doAdjustKeyboardAnim, which reads it
            // as the previous state.
            mIsIgnoreHideKeyboardAnim = false;
            mIsKeyboardShow = isKeyboardShow;
        }
    }

    //触发动画
    private void doAdjustKeyboardAnim(ColorMaxHeightDraggableVerticalLinearLayout linearLayout, Boolean isKeyboardShow) {
        // A zero offset means no movement, so nothing is cancelled or started.
        if (linearLayout != null && mAdjustKeyboardOffset != 0) {
            releaseData();

            // The sign is negative only for a hide whose height equals its offset, which the hide
            // branch of adjustResize always sets up; show calls always add padding.
            int unsignedOffset = mAdjustKeyboardHeight == mAdjustKeyboardOffset && !isKeyboardShow ? -1 : 1;//键盘隐藏时偏移取负值
            int dstViewHeight = linearLayout.getMaxHeight();
            int offset = unsignedOffset * mAdjustKeyboardOffset;
            // Example: start height 1200, focus bottom 900 and a keyboard that was hidden give
            // 300. That is less than an 800 px keyboard, so the panel gets padded.
            int hiddenSpace = (mAdjustKeyboardStartHeight - mFocusViewRawY) - (mIsKeyboardShow ? mAdjustKeyboardHeight : 0);//焦点View下方的剩余空间，小于键盘高度时需要触发联动动画
            // A zero max height skips this branch because it is the divisor in the duration.
            if (mIsFocusViewDisplayInVerticalScrolledView && dstViewHeight != 0) {//焦点View在可滚动View中时,调整可滚动View父布局的paddingBottom
                //计算动画移动时间
                float duration = HEIGHT_ANIM_DURATION_INITIAL_VALUE + Math.abs((offset * HEIGHT_ANIM_DURATION_COEFFICIENT) / dstViewHeight);
                View initPaddingView;
                if (mFocusVerticalScrolledView != null) {
                    // The scroll parent's current bottom padding is stored so the recovery method
                    // can tell that a scroll parent was padded.
                    initPaddingView = (View) mFocusVerticalScrolledView.getParent();
                    mInitialScrollParentViewPaddingBottom = initPaddingView.getPaddingBottom();
                } else {
                    initPaddingView = linearLayout;
                    mInitialScrollParentViewPaddingBottom = -1;
                }
                doPaddingBottomAnim(initPaddingView, offset, (long) duration);
            } else if (mIsKeyboardShow == isKeyboardShow || hiddenSpace < mAdjustKeyboardHeight) {
                // With a zero max height only the initial duration is used, since the max height
                // is the divisor in the extra time.
                doPaddingBottomAnim(linearLayout, offset, (long) (HEIGHT_ANIM_DURATION_INITIAL_VALUE + (dstViewHeight != 0 ? Math.abs((offset * HEIGHT_ANIM_DURATION_COEFFICIENT) / dstViewHeight) : 0F)));
            }
        }
    }

    /**
     * ScrollView, AbsListView and any androidx ScrollingView count as scrolling containers.
     */
    private boolean isScrolled(View view) {
        return view instanceof ScrollView || view instanceof AbsListView || view instanceof ScrollingView;
    }

    private void handleFocusView(ViewGroup parentView) {
        if (parentView != null) {
            // With no focused view, the earlier focus position and scroll-container fields are
            // kept and reused by the next animation.
            mFocusView = parentView.findFocus();
            if (mFocusView != null) {
                mFocusViewRawY = 0;
                mIsFocusViewDisplayInVerticalScrolledView = false;
                mFocusVerticalScrolledView = null;
                if (isScrolled(mFocusView)) {
                    mIsFocusViewDisplayInVerticalScrolledView = true;
                    mFocusVerticalScrolledView = mFocusView;
                }
                // Bottom edge of the focused view in its parent's coordinates; a GONE view adds no
                // height.
                mFocusViewRawY = mFocusView.getTop() + getMeasureHeight(mFocusView);
                View viewParent = (View) mFocusView.getParent();
                // The walk stops at parentView's parent, so parentView's own top is included.
                // Later matches overwrite earlier ones, so the outermost scrolling ancestor wins.
                // Example: focus top 20 and height 60, inside a child at top 300, inside a panel
                // at top 100, gives 480.
                while (viewParent != null && viewParent != parentView.getParent()) {
                    if (isScrolled(viewParent)) {
                        mIsFocusViewDisplayInVerticalScrolledView = true;
                        mFocusVerticalScrolledView = viewParent;
                    }
                    mFocusViewRawY += viewParent.getTop();
                    viewParent = (View) viewParent.getParent();
                }
            }
        }
    }

    private void doPaddingBottomAnim(View paddingBottomView, int paddingBottomHeight, long duration) {
        if (paddingBottomHeight != 0 && paddingBottomView != null) {
            final View view = paddingBottomView;
            final int paddingLeft = paddingBottomView.getPaddingLeft();
            final int paddingRight = paddingBottomView.getPaddingRight();
            final int paddingTop = paddingBottomView.getPaddingTop();
            // Both ends are clamped at zero: padding 40 with an offset of -800 ends at 0, not
            // -760.
            int startHeight = Math.max(0, paddingBottomView.getPaddingBottom());
            final int endHeight = Math.max(0, startHeight + paddingBottomHeight);
            mPaddingBottomAnim = ValueAnimator.ofInt(startHeight, endHeight);
            mPaddingBottomAnim.setDuration(duration);
            // A decelerating curve: a fast start that settles smoothly.
            mPaddingBottomAnim.setInterpolator(new PathInterpolator(0F, 0F, 0.15F, 1F));
            mPaddingBottomAnim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Also runs on cancel, writing the end padding even when the view is detached
                    // and no frame was applied.
                    view.setPadding(paddingLeft, paddingTop, paddingRight, endHeight);
                }
            });
            mPaddingBottomAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Frames for a detached view are skipped; only the end write applies.
                    if (view != null && view.isAttachedToWindow()) {
                        int animationPaddingBottom = (int) animation.getAnimatedValue();
                        view.setPadding(paddingLeft, paddingTop, paddingRight, animationPaddingBottom);
                    }
                }
            });
            mPaddingBottomAnim.start();
        }
    }

    private int getMeasureHeight(View view) {
        if (view == null || view.getVisibility() == View.GONE) return 0;
        int height = view.getMeasuredHeight();
        // An unmeasured view is measured with its exact current width and an unspecified height
        // (mode 0) to get its natural height.
        if (height == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, 0));
            height = view.getMeasuredHeight();
        }
        return height;
    }

    private View getScrollingParentView() {
        return mFocusVerticalScrolledView != null ? (View) mFocusVerticalScrolledView.getParent() : null;
    }

    /**
     * Clears all four paddings, not just the bottom one, on the scroll parent or on the panel.
     */
    public void recoveryScrollingParentViewPaddingBottom(ColorMaxHeightDraggableVerticalLinearLayout linearLayout) {
        if (mIsFocusViewDisplayInVerticalScrolledView) {
            View view = getScrollingParentView();
            if (view != null && mInitialScrollParentViewPaddingBottom >= 0) {
                view.setPadding(0, 0, 0, 0);
            }
        } else if (linearLayout != null) {
            linearLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Takes effect on the next adjustResize call that reports a change. That call clears the flag
     * even if it is a show.
     */
    public void setIgnoreHideKeyboardAnim(boolean ignoreHideKeyboardAnim) {
        mIsIgnoreHideKeyboardAnim = ignoreHideKeyboardAnim;
    }

}
