/*
 * Returns the given PictureArea unchanged from both the parse and decode hooks of
 * PictureAreaParser, so this subclass adds no XML reading or asset decoding.
 */
package com.oppo.cobox.dataset.loader;

import android.content.res.AssetManager;

import com.oppo.cobox.render.PictureArea;

import org.xmlpull.v1.XmlPullParser;

public class HorizontalPictureAreaParser extends PictureAreaParser {

    @Override
    protected PictureArea onPictureParse(PictureArea area, XmlPullParser parser) {
        return area;
    }

    @Override
    protected PictureArea onPictureDecode(PictureArea area, AssetManager assetMgr) {
        return area;
    }
}
