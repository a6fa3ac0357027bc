/*
 * Holds one floating bitmap with its bounds and a bottom-or-top flag; ShotPool files these into
 * its pinned or unpinned list and releases them by that flag.
 */
package app.shot.cache;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.talnoren.BitmapUtils2;

public class FloatingShot
{
    private final Bitmap bitmap;
    private final Rect bounds = new Rect();
    private final boolean bottom;

    public FloatingShot(Bitmap bitmap, Rect bounds, boolean bottom)
    {
        this.bitmap = bitmap;
        // Copies the caller's rectangle into this shot's own Rect, so later changes to the
        // argument do not move the shot.
        this.bounds.set(bounds);
        this.bottom = bottom;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Float:");
        if (bottom) {
            sb.append("Bottom");
        } else {
            sb.append("Top");
        }
        // Rect prints its edges, so a bottom shot gives for example "Float:BottomRect(0, 1800 -
        // 1080, 2340)".
        sb.append(bounds);
        return sb.toString();
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public Rect getBounds() {
        // Returns the internal Rect itself, so a caller that changes it changes this shot's
        // bounds.
        return this.bounds;
    }

    public boolean isBottom() {
        return this.bottom;
    }

    public void recycle() {
        BitmapUtils2.recycleBitmap(this.bitmap);
    }
}
