/*
 * Picks one configs.xml from the APK assets to match the display's shape and copies its named
 * strings into a caller's map. load asks buildConfigPath for a folder: findRatioConfig turns the
 * real screen size into a ratio name and keeps it only if the configs asset folder has an entry of
 * exactly that name, and a fullscreen or navigationbar suffix comes from comparing heights.
 * openAsset then opens the file and parseConfigs fills the map. Both DisplayMetrics fields are
 * scratch buffers that each call overwrites.
 */
package app.feature;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.Display;

import app.log.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AssetConfigLoader {

    private static final String logTag;
    private final AssetManager assets;
    private final DisplayMetrics metrics;
    /**
     * realMetrics receives the full display size and metrics the app-usable size; concurrent
     * buildConfigPath calls would overwrite each other's values.
     */
    private final DisplayMetrics realMetrics;

    public AssetConfigLoader(Context context) {
        this.metrics = new DisplayMetrics();
        this.realMetrics = new DisplayMetrics();
        this.assets = context.getAssets();
    }

    /**
     * Returns a path under the configs folder. Example: a 1080x2400 real display gives 9#20; if
     * that folder exists and the usable height is also 2400, the result is 9#20/fullscreen. With
     * no matching folder it returns default and never reads the usable height.
     */
    private String buildConfigPath(Display display) {
        display.getRealMetrics(this.realMetrics);
        String ratio = this.findRatioConfig(this.realMetrics);
        if (ratio != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(ratio);
            builder.append("/");
            display.getMetrics(this.metrics);
            // Only heights are compared, so a width difference alone still selects fullscreen.
            if (this.metrics.heightPixels == this.realMetrics.heightPixels) {
                builder.append("fullscreen");
            } else {
                builder.append("navigationbar");
            }

            return builder.toString();
        } else {
            return "default";
        }
    }

    private String findRatioConfig(DisplayMetrics metrics) {
        String ratio = null;

        try {
            // A null or empty listing leaves nothing to match, so null is returned and the caller
            // falls back to default.
            String[] arr = this.assets.list("configs");
            if (arr != null) {
                ratio = "9#" + this.formatRatio(9.0F, metrics);

                for (int i = 0; i < arr.length; ++i) {
                    // Only an exact name counts: a 9#19.5 result does not match a 9#20 folder.
                    if (ratio.equals(arr[i])) {
                        return ratio;
                    }
                }
            }
        } catch (IOException e) {
            AppLog.logDebug(AppLog.LogCategory.DATA, logTag, "Failed to get config ratio path from assets");
        }

        return null;
    }

    /**
     * Multiplies the long-to-short side ratio by the factor and formats it with one decimal.
     * Example: 1080x2340 with factor 9 gives 9*2340/1080 = 19.5, which stays 19.5, while 1080x2400
     * gives 20.0, which is trimmed to 20. Taking max and min makes the result the same in either
     * orientation.
     */
    private String formatRatio(float ratio, DisplayMetrics metrics) {
        int temp = Math.min(metrics.widthPixels, metrics.heightPixels);
        ratio = ratio * (float)Math.max(metrics.widthPixels, metrics.heightPixels) / (float)temp;
        // Locale.ROOT forces a period as the decimal separator, so the .0 check below and the
        // folder names do not change with the device language.
        DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ROOT));
        df.applyPattern("0.0");
        String str = df.format((double)ratio);
        if (str.endsWith(".0")) {
            str = str.substring(0, str.length() - 2);
        }

        return str;
    }


    /**
     * Stores the text of each string element that has a name attribute under that name. A repeated
     * name replaces the earlier value, and elements without the attribute are skipped. Errors are
     * logged and only stop the loop, so entries added before them stay in the map.
     */
    private void parseConfigs(InputStream inputStream, ArrayMap arrayMap) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, StandardCharsets.UTF_8.name());
            int eventType = parser.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT) {
                if (XmlPullParser.START_TAG == eventType) {
                    String name = parser.getName().trim();
                    if (name.equals("string")) {
                        String value = parser.getAttributeValue((String)null, "name");
                        if (value != null) {
                            // nextText leaves the parser on the element's end tag, and next()
                            // continues from there; a string element that contains child elements
                            // makes nextText throw, which ends the parse.
                            arrayMap.put(value, parser.nextText());
                        }
                    }
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            AppLog.logDebug(AppLog.LogCategory.DATA, logTag, "ERROR loadConfigs from assets : " + e.toString());
        } catch (IOException e) {
            AppLog.logDebug(AppLog.LogCategory.DATA, logTag, "ERROR loadConfigs from assets : " + e.toString());
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.DATA, logTag, "ERROR loadConfigs from assets : " + e.toString());
        }

    }

    /**
     * Builds a path such as configs/default/configs.xml. An IOException is logged and turns into a
     * null return; any other Throwable is logged and rethrown.
     */
    private InputStream openAsset(String type, String path, String file_name) {
        InputStream inputStream = null;
        String filePath = type + "/" + path + "/" + file_name;

        try {
            inputStream = this.assets.open(filePath);
            if (inputStream == null) {
                AppLog.logDebug(AppLog.LogCategory.DATA, logTag, "Failed to open assets file : " + filePath);
            }
        } catch (IOException e) {
            AppLog.logDebug(AppLog.LogCategory.DATA, logTag, "ERROR open assets file : " + filePath + " : " + e.toString());
            AppLog.logDebug(AppLog.LogCategory.DATA, logTag, "Failed to open assets file : " + filePath);
        } catch (Throwable t) {
            AppLog.logDebug(AppLog.LogCategory.DATA, logTag, "Failed to open assets file : " + filePath);
            throw t;
        }

        return inputStream;
    }

    /**
     * Fills arrayMap in place and leaves it unchanged if no file opens. The close call is reached
     * after parse errors too, because parseConfigs handles its own exceptions.
     */
    public void load(Display display, ArrayMap arrayMap) {
        String buildConfigPath = this.buildConfigPath(display);
        InputStream inputStream = this.openAsset("configs", buildConfigPath, "configs.xml");
        if (inputStream != null) {
            AppLog.logInfo(AppLog.LogCategory.DATA, logTag, "Success to open assets config file [" + buildConfigPath + "]");

            try {
                this.parseConfigs(inputStream, arrayMap);
                inputStream.close();
            } catch (IOException e) {
                AppLog.logDebug(AppLog.LogCategory.DATA, logTag, "ERROR load assets configs : " + e.toString());
            }
        }

    }

    static {
        StringBuilder builder = new StringBuilder();
        builder.append("[TalnoRen]");
        builder.append(AppLog.padTag("AssetParser"));
        logTag = builder.toString();
    }
}
