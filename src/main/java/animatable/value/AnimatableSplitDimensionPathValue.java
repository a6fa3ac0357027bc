/*
 * Animates a point whose x and y come from two separate float values instead of one keyframe list.
 * Static-ness combines both halves, and createAnimation builds one float animation per axis and
 * joins them in a SplitDimensionPathKeyframeAnimation. Callers must not ask it for keyframes, as
 * that call always throws.
 */
package animatable.value;

import android.graphics.PointF;

import com.coloros.anim.utils.AnimLog;

import java.util.List;

import animation.BaseKeyframeAnimation;
import animation.SplitDimensionPathKeyframeAnimation;
import keyframe.Keyframe;

public class AnimatableSplitDimensionPathValue implements AnimatableValue<PointF, PointF> {
    private final AnimatableFloatValue xValue;
    private final AnimatableFloatValue yValue;

    public AnimatableSplitDimensionPathValue(AnimatableFloatValue xValue, AnimatableFloatValue yValue) {
        this.xValue = xValue;
        this.yValue = yValue;
    }

    @Override
    public List<Keyframe<PointF>> getKeyframes() {
        // There is no single PointF keyframe list here; the point only exists as two float tracks.
        throw new UnsupportedOperationException("Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
    }

    @Override
    public boolean isStatic() {
        // Static only when both axes are static; one moving axis makes the whole point move.
        return this.xValue.isStatic() && this.yValue.isStatic();
    }

    @Override
    public BaseKeyframeAnimation<PointF, PointF> createAnimation() {
        if (AnimLog.DEBUG) {
            AnimLog.debug("AnimatableSplitDimensionPathValue create SplitDimensionPathKeyframeAnimation.");
        }
        // Each call creates two fresh float animations, one per axis.
        return new SplitDimensionPathKeyframeAnimation(this.xValue.createAnimation(), this.yValue.createAnimation());
    }
}
