/*
 * Declares a constructor and funcA, both of which throw RuntimeException.
 */
package com.calvofen.util;

public class ColorCoreTestB {
    public ColorCoreTestB() { throw new RuntimeException("stub"); }

    public void funcA() { throw new RuntimeException("stub"); }
}
