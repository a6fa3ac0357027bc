/*
 * Holds TextDocument keyframes and builds a TextKeyframeAnimation from them, narrowing the
 * declared return type so callers get the text animation type directly.
 */
package animatable.value;

import com.coloros.anim.utils.AnimLog;

import java.util.List;

import animation.TextKeyframeAnimation;
import keyframe.Keyframe;
import text.TextDocument;

public class AnimatableTextFrame extends BaseAnimatableValue<TextDocument, TextDocument> {
    public AnimatableTextFrame(List<Keyframe<TextDocument>> keyframes) {
        super(keyframes);
    }

    @Override
    public TextKeyframeAnimation createAnimation() {
        if (AnimLog.DEBUG) {
            AnimLog.debug("AnimatableTextFrame create TextKeyframeAnimation, keyframes is :" + toString());
        }
        return new TextKeyframeAnimation(this.keyframes);
    }
}
