/*
 * Groups int constants: four of the six equal 0, so those cannot be told apart by value, while
 * ICOLORLONGSHOTWINDOWMANAGER is 1 and ICOLORDIRECTWINDOWMANAGER is 2.
 */
package com.calvofen.util;

public class ColorInnerTransaction {
    public static final int ICOLORACTIVITYMANAGER = 0;
    public static final int ICOLORACTIVITYTASKMANAGER = 0;
    public static final int ICOLORLONGSHOTWINDOWMANAGER = 1;
    public static final int ICOLORPACKAGEMANAGER = 0;
    public static final int ICOLORWINDOWMANAGER = 0;
    public static final int ICOLORDIRECTWINDOWMANAGER = 2;

    public ColorInnerTransaction() { throw new RuntimeException("stub"); }
}
