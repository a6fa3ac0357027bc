// Stand-in for the vendor framework class android.view.animation.OplusBezierInterpolator (not in
// the public SDK): a cubic Bezier easing curve from (0,0) to (1,1) with two control points, built
// on the platform PathInterpolator.
package android.view.animation;

public class OplusBezierInterpolator extends PathInterpolator {
    private final boolean clamp;

    /**
     * @param clamp keep the output within [0, 1]
     */
    public OplusBezierInterpolator(double controlX1, double controlY1, double controlX2, double controlY2, boolean clamp) {
        super((float) controlX1, (float) controlY1, (float) controlX2, (float) controlY2);
        this.clamp = clamp;
    }

    @Override
    public float getInterpolation(float t) {
        float value = super.getInterpolation(t);
        return clamp ? Math.max(0f, Math.min(1f, value)) : value;
    }
}
