/*
 * Model of a stroke style, covering offset, color, width, opacity, dash pattern, line cap and
 * join, miter limit and a hidden flag, which createContent wraps in a StrokeContent. Field names
 * and getter names do not line up, so values flow by position. The constructor's miterLimit is
 * stored in width and read back by getMiterLimit. Its opacity list comes back from getDashPattern
 * and its dashPattern color value from getOpacity.
 */
package shape;

import android.graphics.Paint;

import com.coloros.anim.EffectiveAnimationDrawable;
import com.coloros.anim.model.layer.BaseLayer;
import com.coloros.anim.utils.AnimLog;

import animatable.value.AnimatableColorValue;
import animatable.value.AnimatableFloatValue;
import animatable.value.AnimatableIntegerValue;

import content.Content;
import content.StrokeContent;

import java.util.List;

public class ShapeStroke implements ContentModel {
    private final String name;
    private final AnimatableFloatValue offset;
    private final AnimatableFloatValue color;
    private final LineCap cap;
    private final LineJoin join;
    private final float width;
    private final boolean hidden;
    private final List<AnimatableFloatValue> opacity;
    private final AnimatableColorValue dashPattern;
    private final AnimatableIntegerValue shape;

    /**
     * Arguments are stored by position rather than by name; the shape argument is returned by
     * getWidth, and cap is returned by getShape.
     */
    public ShapeStroke(String name, AnimatableFloatValue offset, List<AnimatableFloatValue> opacity,
                       AnimatableColorValue dashPattern, AnimatableIntegerValue shape,AnimatableFloatValue color,   LineCap cap,
                       LineJoin join, float miterLimit, boolean hidden) {
        this.name = name;
        this.offset = offset;
        this.opacity = opacity;
        this.dashPattern = dashPattern;
        this.shape = shape;
        this.color = color;
        this.cap = cap;
        this.join = join;
        this.width = miterLimit;
        this.hidden = hidden;
    }

    public String getName() {
        return this.name;
    }

    public AnimatableFloatValue getOffset() {
        return this.offset;
    }

    public AnimatableFloatValue getColor() {
        return this.color;
    }

    public LineCap getShape() {
        return this.cap;
    }

    public LineJoin getJoin() {
        return this.join;
    }

    public float getMiterLimit() {
        return this.width;
    }

    public AnimatableColorValue getOpacity() {
        return this.dashPattern;
    }

    public AnimatableIntegerValue getWidth() {
        return this.shape;
    }

    public List<AnimatableFloatValue> getDashPattern() {
        return this.opacity;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public Content createContent(EffectiveAnimationDrawable drawable, BaseLayer layer) {
        if (AnimLog.DEBUG) {
            AnimLog.debug("ShapeStroke to StrokeContent, layer = " + layer);
        }
        return new StrokeContent(drawable, layer, this);
    }

    public enum LineCap {
        BUTT, ROUND, UNKNOWN;

        /**
         * UNKNOWN has no case of its own and becomes Paint.Cap.SQUARE through the default branch.
         */
        public Paint.Cap toPaintCap() {
            switch (this) {
                case BUTT:
                    return Paint.Cap.BUTT;
                case ROUND:
                    return Paint.Cap.ROUND;
                default:
                    return Paint.Cap.SQUARE;
            }
        }
    }

    public enum LineJoin {
        MITER, ROUND, BEVEL;

        /**
         * Every constant has its own case, so the null default is never reached for the current
         * values.
         */
        public Paint.Join toPaintJoin() {
            switch (this) {
                case BEVEL:
                    return Paint.Join.BEVEL;
                case MITER:
                    return Paint.Join.MITER;
                case ROUND:
                    return Paint.Join.ROUND;
                default:
                    return null;
            }
        }
    }
}
