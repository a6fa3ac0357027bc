/*
 * Wraps float keyframes and builds a FloatKeyframeAnimation from them, logging the keyframe
 * summary first in debug builds; a package-private constructor also gives a fixed value of zero.
 */
package animatable.value;

import com.coloros.anim.utils.AnimLog;

import java.util.List;

import animation.BaseKeyframeAnimation;
import animation.FloatKeyframeAnimation;
import keyframe.Keyframe;

public class AnimatableFloatValue extends BaseAnimatableValue<Float, Float> {
    /**
     * Gives one keyframe holding 0.0f, so isStatic depends only on that keyframe's own isStatic
     * result.
     */
    AnimatableFloatValue() {
        super(Float.valueOf(0.0f));
    }

    public AnimatableFloatValue(List<Keyframe<Float>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<Float, Float> createAnimation() {
        if (AnimLog.DEBUG) {
            AnimLog.debug("AnimatableFloatValue create FloatKeyframeAnimation, keyframes is :" + toString());
        }
        return new FloatKeyframeAnimation(this.keyframes);
    }
}
