/*
 * Returns the given Picture unchanged from both the parse and decode hooks of PictureParser, so
 * this subclass adds no XML reading or asset decoding.
 */
package com.oppo.cobox.dataset.loader;

import android.content.res.AssetManager;

import com.oppo.cobox.render.Picture;

import org.xmlpull.v1.XmlPullParser;

public class DoodleSelectorParser extends PictureParser {

    @Override
    protected Picture onPictureParse(Picture resource, XmlPullParser parser) {
        return resource;
    }

    @Override
    protected Picture onPictureDecode(Picture resource, AssetManager assetManager) {
        return resource;
    }
}
