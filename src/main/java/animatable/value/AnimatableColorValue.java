/*
 * Holds a list of integer color keyframes and turns them on request into a ColorKeyframeAnimation
 * over that same list, first logging the keyframe summary from toString when debug logging is
 * enabled.
 */
package animatable.value;

import com.coloros.anim.utils.AnimLog;

import java.util.List;

import animation.BaseKeyframeAnimation;
import animation.ColorKeyframeAnimation;
import keyframe.Keyframe;

public class AnimatableColorValue extends BaseAnimatableValue<Integer, Integer> {

    @Override
    public BaseKeyframeAnimation<Integer, Integer> createAnimation() {
        if (AnimLog.DEBUG) {
            AnimLog.debug("AnimatableColorValue.ColorKeyframeAnimation, keyframes is :" + toString());
        }
        return new ColorKeyframeAnimation(this.keyframes);
    }

    public AnimatableColorValue(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }
}
