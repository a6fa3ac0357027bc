/*
 * Model of a single animatable path inside a shape, carrying a name, an index and a hidden flag.
 * createContent wraps it in a ShapeContent for the given drawable and layer.
 */
package shape;

import com.coloros.anim.EffectiveAnimationDrawable;
import com.coloros.anim.model.layer.BaseLayer;
import com.coloros.anim.utils.AnimLog;

import animatable.value.AnimatableShapeValue;

import content.Content;
import content.ShapeContent;

public class ShapePath implements ContentModel {
    private final String name;
    /**
     * Read only by toString; no getter exposes it.
     */
    private final int index;
    private final AnimatableShapeValue path;
    private final boolean hidden;

    public ShapePath(String name, int index, AnimatableShapeValue path, boolean hidden) {
        this.name = name;
        this.index = index;
        this.path = path;
        this.hidden = hidden;
    }

    public String getName() {
        return name;
    }

    public AnimatableShapeValue getPath() {
        return path;
    }

    public boolean isHidden() { return hidden; }

    @Override
    public Content createContent(EffectiveAnimationDrawable drawable, BaseLayer layer) {
        if (AnimLog.DEBUG) {
            AnimLog.debug("ShapePath to ShapeContent, layer = " + layer);
        }
        return new ShapeContent(drawable, layer, this);
    }

    @Override
    public String toString() {
        return "ShapePath{" + "name=" + name + ", index=" + index + '}';
    }
}
