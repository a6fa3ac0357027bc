/*
 * Stores keyframes as ShapeData, while the animation it creates yields a Path, so the two type
 * parameters differ here; createAnimation passes the keyframe list to ShapeKeyframeAnimation after
 * an optional debug log.
 */
package animatable.value;

import android.graphics.Path;

import com.coloros.anim.utils.AnimLog;

import java.util.List;

import animation.BaseKeyframeAnimation;
import animation.ShapeKeyframeAnimation;
import keyframe.Keyframe;
import shape.ShapeData;

public class AnimatableShapeValue extends BaseAnimatableValue<ShapeData, Path> {
    public AnimatableShapeValue(List<Keyframe<ShapeData>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<ShapeData, Path> createAnimation() {
        if (AnimLog.DEBUG) {
            AnimLog.debug("AnimatableShapeValue create ShapeKeyframeAnimation, keyframes is :" + toString());
        }
        return new ShapeKeyframeAnimation(this.keyframes);
    }
}
