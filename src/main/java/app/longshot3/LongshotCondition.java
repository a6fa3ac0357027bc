/*
 * Describes when a scene applies: a required orientation, theme and software region, inclusive
 * ranges for screen width and height, and an optional country list for EXP builds. Fields start at
 * fixed defaults and are then overwritten from XML attributes, if any, through
 * StyleableBase.initAttrs, which calls onReadAttrs. matchesCondition checks a CurrentCondition
 * against all of these and passes only when every check passes.
 */
package app.longshot3;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lanmenix.talnoren.R;

class LongshotCondition extends StyleableBase {
    private ScreenOrientation orientation;
    private ThemeMode theme;
    private int screenWidthMin;
    private int screenWidthMax;
    private int screenHeightMin;
    private int screenHeightMax;
    private SoftwareRegion softwareRegion;
    private String expCountry;
    private String[] expCountries;

    /**
     * The int values are the numbers stored in the XML attribute; onReadAttrs maps a number back
     * to a constant by comparing it with value. The same holds for ThemeMode and SoftwareRegion.
     */
    enum ScreenOrientation {
        PORTRAIT(0),
        LANDSCAPE(1),
        ALL(2);
        
        final int value;

        ScreenOrientation(int value) {
            this.value = value;
        }
    }

    enum ThemeMode {
        LIGHT(0),
        DARK(1),
        ALL(2);
        
        final int value;

        ThemeMode(int value) {
            this.value = value;
        }
    }

    enum SoftwareRegion {
        ALL(0),
        MLC(1),
        EXP(2);
        
        final int value;

        SoftwareRegion(int value) {
            this.value = value;
        }
    }

    @Override 
    public String getClassName() {
        return "LongshotCondition";
    }

    @Override 
    public String toString() {
        return getClassName() + "[screenOrientation=" + this.orientation + ", screenWidthRange=(" + this.screenWidthMin + ", " + this.screenWidthMax + "), screenHeightRange=(" + this.screenHeightMin + ", " + this.screenHeightMax + "), softwareRegion=" + this.softwareRegion + ", expCountry=(" + this.expCountry + ")]";
    }

    /**
     * Checks run in this order and stop at the first failure, so the region check, which may
     * consult RegionChecker, runs only after orientation, theme and size have matched.
     */
    boolean matchesCondition(CurrentCondition c) {
        return matchesOrientation(c) && matchesTheme(c) && matchesSize(c) && matchesRegion(c);
    }

    LongshotCondition(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attributes a condition matches only portrait screens, but any theme, any size
        // and any region. These defaults are set before initAttrs so that values read from XML
        // replace them.
        this.orientation = ScreenOrientation.PORTRAIT;
        this.theme = ThemeMode.ALL;
        this.screenWidthMin = 0;
        this.screenWidthMax = Integer.MAX_VALUE;
        this.screenHeightMin = 0;
        this.screenHeightMax = Integer.MAX_VALUE;
        this.softwareRegion = SoftwareRegion.ALL;
        this.expCountry = null;
        this.expCountries = null;
        initAttrs(context, attrs);
    }

    /**
     * Builds the same defaults without reading any attributes; fields can then only change through
     * the setters.
     */
    LongshotCondition(Context context) {
        super(context);
        this.orientation = ScreenOrientation.PORTRAIT;
        this.theme = ThemeMode.ALL;
        this.screenWidthMin = 0;
        this.screenWidthMax = Integer.MAX_VALUE;
        this.screenHeightMin = 0;
        this.screenHeightMax = Integer.MAX_VALUE;
        this.softwareRegion = SoftwareRegion.ALL;
        this.expCountry = null;
        this.expCountries = null;
    }

    boolean matchesOrientation(CurrentCondition condition) {
        // ALL matches either way; otherwise PORTRAIT needs isLandscape() to be false and LANDSCAPE
        // needs it to be true.
        return ScreenOrientation.ALL.equals(this.orientation) || isLandscapeOrientation() == condition.isLandscape();
    }

