/*
 * Holds int resource attribute identifiers as public constants for use from code; the values are
 * opaque identifiers and are not computed here.
 */
package app.resources;

public final class AttrIds {
    public static final int alpha = 2130968624;

    /**
     * Assigned in the static initializer rather than inline, so it is not a compile-time constant:
     * other classes read it at run time instead of copying the value into their own code.
     */
    public static final int coordinatorLayoutStyle;

    static {
        coordinatorLayoutStyle = 2130969169;
    }


    public static final int font = 2130969318;

    public static final int fontProviderAuthority = 2130969320;

    public static final int fontProviderCerts = 2130969321;

    public static final int fontProviderFetchStrategy = 2130969322;

    public static final int fontProviderFetchTimeout = 2130969323;

    public static final int fontProviderPackage = 2130969324;

    public static final int fontProviderQuery = 2130969325;

    public static final int fontStyle = 2130969326;

    public static final int fontVariationSettings = 2130969327;

    public static final int fontWeight = 2130969328;

    public static final int keylines = 2130969427;

    public static final int layout_anchor = 2130969435;

    public static final int layout_anchorGravity = 2130969436;

    public static final int layout_behavior = 2130969437;

    public static final int layout_dodgeInsetEdges = 2130969481;

    public static final int layout_insetEdge = 2130969490;

    public static final int layout_keyline = 2130969491;

    public static final int statusBarBackground = 2130969758;

    public static final int ttcIndex = 2130969936;
}
