/*
 * Immutable model of a shape fill, holding the fill rule, animatable color and opacity, and the
 * enabled and hidden flags. createContent wraps the model in a FillContent bound to the given
 * drawable and layer.
 */
package shape;

import android.graphics.Path;

import animatable.value.AnimatableColorValue;
import animatable.value.AnimatableIntegerValue;

import com.coloros.anim.EffectiveAnimationDrawable;
import com.coloros.anim.model.layer.BaseLayer;
import com.coloros.anim.utils.AnimLog;

import content.Content;
import content.FillContent;

public class ShapeFill implements ContentModel {
    private final String name;
    /**
     * Stored and printed by toString but exposed by no getter.
     */
    private final boolean fillEnabled;
    private final boolean hidden;
    private final Path.FillType fillType;
    private final AnimatableColorValue color;
    private final AnimatableIntegerValue opacity;

    public ShapeFill(String name, boolean fillEnabled, Path.FillType fillType, AnimatableColorValue color,
                     AnimatableIntegerValue opacity, boolean hidden) {
        this.name = name;
        this.fillEnabled = fillEnabled;
        this.fillType = fillType;
        this.color = color;
        this.opacity = opacity;
        this.hidden = hidden;
    }

    public AnimatableColorValue getColor() {
        return color;
    }

    public Path.FillType getFillType() {
        return fillType;
    }

    public String getName() {
        return name;
    }

    public AnimatableIntegerValue getOpacity() {
        return opacity;
    }

    public boolean isHidden() { return hidden; }

    @Override
    public Content createContent(EffectiveAnimationDrawable drawable, BaseLayer layer) {
        // Building the message string is skipped while debug logging is off.
        if (AnimLog.DEBUG) {
            AnimLog.debug("ShapeFill to FillContent, layer = " + layer);
        }
        return new FillContent(drawable, layer, this);
    }

    @Override
    public String toString() {
        // Besides the labels, the output carries only the fillEnabled flag.
        return "ShapeFill{" +
                "color=" +
                ", fillEnabled=" + fillEnabled +
                '}';
    }
}
