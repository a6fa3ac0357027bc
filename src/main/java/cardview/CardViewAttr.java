/*
 * Int identifier constants for card attributes, each reachable by name; the class holds no state
 * beyond these final values.
 */
package cardview;

public final class CardViewAttr {
	public static final int cardBackgroundColor = 0x7F040095;
	public static final int cardCornerRadius = 0x7F040096;
	public static final int cardElevation = 0x7F040097;
	public static final int cardMaxElevation = 0x7F040099;
	public static final int cardPreventCornerOverlap = 0x7F04009A;
	public static final int cardUseCompatPadding = 0x7F04009B;
	/**
	 * Assigned in the static block instead of inline, so unlike the inline fields it is not a
	 * compile-time constant: callers read it at run time rather than having its value copied into
	 * their code.
	 */
	public static final int cardViewStyle;
	public static final int contentPadding = 0x7F04024A;
	public static final int contentPaddingBottom = 0x7F04024B;
	public static final int contentPaddingLeft = 0x7F04024C;
	public static final int contentPaddingRight = 0x7F04024D;
	public static final int contentPaddingTop = 0x7F04024E;

	static {
		cardViewStyle = 0x7F04009C;
	}
}
