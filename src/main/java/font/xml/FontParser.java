/*
 * Reads an Android font-family XML resource into either a font-provider request or a list of local
 * font files. parseFontFamily advances to the first element and hands it to parseFontFamilyTag,
 * which requires a font-family tag and delegates to parseFamily. parseFamily builds a
 * ProviderFontFamily, with certificates from readCertificates, when the authority, package and
 * query attributes are all set. Otherwise it collects each font child through parseFont.
 * skipElement counts tag depth so that unneeded children can be consumed whole while the parser
 * stays aligned.
 */
package font.xml;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.resources2.Styleable;

public class FontParser {

    /**
     * Has no methods; FontFamilyFiles and ProviderFontFamily are its implementations here.
     */
    public interface FontFamilyResult {
    }

    public static final class FontFamilyFiles implements FontFamilyResult {
        private final FontFile[] fonts;

        public FontFamilyFiles(FontFile[] fonts) {
            this.fonts = fonts;
        }

        public FontFile[] getFonts() {
            return this.fonts;
        }
    }

    /**
     * Holds one font child's attributes as parseFont resolved them. Weight defaults to 400 and the
     * TTC index to 0.
     */
    public static final class FontFile {
        private final String name;
        private int weight;
        private boolean italic = false;
        private String variationSettings;
        private int ttcIndex;
        private int resourceId;

        public FontFile(String name, int weight, boolean italic, String variationSettings, int ttcIndex, int resourceId) {
            this.name = name;
            this.weight = weight;
            this.italic = italic;
            this.variationSettings = variationSettings;
            this.ttcIndex = ttcIndex;
            this.resourceId = resourceId;
        }

        public int getResourceId() {
            return this.resourceId;
        }

        public int getTtcIndex() {
            return this.ttcIndex;
        }

        public String getVariationSettings() {
            return this.variationSettings;
        }

        public int getWeight() {
            return this.weight;
        }

        public boolean isItalic() {
            return this.italic;
        }
    }

    /**
     * The fetch strategy and timeout come from the family attributes, with defaults of 1 and 500
     * when they are absent.
     */
    public static final class ProviderFontFamily implements FontFamilyResult {
        private final androidx.core.provider.FontRequest request;
        private final int fetchStrategy;
        private final int timeout;

        public ProviderFontFamily(androidx.core.provider.FontRequest request, int fetchStrategy, int timeout) {
            this.request = request;
            this.fetchStrategy = fetchStrategy;
            this.timeout = timeout;
        }

        public int getFetchStrategy() {
            return this.fetchStrategy;
        }

        public androidx.core.provider.FontRequest getRequest() {
            return this.request;
        }

        public int getTimeout() {
            return this.timeout;
        }
    }

    /**
     * Passes over events before the first start tag, such as the start-document event. A document
     * with no element at all throws instead of returning null.
     */
    public static FontFamilyResult parseFontFamily(XmlPullParser xmlPullParser, Resources resources) throws XmlPullParserException, IOException {
        int next;
        do {
            next = xmlPullParser.next();
        } while (next != XmlPullParser.START_TAG && next != XmlPullParser.END_DOCUMENT);
        if (next == XmlPullParser.START_TAG) {
            return parseFontFamilyTag(xmlPullParser, resources);
        }
        throw new XmlPullParserException("No start tag found");
    }

    private static FontFamilyResult parseFontFamilyTag(XmlPullParser xmlPullParser, Resources resources) throws XmlPullParserException, IOException {
        // require throws XmlPullParserException unless the parser sits on a font-family start tag.
        // The null namespace lets any namespace match.
        xmlPullParser.require(XmlPullParser.START_TAG, null, "font-family");
        if (xmlPullParser.getName().equals("font-family")) {
            return parseFamily(xmlPullParser, resources);
        }
        skipElement(xmlPullParser);
        return null;
    }

