/*
 * Turns a PictureArea element of the resource XML into a PictureArea object. build picks a
 * concrete parser subclass by matching the element's "type" attribute, ignoring case, against the
 * configured type names, and instantiates the parser class at the same index. parse uses that same
 * index to create the PictureArea class and set its type, copies the common attributes, hands
 * subclass-specific attributes to onPictureParse, and then takes a backup. decode delegates to
 * onPictureDecode, and subclasses can borrow a weakly held byte buffer. The configured type-name,
 * parser-class, area-class and type-value arrays must stay index-aligned.
 */
package com.oppo.cobox.dataset.loader;

import android.content.res.AssetManager;
import android.graphics.Color;

import com.oppo.cobox.render.PictureArea;
import com.oppo.cobox.utils.Debugger;
import com.oppo.photoeffects.Config;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;

import org.xmlpull.v1.XmlPullParser;

public abstract class PictureAreaParser {
    private final static String TAG = "PictureAreaParser";

    /**
     * Returns null when the "type" attribute is missing, matches no configured name, or the
     * reflective construction fails; a construction failure is logged. When several names match,
     * the first one wins.
     */
    public static PictureAreaParser build(XmlPullParser parser) {
        PictureAreaParser pictureAreaParser = null;

        String typeValue = parser.getAttributeValue(null, "type");
        if (typeValue != null) {
            try {
                int typeNumber = Config.ResourceParse.VALUE_PICTURE_AREA_TYPE.length;
                for (int typeIter = 0; typeIter < typeNumber; ++typeIter) {
                    if (typeValue.equalsIgnoreCase(Config.ResourceParse.VALUE_PICTURE_AREA_TYPE[typeIter])) {
                        // The parser class needs a no-argument constructor that reflection can
                        // reach. Otherwise one of the exceptions caught below is logged and null
                        // is returned.
                        pictureAreaParser = (PictureAreaParser) Config.ResourceParse.CLASS_PICTURE_AREA_PARSER_TYPE[typeIter].getDeclaredConstructor().newInstance();
                        break;
                    }
                }
            } catch (InstantiationException e) {
                Debugger.printTrace(TAG,
                                    "Cannot build PictureAreaParser to parse PictureArea node in resource xml",
                                    e);
            } catch (IllegalAccessException e) {
                Debugger.printTrace(TAG,
                                    "Cannot build PictureAreaParser to parse PictureArea node in resource xml",
                                    e);
            } catch (NoSuchMethodException e) {
                Debugger.printTrace(TAG,
                                    "Cannot build PictureAreaParser to parse PictureArea node in resource xml",
                                    e);
            } catch (IllegalArgumentException e) {
                Debugger.printTrace(TAG,
                                    "Cannot build PictureAreaParser to parse PictureArea node in resource xml",
                                    e);
            } catch (InvocationTargetException e) {
                Debugger.printTrace(TAG,
                                    "Cannot build PictureAreaParser to parse PictureArea node in resource xml",
                                    e);
            }
        }

        return pictureAreaParser;
    }

    /**
     * Held weakly so the caller keeps ownership of the buffer. Once the caller drops it,
     * getDecodingBuffer returns null.
     */
    private WeakReference<byte[]> mRefDecodingBuffer = null;

