/*
 * Holds keyframes of PointF positions and builds a PointKeyframeAnimation over them on each
 * createAnimation call; with debug logging on, the keyframe summary from toString is printed
 * first.
 */
package animatable.value;

import android.graphics.PointF;

import com.coloros.anim.utils.AnimLog;

import java.util.List;

import animation.BaseKeyframeAnimation;
import animation.PointKeyframeAnimation;
import keyframe.Keyframe;

public class AnimatablePointValue extends BaseAnimatableValue<PointF, PointF> {
    public AnimatablePointValue(List<Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<PointF, PointF> createAnimation() {
        if (AnimLog.DEBUG) {
            AnimLog.debug("AnimatablePointValue create PointKeyframeAnimation, keyframes is :" + toString());
        }
        return new PointKeyframeAnimation(this.keyframes);
    }
}
