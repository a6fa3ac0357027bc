/*
 * Holds integer identifiers for alpha, font and font-provider attributes as compile-time
 * constants, so the compiler copies the values directly into any code that uses them.
 */
package app.resources2;

public final class AttrIds {
  public static final int alpha = 2130968624;

  public static final int ttcIndex = 2130969936;

  public static final int font = 2130969318;

  public static final int fontStyle = 2130969326;

  public static final int fontVariationSettings = 2130969327;

  public static final int fontWeight = 2130969328;

  public static final int fontProviderAuthority = 2130969320;

  public static final int fontProviderCerts = 2130969321;

  public static final int fontProviderFetchStrategy = 2130969322;

  public static final int fontProviderFetchTimeout = 2130969323;

  public static final int fontProviderPackage = 2130969324;

  public static final int fontProviderQuery = 2130969325;
}
