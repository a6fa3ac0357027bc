/*
 * Turns a Picture element of resource XML into a Picture object and defines the hooks for decoding
 * its image. The static build picks a parser subclass by the element's type attribute. parse
 * creates the matching Picture, copies common attributes onto it, scales positional values to the
 * real display and calls onPictureParse before makeBackup. decode forwards to onPictureDecode,
 * which may borrow a buffer set with setDecodingBuffer.
 */
package com.oppo.cobox.dataset.loader;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.oppo.cobox.kernel.Transform;
import com.oppo.cobox.render.Picture;
import com.oppo.cobox.utils.Debugger;
import com.oppo.photoeffects.Config;
import com.oppo.photoeffects.EditorUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;

import org.xmlpull.v1.XmlPullParser;

public abstract class PictureParser
{
  private static final String TAG = "PictureParser";
  
  /**
   * Filled in place by each parse call rather than allocated anew, so all parse calls on one
   * instance share it.
   */
  private final DisplayMetrics mDispMetrics = new DisplayMetrics();
  /**
   * Null until setDecodingBuffer is first called.
   */
  private WeakReference<byte[]> mRefDecodingBuffer = null;
  
  /**
   * Returns null when the type attribute is absent, matches no entry, or the class cannot be
   * instantiated, with each reflection failure logged. Matching ignores case and relies on
   * VALUE_PICTURE_TYPE and CLASS_PICTURE_PARSER_TYPE being parallel arrays: a type equal to entry
   * k yields a new instance of class k through its no-argument constructor.
   */
  public static PictureParser build(XmlPullParser parser)
  {
    String str = parser.getAttributeValue(null, "type");
    PictureParser pictureParser = null;
    if (str != null) {
      try
      {
        int i = Config.ResourceParse.VALUE_PICTURE_TYPE.length;
        for (int k = 0;; k++)
        {
          int j = i;
          if (k >= j) {
            break;
          }
          if (str.equalsIgnoreCase(Config.ResourceParse.VALUE_PICTURE_TYPE[k]))
          {
            pictureParser = (PictureParser)Config.ResourceParse.CLASS_PICTURE_PARSER_TYPE[k].getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
            break;
          }
        }
      }
      catch (InstantiationException e)
      {
        Debugger.printTrace("PictureParser", "Cannot build PictureParser to parse Picture node in resource xml", e);
        pictureParser = null;
      }
      catch (IllegalAccessException e)
      {
        Debugger.printTrace("PictureParser", "Cannot build PictureParser to parse Picture node in resource xml", e);
        pictureParser = null;
      }
      catch (NoSuchMethodException e)
      {
        Debugger.printTrace("PictureParser", "Cannot build PictureParser to parse Picture node in resource xml", e);
        pictureParser = null;
      }
      catch (IllegalArgumentException e)
      {
        Debugger.printTrace("PictureParser", "Cannot build PictureParser to parse Picture node in resource xml", e);
        pictureParser = null;
      }
      catch (InvocationTargetException e)
      {
        Debugger.printTrace("PictureParser", "Cannot build PictureParser to parse Picture node in resource xml", e);
        pictureParser = null;
      }
    }
    return pictureParser;
  }
  
  public Picture decode(Picture picture, AssetManager manager)
  {
    return onPictureDecode(picture, manager);
  }
  
  /**
   * Returns null both when no buffer was set and when the garbage collector has cleared it, so
   * subclasses must handle null.
   */
  protected byte[] getDecodingBuffer()
  {
    WeakReference reference = this.mRefDecodingBuffer;
    if (reference != null) {
      return (byte[])reference.get();
    }
    return null;
  }
  
  protected abstract Picture onPictureDecode(Picture picture, AssetManager manager);
  
  /**
   * Subclass hook for element-specific attributes. Its result must be non-null, because parse
   * calls makeBackup on it.
   */
  protected abstract Picture onPictureParse(Picture picture, XmlPullParser parser);
  
