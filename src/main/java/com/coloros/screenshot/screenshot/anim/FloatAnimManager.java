package com.coloros.screenshot.screenshot.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.drag.BorderView;
import com.coloros.screenshot.ui.drag.CornerLineView;
import com.coloros.screenshot.ui.drag.CustomRoundImage;
import com.coloros.screenshot.ui.drag.anim.AnimFloatClick;
import com.coloros.screenshot.ui.drag.anim.AnimFloatEnter;
import com.coloros.screenshot.ui.drag.anim.FloatExitAnim;
import com.coloros.screenshot.ui.drag.anim.FloatIconDismissAnim;
import com.coloros.screenshot.ui.drag.anim.FloatMoveAnim;
import com.coloros.screenshot.ui.widget.EffectView;
import com.coloros.screenshot.ui.widget.MenuLayout;

/**
 * Manager for controller animation in FloatWindow.
 */

public class FloatAnimManager {
    /**
     * Each animation is created once per manager and reused across calls.
     */
    private FloatExitAnim exitAnim;
    private FloatIconDismissAnim dismissAnim;
    private AnimFloatClick clickAnim;
    private AnimFloatEnter enterAnim;
    private FloatMoveAnim moveAnim;

    /**
     * constructor
     *
     * @param context context
     */
    public FloatAnimManager(ScreenshotContext context) {
        this.enterAnim = new AnimFloatEnter(context);
        this.exitAnim = new FloatExitAnim(context);
        this.dismissAnim = new FloatIconDismissAnim(context);
        this.clickAnim = new AnimFloatClick(context);
        this.moveAnim = new FloatMoveAnim(context);
    }

    /**
     * cancelAnimation
     */
    public void cancelAnimations() {
        //enter
        this.enterAnim.cancelAnimation();
        //exit
        this.exitAnim.cancelAnimator();
        //dismiss
        this.dismissAnim.cancelAnimations();
        //click
        this.clickAnim.cancelAnimation();
        //move
        this.moveAnim.cancelAnimations();
    }

    /**
     * playRebound
     *
     * @param target target
     * @param targetX targetX
     * @param view   view
     * @param width  width
     * @param height height
     */
    public void playRebound(Dialog2 target, float targetX, View view, int width, int height) {
        // Delegates to the dismiss animation; its other animations are unaffected.
        this.dismissAnim.playRebound(target, targetX, view, width, height);
    }

    /**
     * playOvershoot
     *
     * @param target                 target
     * @param rebondListener         rebondListener
     * @param valueAnimatorListener  valueAnimatorListener
     * @param width  width
     * @param height height
     */
    public void playOvershoot(Dialog2 target, Animator.AnimatorListener rebondListener,
                              ValueAnimator.AnimatorUpdateListener valueAnimatorListener,
                              int width, int height) {
        // Delegates to the move animation.
        this.moveAnim.playOvershoot(target, rebondListener, valueAnimatorListener, width, height);
    }

    /**
     * start click animator
     *
     * @param menuLayout menuLayout
     * @param image      image
     * @param border     border
     * @param effect     effect
     * @param capture    capture
     * @param longShot   longShot
     * @param corner     corner
     * @param originY    originY
     * @param screenWidth    screenWidth
     * @param screenHeight    screenHeight
     * @param fltImgWith    fltImgWith
     * @param fltImgHeight    fltImgHeight
     * @param animatorListener    animatorListener
     * @param isPortrait   isPortrait
     */
    public void startClick(MenuLayout menuLayout, CustomRoundImage image, BorderView border,
                           EffectView effect, View capture, View longShot,
                           CornerLineView corner, float originY, int screenWidth, int screenHeight,
                           int fltImgWith, int fltImgHeight, Animator.AnimatorListener animatorListener, boolean isPortrait) {
        // Every argument passes unchanged to the click animation.
        this.clickAnim.startClick(menuLayout, image, border, effect, capture, longShot, corner, originY, screenWidth, screenHeight,  fltImgWith, fltImgHeight, animatorListener, isPortrait);
    }

    /**
     * start enter animator
     *
     * @param target           target
     * @param rebondListener   rebondListener
     */
    public void startEnterAnimation(Dialog2 target, Animator.AnimatorListener rebondListener) {
        // Delegates to the enter animation.
        this.enterAnim.startEnterAnimation(target, rebondListener);
    }

    /**
     * playExit exit animator
     *
     * @param dialog        dialog
     * @param rebondListener      rebondListener
     */
    public void playExit(Dialog2 dialog, Animator.AnimatorListener rebondListener) {
        // Delegates to the exit animation.
        this.exitAnim.playExit(dialog, rebondListener);
    }

    /**
     * playMove Move animator
     *
     * @param target   dialog
     * @param resetListener   resetListener
     * @param endListener   endListener
     * @param updateListener   updateListener
     * @param endX    endX
     * @param endY    endY
     * @param width    width
     * @param height    height
     * @param target_bgview    target_bgview
     */
    public void playMove(Dialog2 target,
                         Animator.AnimatorListener resetListener,
                         ValueAnimator.AnimatorUpdateListener endListener,
                         ValueAnimator.AnimatorUpdateListener updateListener,
                         int endX, int endY, int width, int height, View target_bgview) {
        // Every argument passes unchanged to the move animation.
        this.moveAnim.playMove(target, resetListener, endListener, updateListener, endX, endY, width, height, target_bgview);
    }

}
