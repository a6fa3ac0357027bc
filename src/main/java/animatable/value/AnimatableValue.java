/*
 * Contract shared by animatable values: expose keyframes, report whether the value never changes,
 * and create an animation.
 */
package animatable.value;

import java.util.List;

import animation.BaseKeyframeAnimation;
import keyframe.Keyframe;

public interface AnimatableValue<K, A> {
    BaseKeyframeAnimation<K, A> createAnimation();

    List<Keyframe<K>> getKeyframes();

    boolean isStatic();
}
