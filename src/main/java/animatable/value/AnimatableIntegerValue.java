/*
 * Holds integer keyframes and builds an IntegerKeyframeAnimation over that list on each
 * createAnimation call, printing the keyframe summary from toString beforehand when debug logging
 * is on.
 */
package animatable.value;

import com.coloros.anim.utils.AnimLog;

import java.util.List;

import animation.BaseKeyframeAnimation;
import animation.IntegerKeyframeAnimation;
import keyframe.Keyframe;

public class AnimatableIntegerValue extends BaseAnimatableValue<Integer, Integer> {
    public AnimatableIntegerValue(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<Integer, Integer> createAnimation() {
        if (AnimLog.DEBUG) {
            AnimLog.debug("AnimatableIntegerValue create IntegerKeyframeAnimation, keyframes is :" + toString());
        }
        return new IntegerKeyframeAnimation(this.keyframes);
    }
}
