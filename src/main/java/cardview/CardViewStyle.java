/*
 * Int identifier constants for the base, default, dark and light card styles.
 */
package cardview;

public final class CardViewStyle {
	public static final int Base_CardView = 0x7F110021;
	/**
	 * Only this field is set in the static block, so only it is read at run time.
	 */
	public static final int CardView;
	public static final int CardView_Dark = 0x7F110105;
	public static final int CardView_Light = 0x7F110106;

	static {
		CardView = 0x7F110104;
	}
}
