package com.oppo.photoeffects;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lanmenix.talnoren.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * The utility class, offering utility functions of getting all kinds of sizes and
 * parsing values in style.
 *
 */
public class EditorUtils {

    private static final String TAG = "EditorUtils";
    /**
     * Cached values start unset; sIsInitialized stays false until something fills them.
     */
    private static int sNavigationBarHeight = 0;
    private static boolean sIsInitialized = false;
    private static boolean sHasNavigationBar = false;

    /**
     * Get the scale of display.
     *
     * @param context The context.
     * @param width   The width of image.
     * @param height  The height of image.
     * @return The scale of display regarding to image size.
     */
    public static float getDisplayScale(Context context, float width, float height) {
        Resources resources = context.getResources();
        float fixItemHeight = resources.getDimension(R.dimen.options_fix_height);
        float paddingTop = resources.getDimension(R.dimen.preview_padding_top);
        float paddingBottom = resources.getDimension(R.dimen.preview_padding_bottom);
        return (height - fixItemHeight - paddingTop - paddingBottom) / height;
    }

    /**
     * Parse the string value of attribute to float value. The keywords wrap_content,
     * match_parent and display_size are mapped to -1, -2 and the default value.
     *
     * @param parser  The xml pull parser.
     * @param attrIdx The index of attribute to be parsed.
     * @param def     The default value.
     * @return The parsed float value.
     */
    public static float parseFloatValue(XmlPullParser parser, int attrIdx, float def) {
        String value = null;
        try {
            value = parser.getAttributeValue(attrIdx);
            return Float.valueOf(value);
        } catch (NumberFormatException e) {
            // A null attribute value also throws NumberFormatException in Float.valueOf, so it
            // ends up here and returns 0.
            if (null != value) {
                if (value.equalsIgnoreCase("wrap_content")) {
                    return -1;
                } else if (value.equalsIgnoreCase("match_parent")) {
                    return -2;
                } else if (value.equalsIgnoreCase("display_size")) {
                    // Display size keeps the default value
                    return def;
                }
            }
            return 0;
        }
    }

    /**
     * Check if current screen is landscape.
     *
     * @param context The context.
     * @return True if current screen is landscape, false otherwise.
     */
    public static boolean isLandscape(Context context) {
        // Only true landscape counts; every other orientation value returns false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

}
