/*
 * Supplies the three-finger guide pages to the base GuideAdapter: a fixed list of the swipe, press
 * and swipe-out items in that order, each page drawn by a new GuideContentView.
 */
package com.coloros.screenshot.screenshot.guide;

import android.content.Context;

import com.coloros.screenshot.ui.widget.guide.BaseGuideContentView;
import com.coloros.screenshot.ui.widget.guide.GuideContentView;

import java.util.Arrays;
import java.util.List;

import guide.GuideAdapter;

public class GuidePagerAdapter extends GuideAdapter {
    /**
     * Arrays.asList gives a fixed-size list, so no page can be added to or removed from what
     * getItems returns.
     */
    private final List<GuideItem> pageTypes = Arrays.asList(
            GuideAdapter.threeFingersSwipeItem,
            GuideAdapter.threeFingersPressItem,
            GuideAdapter.threeFingersSwipeOutItem
    );

    @Override
    protected List<GuideItem> getItems() {
        return pageTypes;
    }

    @Override
    protected BaseGuideContentView createContentView(Context context) {
        return new GuideContentView(context);
    }

    @Override
    public String getClassName() {
        return "GuidePagerAdapter";
    }
}
