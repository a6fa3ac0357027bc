/*
 * Pairs a rect with a text label; the constructor copies the rect into the object's own instance,
 * and a null rect becomes an empty one.
 */
package app.scroll;

import android.graphics.Rect;

public final class LabeledRect {

    private final Rect rect;
    private final String type;

    public LabeledRect(Rect rect, String type) {
        this.rect = new Rect();
        if (rect != null) {
            this.rect.set(rect);
        }
        this.type = type;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(this.type);
        sb.append(":");
        sb.append(this.rect);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Returns the internal instance, so changes made through it alter this object.
     */
    public Rect getRect() {
        return this.rect;
    }
}
