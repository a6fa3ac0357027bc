/*
 * Returns a fixed value for any frame. computeValue passes the frame data to provider.compute and
 * hands the result to getValue, which subclasses may override.
 */
package keyframe;

import animation.KeyframeAnimation;

public class ValueCallback<T> {
    private final BaseScreenshotState<T> provider;
    private KeyframeAnimation<?, ?> animation;
    protected T value;

    public ValueCallback() {
        provider = new BaseScreenshotState<>();
        value = null;
    }

    /**
     * Final, so subclasses change the result only through getValue.
     */
    public final T computeValue(float startFrame, float endFrame, T startValue, T endValue, float linearKeyframeProgress,
                                float interpolatedKeyframeProgress, float overallProgress) {
        return getValue(provider.compute(startFrame, endFrame, startValue, endValue, linearKeyframeProgress,
                interpolatedKeyframeProgress, overallProgress));
    }

    public ValueCallback(T value) {
        provider = new BaseScreenshotState<>();
        this.value = value;
    }

    /**
     * The default ignores the state it is given and returns the stored value, which is null for
     * the no-arg constructor.
     */
    public T getValue(BaseScreenshotState<T> keyframe) {
        return value;
    }

    public final void setAnimation(KeyframeAnimation<?, ?> animation) {
        this.animation = animation;
    }

}
