package app.cache;

import java.util.LinkedList;

/**
 * The frames of a long image, oldest first. Callers lock the collection itself while reading it.
 */
public class BitmapCollection extends LinkedList<BitmapData> {
}