    private static FontFamilyResult parseFamily(XmlPullParser xmlPullParser, Resources resources) throws XmlPullParserException, IOException {
        List<FontFile> fonts;

        // All family attributes are read up front because the TypedArray is recycled right after.
        // It must not be read once recycled.
        TypedArray familyAttributes = resources.obtainAttributes(Xml.asAttributeSet(xmlPullParser), Styleable.FontFamily);
        String familyAuthority = familyAttributes.getString(Styleable.FontFamily_fontProviderAuthority);
        String familyPackage = familyAttributes.getString(Styleable.FontFamily_fontProviderPackage);
        String familyQuery = familyAttributes.getString(Styleable.FontFamily_fontProviderQuery);
        int familyCerts = familyAttributes.getResourceId(Styleable.FontFamily_fontProviderCerts, 0);
        int familyStrategy = familyAttributes.getInteger(Styleable.FontFamily_fontProviderFetchStrategy, 1);
        int familyTimeout = familyAttributes.getInteger(Styleable.FontFamily_fontProviderFetchTimeout, 500);
        familyAttributes.recycle();
        // A provider family needs all three strings. If any one is missing, the family falls
        // through to local font children, even when certificates were given.
        if (familyAuthority != null && familyPackage != null && familyQuery != null) {
            // Consumes the family's remaining content so the parser is past its children before
            // the request is built.
            while (xmlPullParser.next() != XmlPullParser.END_TAG) {
                skipElement(xmlPullParser);
            }
            return new ProviderFontFamily(new androidx.core.provider.FontRequest(familyAuthority, familyPackage, familyQuery, readCertificates(resources, familyCerts)), familyStrategy, familyTimeout);
        }
        fonts = new ArrayList<>();
        while (xmlPullParser.next() != XmlPullParser.END_TAG) {
            // Non-start events such as whitespace text are passed over. Elements other than font
            // are skipped together with their children.
            if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            } else if (xmlPullParser.getName().equals("font")) {
                fonts.add(parseFont(xmlPullParser, resources));
            } else {
                skipElement(xmlPullParser);
            }
        }
        // A family with no font children yields null rather than an empty FontFamilyFiles.
        if (fonts.isEmpty()) {
            return null;
        }
        return new FontFamilyFiles(fonts.toArray(new FontFile[fonts.size()]));
    }

    /**
     * Returns one inner list per certificate set. A zero id or an empty array gives an empty list.
     * If the first entry is a reference, each referenced string array becomes its own set.
     * Otherwise the array itself is one set of Base64 strings. For example, two references to
     * arrays of 1 and 2 strings yield two sets of sizes 1 and 2.
     */
    public static List<List<byte[]>> readCertificates(Resources resources, int certsId) {
        List<byte[]> certs;
        if (certsId == 0) {
            return Collections.emptyList();
        }
        TypedArray typedArray = resources.obtainTypedArray(certsId);
        try {
            if (typedArray.length() == 0) {
                return Collections.emptyList();
            }
            List<List<byte[]>> wrappedCerts = new ArrayList<>();
            // A reference entry means an array of certificate arrays
            if (getTypeAt(typedArray, 0) == 1) {
                for (int i = 0; i < typedArray.length(); i++) {
                    int resourceId = typedArray.getResourceId(i, 0);
                    // Entries that resolve to id 0 are dropped, so the outer list can be shorter
                    // than the array.
                    if (resourceId != 0) {
                        wrappedCerts.add(decodeCertificates(resources.getStringArray(resourceId)));
                    }
                }
            } else {
                certs = decodeCertificates(resources.getStringArray(certsId));
                wrappedCerts.add(certs);
            }
            return wrappedCerts;
        } finally {
            // Recycling in finally returns the TypedArray even when decoding throws.
            typedArray.recycle();
        }
    }

    /**
     * For each attribute, the app-namespace form wins when present and the android: form is read
     * otherwise. For example, fontWeight=700 with android:fontWeight=300 gives 700, and neither
     * gives 400.
     */
    private static FontFile parseFont(XmlPullParser xmlPullParser, Resources resources) throws XmlPullParserException, IOException {
        String value;
        int variationAttr;
        int weight;
        TypedArray fontAttributes = resources.obtainAttributes(Xml.asAttributeSet(xmlPullParser), Styleable.FontFamilyFont);
        int weightAttr = fontAttributes.hasValue(Styleable.FontFamilyFont_fontWeight) ? Styleable.FontFamilyFont_fontWeight : Styleable.FontFamilyFont_android_fontWeight;
        weight = fontAttributes.getInt(weightAttr, 400);
        // Italic only when the style value is exactly 1. A value of 0 or an absent attribute means
        // upright.
        boolean italic = 1 == fontAttributes.getInt(fontAttributes.hasValue(Styleable.FontFamilyFont_fontStyle) ? Styleable.FontFamilyFont_fontStyle : Styleable.FontFamilyFont_android_fontStyle, 0);
        int ttcIndexAttr = fontAttributes.hasValue(Styleable.FontFamilyFont_ttcIndex) ? Styleable.FontFamilyFont_ttcIndex : Styleable.FontFamilyFont_android_ttcIndex;
        variationAttr = fontAttributes.hasValue(Styleable.FontFamilyFont_fontVariationSettings) ? Styleable.FontFamilyFont_fontVariationSettings : Styleable.FontFamilyFont_android_fontVariationSettings;
        value = fontAttributes.getString(variationAttr);
        int ttcIndex = fontAttributes.getInt(ttcIndexAttr, 0);
        int fontIndex = fontAttributes.hasValue(Styleable.FontFamilyFont_font) ? Styleable.FontFamilyFont_font : Styleable.FontFamilyFont_android_font;
        // The same font attribute is read twice: as a resource id (0 when absent) and as a string
        // path.
        int resourceId = fontAttributes.getResourceId(fontIndex, 0);
        String path = fontAttributes.getString(fontIndex);
        fontAttributes.recycle();
        // Skips anything nested inside the font element until its end tag is reached, so the
        // family loop resumes at the next sibling.
        while (true) {
            if (xmlPullParser.next() == XmlPullParser.END_TAG) {
                break;
            }
            skipElement(xmlPullParser);
        }
        return new FontFile(path, weight, italic, value, ttcIndex, resourceId);
    }

    private static List<byte[]> decodeCertificates(String[] certsArray) {
        List<byte[]> decoded = new ArrayList<>();
        for (String s : certsArray) {
            // Flag 0 is Base64.DEFAULT. A malformed string makes decode throw
            // IllegalArgumentException, which aborts the whole certificate read.
            decoded.add(Base64.decode(s, 0));
        }
        return decoded;
    }

    private static int getTypeAt(TypedArray typedArray, int index) {
        return typedArray.getType(index);
    }

    /**
     * Depth starts at 1 for the element already entered. Each start tag adds one and each end tag
     * subtracts one. For example, from the start of <a><b/></a> it reads b-start (2), b-end (1)
     * and a-end (0), then stops just after a's end tag.
     */
    private static void skipElement(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        int i = 1;
        while (i > 0) {
            int next = xmlPullParser.next();
            if (next != XmlPullParser.START_TAG) {
                if (next == XmlPullParser.END_TAG) {
                    i--;
                }
            } else {
                i++;
            }
        }
    }
}
