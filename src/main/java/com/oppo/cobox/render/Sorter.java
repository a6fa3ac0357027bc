/*
 * Base type for comparators that order Renderable objects.
 */
package com.oppo.cobox.render;

import java.util.Comparator;

public abstract class Sorter<T extends Renderable>
	implements Comparator<T>
{
}
