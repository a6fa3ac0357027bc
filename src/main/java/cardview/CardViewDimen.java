/*
 * Int identifier constants for the card's inset shadow, default elevation and default radius.
 */
package cardview;

public final class CardViewDimen {
	/**
	 * Set in the static block, so callers read it at run time instead of inlining it.
	 */
	public static final int cardview_compat_inset_shadow;
	public static final int cardview_default_elevation = 0x7F07009A;
	public static final int cardview_default_radius = 0x7F07009B;

	static {
		cardview_compat_inset_shadow = 0x7F070099;
	}
}