  /**
   * Returns null when the type is missing, unknown or its Picture cannot be constructed. Otherwise
   * the Picture gets the Context as its only constructor argument and TYPE_PICTURE_TYPE at the
   * same index k, so that array must stay aligned with VALUE_PICTURE_TYPE.
   */
  public Picture parse(Context context, XmlPullParser parser)
  {
    String type = parser.getAttributeValue(null, "type");
    Picture picture = null;
    if (type != null) {
      try
      {
        int count = Config.ResourceParse.VALUE_PICTURE_TYPE.length;
        for (int k = 0; k < count; k++)
        {
          if (type.equalsIgnoreCase(Config.ResourceParse.VALUE_PICTURE_TYPE[k]))
          {
            picture = (Picture)Config.ResourceParse.CLASS_PICTURE_TYPE[k].getConstructor(Config.ResourceParse.CLASS_VIEW_SIGNATURE).newInstance(new Object[] { context });
            picture.setType(Config.ResourceParse.TYPE_PICTURE_TYPE[k]);
            break;
          }
        }
      }
      catch (InstantiationException e)
      {
        Debugger.printTrace("PictureParser", "Cannot create Picture instance from resource xml", e);
        picture = null;
      }
      catch (IllegalAccessException e)
      {
        Debugger.printTrace("PictureParser", "Cannot create Picture instance from resource xml", e);
        picture = null;
      }
      catch (NoSuchMethodException e)
      {
        Debugger.printTrace("PictureParser", "Cannot create Picture instance from resource xml", e);
        picture = null;
      }
      catch (InvocationTargetException e)
      {
        Debugger.printTrace("PictureParser", "Cannot create Picture instance from resource xml", e);
        picture = null;
      }
    }
    if (picture != null)
    {
      // Without a display, scale stays 1.0 and both reference sizes are 0.
      float scale = 1.0F;
      Display display = null;
      WindowManager windowManager = (WindowManager)context.getSystemService("window");
      if (windowManager != null) {
        display = windowManager.getDefaultDisplay();
      }
      int widthPixels;
      int heightPixels;
      if (display != null)
      {
        display.getRealMetrics(this.mDispMetrics);
        widthPixels = this.mDispMetrics.widthPixels;
        heightPixels = this.mDispMetrics.heightPixels;
        scale = EditorUtils.getDisplayScale(context, widthPixels, heightPixels);
      }
      else
      {
        heightPixels = 0;
        widthPixels = 0;
      }
      // Attributes are applied in document order, and unknown names are ignored. A non-numeric
      // depth, alpha or float-valued attribute throws NumberFormatException out of parse.
      int attributeCount = parser.getAttributeCount();
      for (int i = 0; i < attributeCount; i++)
      {
        String attributeName = parser.getAttributeName(i);
        if (attributeName.equalsIgnoreCase("id")) {
          picture.setID(parser.getAttributeValue(i));
        } else if (attributeName.equalsIgnoreCase("src")) {
          picture.setSrc(parser.getAttributeValue(i));
        } else if (attributeName.equalsIgnoreCase("fillPolygon")) {
          // Boolean.valueOf gives true only for the text true, in any case; any other text gives
          // false.
          picture.setFillPolygon(Boolean.valueOf(parser.getAttributeValue(i)));
        } else if (attributeName.equalsIgnoreCase("depth")) {
          picture.setDepth(Integer.parseInt(parser.getAttributeValue(i)));
        } else if (attributeName.equalsIgnoreCase("alpha")) {
          picture.setAlpha(Integer.parseInt(parser.getAttributeValue(i)));
        } else if (attributeName.equalsIgnoreCase("ratote")) {
          picture.setRotate(Float.valueOf(parser.getAttributeValue(i)));
        } else if (attributeName.equalsIgnoreCase("left")) {
          // Horizontal values are parsed against the display width and vertical ones against the
          // height, then multiplied by scale. A parsed 100 with scale 1.5 is stored as 150.
          picture.setLeft(EditorUtils.parseFloatValue(parser, i, widthPixels) * scale);
        } else if (attributeName.equalsIgnoreCase("top")) {
          picture.setTop(EditorUtils.parseFloatValue(parser, i, heightPixels) * scale);
        } else if (attributeName.equalsIgnoreCase("right")) {
          picture.setRight(EditorUtils.parseFloatValue(parser, i, widthPixels) * scale);
        } else if (attributeName.equalsIgnoreCase("bottom")) {
          picture.setBottom(EditorUtils.parseFloatValue(parser, i, heightPixels) * scale);
        } else if (attributeName.equalsIgnoreCase("width")) {
          picture.setWidth(EditorUtils.parseFloatValue(parser, i, widthPixels) * scale);
        } else if (attributeName.equalsIgnoreCase("height")) {
          picture.setHeight(EditorUtils.parseFloatValue(parser, i, heightPixels) * scale);
        } else if (attributeName.equalsIgnoreCase("alignParentLeft"))
        {
          // The margin is always stored, but the left-align flag is set only when bit value 2 is
          // absent from the horizontal flags. The right branch below sets its flag
          // unconditionally.
          Transform transform = picture.getTransform();
          transform.setMarginLeft(Float.valueOf(parser.getAttributeValue(i)));
          if ((transform.getHorizontalAlignParentFlags() & 2) != 2) {
            picture.setAlignParentLeft(true);
          }
        }
        else if (attributeName.equalsIgnoreCase("alignParentRight"))
        {
          picture.getTransform().setMarginRight(Float.valueOf(parser.getAttributeValue(i)));
          picture.setAlignParentRight(true);
        }
        else if (attributeName.equalsIgnoreCase("alignParentTop"))
        {
          // Same rule vertically, checking bit value 8.
          Transform transform = picture.getTransform();
          transform.setMarginTop(Float.valueOf(parser.getAttributeValue(i)));
          if ((transform.getVerticalAlignParentFlags() & 8) != 8) {
            picture.setAlignParentTop(true);
          }
        }
        else if (attributeName.equalsIgnoreCase("alignParentBottom"))
        {
          picture.getTransform().setMarginBottom(Float.valueOf(parser.getAttributeValue(i)));
          picture.setAlignParentBottom(true);
        }
      }
      // makeBackup runs last, after every value set here and by the subclass hook.
      picture = onPictureParse(picture, parser);
      picture.makeBackup();
    }
    return picture;
  }
  
  public void setDecodingBuffer(byte[] buffer)
  {
    // Only a weak reference is kept, so the caller must hold the array strongly while decoding may
    // use it.
    this.mRefDecodingBuffer = new WeakReference<byte[]>(buffer);
  }
}
