/*
 * Shared base that stores the keyframe list as given, offers a single-value shortcut, and derives
 * isStatic and a debug string from that list.
 */
package animatable.value;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import keyframe.Keyframe;

abstract class BaseAnimatableValue<V, O> implements AnimatableValue<V, O> {
    final List<Keyframe<V>> keyframes;

    BaseAnimatableValue(List<Keyframe<V>> keyframes) {
        this.keyframes = keyframes;
    }

    BaseAnimatableValue(V value) {
        // Collections.singletonList gives an immutable one-element list, so keyframes built this
        // way cannot be changed later.
        this(Collections.singletonList(new Keyframe<>(value)));
    }

    @Override
    public List<Keyframe<V>> getKeyframes() {
        return this.keyframes;
    }

    @Override
    public boolean isStatic() {
        // An empty list counts as static, as does exactly one static keyframe; for example, two
        // keyframes give false even if both hold the same value.
        return this.keyframes.isEmpty() || (this.keyframes.size() == 1 && this.keyframes.get(0).isStatic());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Without keyframes the summary is the empty string rather than "values=[]".
        if (!this.keyframes.isEmpty()) {
            sb.append("values=").append(Arrays.toString(this.keyframes.toArray()));
        }
        return sb.toString();
    }
}
