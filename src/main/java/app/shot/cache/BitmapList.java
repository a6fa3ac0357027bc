/*
 * A bitmap list that recycles every bitmap it holds and then empties itself.
 */
package app.shot.cache;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;

import app.talnoren.BitmapUtils2;

public class BitmapList extends ArrayList<Bitmap>
{
    public void recycleAll() {
        Iterator<Bitmap> it = iterator();
        while (it.hasNext()) {
            BitmapUtils2.recycleBitmap(it.next());
        }
        // Emptied only after recycling, so no recycled bitmap stays reachable through this list.
        clear();
    }
}
