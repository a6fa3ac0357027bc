/*
 * Int identifier constants for the card background and shadow colours.
 */
package cardview;

public final class CardViewColor {
	/**
	 * All four are set in the static block, so none is a compile-time constant, and reading one
	 * first initializes the class.
	 */
	public static final int cardview_dark_background;
	public static final int cardview_light_background;
	public static final int cardview_shadow_end_color;
	public static final int cardview_shadow_start_color;

	static {
		cardview_dark_background = 0x7F06003C;
		cardview_light_background = 0x7F06003D;
		cardview_shadow_end_color = 0x7F06003E;
		cardview_shadow_start_color = 0x7F06003F;
	}
}
