/*
 * Keeps gradient color keyframes and hands the same list to a new GradientColorKeyframeAnimation
 * each time createAnimation is called, so two calls give two separate animations over shared
 * keyframes; debug logging prints the keyframe summary first.
 */
package animatable.value;

import com.coloros.anim.utils.AnimLog;

import java.util.List;

import animation.BaseKeyframeAnimation;
import animation.GradientColorKeyframeAnimation;
import keyframe.Keyframe;
import shape.GradientColor;

public class AnimatableGradientColorValue extends BaseAnimatableValue<GradientColor, GradientColor> {

    public AnimatableGradientColorValue(List<Keyframe<GradientColor>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<GradientColor, GradientColor> createAnimation() {
        if (AnimLog.DEBUG) {
            AnimLog.debug("AnimatableGradientColorValue create GradientColorKeyframeAnimation, keyframes is :" + toString());
        }
        return new GradientColorKeyframeAnimation(this.keyframes);
    }
}
