/*
 * Holds the enum naming the two blur shapes, Circle and Linear.
 */
package com.oppo.cobox.filter;

public class Blur {
	public static enum BlurType {
		Circle, Linear
	}
}
