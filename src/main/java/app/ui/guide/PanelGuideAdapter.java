/*
 * Feeds a guide pager a fixed list of page items chosen through a Builder, each shown in a
 * PanelGuideContentView with page animation turned off. The Builder maps codes 3, 2 and 1 to their
 * items in the order they are added, and build hands the list to the private constructor.
 */
package app.ui.guide;

import android.content.Context;

import com.coloros.screenshot.ui.widget.guide.BaseGuideContentView;
import com.coloros.screenshot.ui.widget.guide.PanelGuideContentView;

import guide.GuideAdapter;

import java.util.ArrayList;
import java.util.List;

public class PanelGuideAdapter extends GuideAdapter {
    private final List<GuideItem> pageTypes;

    private PanelGuideAdapter(List<GuideItem> pageTypes) {
        this.pageTypes = pageTypes;
        setEnablePlayAnim(false);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String getClassName() {
        return "PanelGuidePagerAdapter";
    }

    @Override
    protected List<GuideItem> getItems() {
        return pageTypes;
    }

    @Override
    protected BaseGuideContentView createContentView(Context context) {
        return new PanelGuideContentView(context);
    }

    public final static class Builder {
        private final List<GuideItem> pageTypes = new ArrayList<>();

        /**
         * Codes other than 1, 2 and 3 are ignored, and a repeated code adds the same item again.
         */
        public Builder addPage(int pageType) {
            switch (pageType) {
                case 3:
                    this.pageTypes.add(threeFingersSwipeOutItem);
                    break;
                case 2:
                    this.pageTypes.add(threeFingersPressItem);
                    break;
                case 1:
                    this.pageTypes.add(threeFingersSwipeItem);
                    break;
            }
            return this;
        }

        public Builder addPages(int[] pages) {
            for (int page : pages) {
                this.addPage(page);
            }
            return this;
        }

        /**
         * Returns null when no valid code was added, so callers must check the result. The adapter
         * keeps the builder's own list, so later addPage calls on the same builder change it.
         */
        public PanelGuideAdapter build() {
            if (pageTypes.size() > 0) {
                return new PanelGuideAdapter(pageTypes);
            } else {
                return null;
            }
        }
    }
}
