/*
 * Extends PictureArea with no added behaviour beyond reporting its own class name from
 * getClassName.
 */
package com.oppo.cobox.render.view;

import android.content.Context;

import com.oppo.cobox.render.PictureArea;

public class HorizontalPictureArea extends PictureArea{
    public HorizontalPictureArea(Context context) {
        super(context);
    }

    @Override
    public String getClassName(){
        return "HorizontalPictureArea";
    }
}
