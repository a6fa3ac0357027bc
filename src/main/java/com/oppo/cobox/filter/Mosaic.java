/*
 * Holds the enum naming the two mosaic modes, Brush and Earser.
 */
package com.oppo.cobox.filter;

public class Mosaic {
	public static enum MosaicType {
		Brush, Earser
	}
}