    @Override 
    protected void onReadAttrs(Context context, TypedArray a) {
        // Styleable indices in use: 5 and 3 are the width minimum and maximum, 4 and 2 the height
        // minimum and maximum, 6 is orientation, 0 theme, 7 region and 1 the country list. An
        // absent bound keeps the open range 0 to Integer.MAX_VALUE.
        int min = a.getInt(5, 0);
        int max = a.getInt(3, Integer.MAX_VALUE);
        setScreenWidthRange(min, max);
        int min2 = a.getInt(4, 0);
        int max2 = a.getInt(2, Integer.MAX_VALUE);
        setScreenHeightRange(min2, max2);
        // A number that matches no constant, such as 5, leaves the orientation untouched, so it
        // stays PORTRAIT. The theme and region lookups below behave the same way and keep ALL.
        int value = a.getInt(6, ScreenOrientation.PORTRAIT.value);
        ScreenOrientation[] screenOrientationArr = ScreenOrientation.values();
        int length = screenOrientationArr.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            ScreenOrientation orientation = screenOrientationArr[i];
            if (orientation.value != value) {
                i++;
            } else {
                setOrientation(orientation);
                break;
            }
        }
        int value2 = a.getInt(0, ThemeMode.ALL.value);
        ThemeMode[] themeModeArr = ThemeMode.values();
        int length2 = themeModeArr.length;
        int i2 = 0;
        while (true) {
            if (i2 >= length2) {
                break;
            }
            ThemeMode theme = themeModeArr[i2];
            if (theme.value != value2) {
                i2++;
            } else {
                setTheme(theme);
                break;
            }
        }
        int region = a.getInt(7, SoftwareRegion.ALL.value);
        SoftwareRegion[] softwareRegionArr = SoftwareRegion.values();
        int length3 = softwareRegionArr.length;
        int i3 = 0;
        while (true) {
            if (i3 >= length3) {
                break;
            }
            SoftwareRegion softwareRegion = softwareRegionArr[i3];
            if (softwareRegion.value != region) {
                i3++;
            } else {
                setSoftwareRegion(softwareRegion);
                break;
            }
        }
        // getString returns null when the attribute is absent, which leaves the country list null.
        setExpCountry(a.getString(1));
    }

    @Override 
    protected int[] getStyleable() {
        return R.styleable.LongshotCondition;
    }

    boolean matchesSize(CurrentCondition condition) {
        int screenWidth = condition.getScreenWidth();
        int screenHeight = condition.getScreenHeight();
        // Bounds are inclusive: with a width range of 720 to 1080, a 1080-wide screen matches and
        // a 1081-wide one does not. An unknown display size of 0 still passes the default ranges,
        // whose minimum is 0.
        return inRange(screenWidth, this.screenWidthMin, this.screenWidthMax) && inRange(screenHeight, this.screenHeightMin, this.screenHeightMax);
    }

    boolean matchesRegion(CurrentCondition condition) {
        // MLC accepts only builds without EXP_VERSION, EXP needs that feature plus a country
        // match, and ALL skips both checks.
        switch (this.softwareRegion) {
            case ALL:
                return true;
            case MLC:
                return !condition.isExpVersion();
            case EXP:
                return condition.isExpVersion() && matchesExpCountry(condition);
            default:
                return false;
        }
    }

    boolean matchesTheme(CurrentCondition condition) {
        return ThemeMode.ALL.equals(this.theme) || isDarkTheme() == condition.isDarkMode();
    }

    void setTheme(ThemeMode themeMode) {
        this.theme = themeMode;
    }

    private boolean isLandscapeOrientation() {
        return ScreenOrientation.LANDSCAPE.equals(this.orientation);
    }

    private boolean isDarkTheme() {
        return ThemeMode.DARK.equals(this.theme);
    }

    void setOrientation(ScreenOrientation orientation) {
        this.orientation = orientation;
    }

    void setScreenWidthRange(int min, int max) {
        this.screenWidthMin = min;
        this.screenWidthMax = max;
    }

    void setScreenHeightRange(int min, int max) {
        this.screenHeightMin = min;
        this.screenHeightMax = max;
    }

    void setSoftwareRegion(SoftwareRegion softwareRegion) {
        this.softwareRegion = softwareRegion;
    }

    void setExpCountry(String expCountry) {
        this.expCountry = expCountry;
        // The raw string is kept for toString, while the split array is what matching uses.
        this.expCountries = splitCommaList(expCountry);
    }

    private static String[] splitCommaList(String str) {
        // Splits on commas without trimming, so "A,B" gives two entries but "A, B" gives "A" and "
        // B". Null or empty yields a null array, which matchesPackages treats as matching
        // anything.
        if (!TextUtils.isEmpty(str)) {
            return str.split(",");
        }
        return null;
    }

    private boolean matchesExpCountry(CurrentCondition condition) {
        return condition.matchesPackages(this.expCountries);
    }

    private static boolean inRange(int value, int min, int max) {
        return value >= min && value <= max;
    }
}
