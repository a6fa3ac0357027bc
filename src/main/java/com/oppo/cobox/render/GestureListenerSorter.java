/*
 * Orders gesture listeners so that higher getDepth values come first and null entries go last;
 * GestureRecognizer sorts its listener list with it.
 */
package com.oppo.cobox.render;

import java.io.Serializable;
import java.util.Comparator;

public class GestureListenerSorter<T extends GestureListener> implements Comparator<T>, Serializable {
    private static final long serialVersionUID = -7444964664794750579L;

    // Compares two listeners by getDepth(), descending; nulls go last
    @Override
    public int compare(T gesture1, T gesture2) {
        // Example: depths 2 and 5 give signum(-3) = -1, negated to +1, so the depth-5 listener
        // sorts first.
        if( gesture1 == null && gesture2 == null )
            return( 0 );

        if( gesture1 == null )
            return( +1 );

        if( gesture2 == null )
            return( -1 );

        // Descend by depth
        return( -(int)Math.signum( gesture1.getDepth() - gesture2.getDepth() ) );
    }
}
