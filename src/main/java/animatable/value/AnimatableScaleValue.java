/*
 * Holds Scale keyframes and passes the same list to a new ScaleKeyframeAnimation on every
 * createAnimation call, logging the keyframe summary beforehand when debug logging is enabled.
 */
package animatable.value;

import com.coloros.anim.utils.AnimLog;

import java.util.List;

import animation.BaseKeyframeAnimation;
import animation.ScaleKeyframeAnimation;
import keyframe.Keyframe;
import keyframe.Scale;

public class AnimatableScaleValue extends BaseAnimatableValue<Scale, Scale> {
    public AnimatableScaleValue(List<Keyframe<Scale>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<Scale, Scale> createAnimation() {
        if (AnimLog.DEBUG) {
            AnimLog.debug("AnimatableScaleValue create ScaleKeyframeAnimation, keyframes is :" + toString());
        }
        return new ScaleKeyframeAnimation(this.keyframes);
    }
}
