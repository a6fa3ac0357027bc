package com.oppo.cobox.render;

/**
 * Orders renderables by depth, lowest first, so deeper items draw on top of shallower ones. A
 * layout sets its own depth to -100 and sorts before its children.
 */
public class RenderableSorter<T extends Renderable> extends Sorter<T> {

    @Override
    public int compare(T renderable1, T renderable2) {
        return Float.compare(renderable1.getDepth(), renderable2.getDepth());
    }
}
