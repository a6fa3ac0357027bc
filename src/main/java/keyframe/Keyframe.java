/*
 * Holds one animation keyframe: start and end values, a frame range and an interpolator. Progress
 * getters turn the frame range into a fraction of the composition's length and cache it on first
 * use. The value getters unbox and cache the start and end values the same way. A keyframe built
 * without a composition spans progress 0 to 1.
 */
package keyframe;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.coloros.anim.AnimComposition;

public class Keyframe<T> {
    private final AnimComposition composition;
    public final T startValue;
    /**
     * Kept mutable along with endFrame, but once a cached end value or end progress has been read,
     * later changes to these fields are not reflected in it.
     */
    public T endValue;

    public final Interpolator interpolator;
    public final float startFrame;
    public Float endFrame;

    public PointF inControlPoint = null;
    public PointF outControlPoint = null;

    /**
     * These fields start at the same number the getters compare against, so the first call unboxes
     * the value and caches it.
     */
    private float startFloatValue = -3987645.8f;
    private float endFloatValue = -3987645.8f;

    private int startIntValue = 784923401;
    private int endIntValue = 784923401;

    /**
     * Float.MIN_VALUE marks progress as not yet computed.
     */
    private float startProgress = Float.MIN_VALUE;
    private float endProgress = Float.MIN_VALUE;

    public Keyframe(AnimComposition composition, T startValue, T endValue, Interpolator interpolator,
                    float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public float getEndProgress() {
        if (this.composition == null) {
            return 1.0f;
        }
        // Example: with composition start 0 and duration 100, a keyframe from frame 20 to 50 gives
        // start 0.2 and end 0.2 + 30/100 = 0.5; a null endFrame gives 1.0.
        if (this.endProgress == Float.MIN_VALUE) {
            if (this.endFrame == null) {
                this.endProgress = 1.0f;
            } else {
                this.endProgress = this.getStartProgress()
                        + (this.endFrame - this.startFrame) / this.composition.getDurationFrames();
            }
        }
        return this.endProgress;
    }

    public float getEndFloatValue() {
        if (this.endFloatValue == -3987645.8f) {
            // Unboxing throws ClassCastException if T is not Float and NullPointerException if
            // endValue is null.
            this.endFloatValue = (Float) this.endValue;
        }
        return this.endFloatValue;
    }

    public int getEndIntValue() {
        if (this.endIntValue == 784923401) {
            this.endIntValue = (Integer) this.endValue;
        }
        return this.endIntValue;
    }

    public float getStartProgress() {
        if (this.composition == null) {
            return 0.0f;
        }
        if (this.startProgress == Float.MIN_VALUE) {
            this.startProgress = (this.startFrame - this.composition.getStartFrame())
                    / this.composition.getDurationFrames();
        }
        return this.startProgress;
    }

    public float getStartFloatValue() {
        if (this.startFloatValue == -3987645.8f) {
            this.startFloatValue = (Float) this.startValue;
        }
        return this.startFloatValue;
    }

    public int getStartIntValue() {
        if (this.startIntValue == 784923401) {
            this.startIntValue = (Integer) this.startValue;
        }
        return this.startIntValue;
    }

    /**
     * Static keyframe: same start and end value and no interpolator, so isStatic is true, and the
     * null composition makes progress run from 0 to 1.
     */
    public Keyframe(T value) {
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    public boolean containsProgress(float progress) {
        // Half-open range: a keyframe from 0.2 to 0.5 contains 0.2 but not 0.5, so adjacent
        // keyframes never both claim a boundary.
        return progress >= this.getStartProgress() && progress < this.getEndProgress();
    }

    public boolean isStatic() {
        return this.interpolator == null;
    }

    @Override
    public String toString() {
        return "Keyframe{" + "startValue=" + this.startValue + ", endValue=" + this.endValue + ", startFrame="
                + this.startFrame + ", endFrame=" + this.endFrame + ", interpolator=" + this.interpolator + '}';
    }
}