    public PictureArea parse(XmlPullParser parser) {
        PictureArea pictureArea = null;
        String typeValue = parser.getAttributeValue(null, "type");
        try {
            if (typeValue != null) {
                int typeNumber = Config.ResourceParse.VALUE_PICTURE_AREA_TYPE.length;
                for (int typeItr = 0; typeItr < typeNumber; ++typeItr) {
                    if (typeValue.equalsIgnoreCase(Config.ResourceParse.VALUE_PICTURE_AREA_TYPE[typeItr])) {
                        // This instantiates the area class at the index whose name matched. An
                        // area of an unknown type stays null, and parse then returns null without
                        // reading any attributes.
                        pictureArea = (PictureArea) Config.ResourceParse.CLASS_PICTURE_AREA_TYPE[typeItr].newInstance();
                        pictureArea.setType(Config.ResourceParse.TYPE_PICTURE_AREA_TYPE[typeItr]);
                        break;
                    }
                }
            }
        } catch (InstantiationException e) {
            Debugger.printTrace(TAG,
                                "Cannot create PictureArea instance from resource xml",
                                e);
        } catch (IllegalAccessException e) {
            Debugger.printTrace(TAG,
                                "Cannot create PictureArea instance from resource xml",
                                e);
        }

        if (pictureArea != null) {
            String attrName = null;
            int attrNum = parser.getAttributeCount();
            for (int attrItr = 0; attrItr < attrNum; attrItr++) {
                attrName = parser.getAttributeName(attrItr);
                // Attribute names are matched ignoring case, and unrecognised names are skipped.
                // If an attribute appears twice, the later value overwrites the earlier one.
                if (attrName.equalsIgnoreCase("id")) {
                    pictureArea.setID(parser.getAttributeValue(attrItr));
                } else if (attrName.equalsIgnoreCase("src")) {
                    pictureArea.setSrc(parser.getAttributeValue(attrItr));
                } else if (attrName.equalsIgnoreCase("fillPolygon")) {
                    // Boolean.valueOf yields true only for "true" in any case. Any other text,
                    // including an empty value, gives false.
                    pictureArea.setFillPolygon(Boolean.valueOf(parser.getAttributeValue(attrItr)));
                } else if (attrName.equalsIgnoreCase("depth")) {
                    // A malformed number makes Integer.parseInt or Float.valueOf throw
                    // NumberFormatException. Nothing here catches it, so it propagates out of
                    // parse.
                    pictureArea.setDepth(Integer.parseInt(parser.getAttributeValue(attrItr)));
                } else if (attrName.equalsIgnoreCase("alpha")) {
                    pictureArea.setAlpha(Integer.parseInt(parser.getAttributeValue(attrItr)));
                } else if (attrName.equalsIgnoreCase("ratote")) {
                    pictureArea.setRotate(Float.valueOf(parser.getAttributeValue(attrItr)));
                } else if (attrName.equalsIgnoreCase("left")) {
                    pictureArea.setLeft(Float.valueOf(parser.getAttributeValue(attrItr)));
                } else if (attrName.equalsIgnoreCase("top")) {
                    pictureArea.setTop(Float.valueOf(parser.getAttributeValue(attrItr)));
                } else if (attrName.equalsIgnoreCase("right")) {
                    pictureArea.setRight(Float.valueOf(parser.getAttributeValue(attrItr)));
                } else if (attrName.equalsIgnoreCase("bottom")) {
                    pictureArea.setBottom(Float.valueOf(parser.getAttributeValue(attrItr)));
                } else if (attrName.equalsIgnoreCase("paddingLeft")) {
                    pictureArea.setPaddingLeft(Float.valueOf(parser.getAttributeValue(attrItr)));
                } else if (attrName.equalsIgnoreCase("paddingTop")) {
                    pictureArea.setPaddingTop(Float.valueOf(parser.getAttributeValue(attrItr)));
                } else if (attrName.equalsIgnoreCase("paddingRight")) {
                    pictureArea.setPaddingRight(Float.valueOf(parser.getAttributeValue(attrItr)));
                } else if (attrName.equalsIgnoreCase("paddingBottom")) {
                    pictureArea.setPaddingBottom(Float.valueOf(parser.getAttributeValue(attrItr)));
                } else if (attrName.equalsIgnoreCase("spacing")) {
                    pictureArea.setSpacing(Float.valueOf(parser.getAttributeValue(attrItr)));
                } else if (attrName.equalsIgnoreCase("backgroundColor")) {
                    // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or a named color.
                    // Any other value throws IllegalArgumentException out of parse.
                    pictureArea.setBackgroundColor(Color.parseColor(parser.getAttributeValue(attrItr)));
                }
            }

            // The subclass may return a different object, but it must not return null, because
            // makeBackup is called on the result.
            pictureArea = onPictureParse(pictureArea, parser);
            // The backup is taken after all parsing, so it records the fully parsed values.
            pictureArea.makeBackup();
        }

        return pictureArea;
    }

    public PictureArea decode(PictureArea pictureArea, AssetManager assets) {
        return onPictureDecode(pictureArea, assets);
    }

    public void setDecodingBuffer(byte[] buffer) {
        mRefDecodingBuffer = new WeakReference<>(buffer);
    }

    /**
     * Returns null when no buffer was set or it has been collected, so subclasses must be able to
     * decode without it.
     */
    protected byte[] getDecodingBuffer() {
        return (mRefDecodingBuffer != null) ? mRefDecodingBuffer.get() : null;
    }

    protected abstract PictureArea onPictureParse(PictureArea pictureArea, XmlPullParser parser);

    protected abstract PictureArea onPictureDecode(PictureArea pictureArea, AssetManager assets);
}
