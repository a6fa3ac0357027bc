/*
 * A list of floating shots that recycles each shot's bitmap and then empties itself.
 */
package app.shot.cache;

import java.util.ArrayList;
import java.util.Iterator;

public class FloatingShotList extends ArrayList<FloatingShot>
{

    public void recycleAll()
    {
        Iterator<FloatingShot> it = iterator();
        while (it.hasNext()) {
            FloatingShot fls = it.next();
            fls.recycle();
        }
        clear();
    }
}
