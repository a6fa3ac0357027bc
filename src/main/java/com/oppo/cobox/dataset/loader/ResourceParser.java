/*
 * Reads one XML asset at a time through a pull parser and leaves its interpretation to subclasses.
 * parse opens the asset, passes the parser to the onParse hook, stores the result for getResult
 * and then closes. open and close keep the asset name, reader and parser in step.
 */
package com.oppo.cobox.dataset.loader;

import android.content.Context;
import android.content.res.Resources;

import com.oppo.cobox.utils.Debugger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResourceParser
{
  private static final String TAG = "ResourceParser";
  
  private String mAsset = null;
  private Context mContext = null;
  private InputStreamReader mReader = null;
  private Object mProduct = null;
  private XmlPullParser mParser = null;
  
  public ResourceParser(Context context)
  {
    this.mContext = context;
  }
  
  /**
   * Reader close errors are ignored and the reader is dropped either way. The asset name is
   * cleared only when the close succeeds.
   */
  protected void close()
  {
    if (this.mParser != null) {
      this.mParser = null;
    }
    if (this.mReader != null)
    {
      try
      {
        this.mReader.close();
        this.mAsset = null;
      }
      catch (IOException e) {}finally
      {
        this.mReader = null;
      }
    }
  }
  
  protected Context getContext()
  {
    return this.mContext;
  }
  
  public String getCurrentAsset()
  {
    return this.mAsset;
  }
  
  protected Resources getResources()
  {
    Context context = this.mContext;
    if (context != null) {
      return context.getResources();
    }
    return null;
  }
  
  public Object getResult()
  {
    return this.mProduct;
  }
  
  protected boolean isOpen()
  {
    return this.mParser != null;
  }
  
  /**
   * Returns null without a Context or when the asset cannot be opened or set as input, and closes
   * any open parser first. The asset is read with the platform default charset. mAsset is set
   * before the attempt, so getCurrentAsset still names it after a failure.
   */
  protected XmlPullParser open(String asset)
  {
    if (this.mContext == null) {
      return null;
    }
    if (isOpen()) {
      close();
    }
    try
    {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      this.mAsset = asset;
      this.mParser = factory.newPullParser();
      this.mReader = new InputStreamReader(this.mContext.getAssets().open(asset), Charset.defaultCharset().name());
      this.mParser.setInput(this.mReader);
    }
    catch (IOException e)
    {
      Debugger.printTrace("ResourceParser", "Asset = " + asset + " is not found", e);
      this.mParser = null;
    }
    catch (XmlPullParserException e)
    {
      Debugger.printTrace("ResourceParser", "Asset = " + asset + " is not found", e);
      this.mParser = null;
    }
    return this.mParser;
  }
  
  public Object onParse(XmlPullParser parser)
  {
    return null;
  }
  
  public Object parse(String asset)
  {
    if (open(asset) != null)
    {
      // onParse must run before close, which drops the parser and closes its reader.
      this.mProduct = onParse(this.mParser);
      close();
    }
    else
    {
      this.mProduct = null;
    }
    return this.mProduct;
  }
}
