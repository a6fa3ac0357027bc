/*
 * Model of a named group of child content models; createContent wraps it in a ContentGroup for the
 * given drawable and layer.
 */
package shape;

import com.coloros.anim.EffectiveAnimationDrawable;
import com.coloros.anim.model.layer.BaseLayer;
import com.coloros.anim.utils.AnimLog;

import content.Content;
import content.ContentGroup;

import java.util.Arrays;
import java.util.List;

public class ShapeGroup implements ContentModel {
    private final String name;
    private final List<ContentModel> items;
    private final boolean hidden;

    public ShapeGroup(String name, List<ContentModel> items, boolean hidden) {
        this.name = name;
        // The list is kept as passed, so later changes made by the caller show through getItems.
        this.items = items;
        this.hidden = hidden;
    }

    public List<ContentModel> getItems() {
        return items;
    }

    public String getName() {
        return this.name;
    }

    public boolean isHidden() { return hidden; }

    @Override
    public Content createContent(EffectiveAnimationDrawable drawable, BaseLayer layer) {
        if (AnimLog.DEBUG) {
            AnimLog.debug("ShapeGroup to ContentGroup, layer = " + layer);
        }
        return new ContentGroup(drawable, layer, this);
    }

    @Override
    public String toString() {
        // Each child's own toString is included, so nested groups print recursively; items must be
        // non-null.
        return "ShapeGroup{" +  "name='" + this.name + "' Shapes: " + Arrays.toString(this.items.toArray()) + '}';
    }
}
