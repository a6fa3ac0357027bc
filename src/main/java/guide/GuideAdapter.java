/*
 * Shows guide pages in a RecyclerView, where each page is a content view with text and an
 * animation chosen for light or dark mode. Subclasses supply the page items and create the page
 * views. Binding gives each view its position and stores it in contentViews. The pager then drives
 * playback through onPageSelected, attach and detach, and setEnablePlayAnim. These methods share
 * contentViews, currentPosition and playAnimEnabled, so every play or stop call is gated by the
 * same enable flag and selected position.
 */
package guide;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.screenshot.ui.widget.guide.BaseGuideContentView;
import com.lanmenix.talnoren.R;

import app.log.AppLog;
import app.log.NameProvider;

import autoplay.AutoPlayConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class GuideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements NameProvider {

    /**
     * Items shared by subclasses: the light and dark animations both use the "images/" path, and
     * the last argument is the auto-play mode, which reaches the view only when isAutoPlay returns
     * true.
     */
    protected static final GuideItem pullUpItem = new GuideItem(R.string.guide_preview_pull_up_v2,
            R.raw.settings_guide_anim_floating_drag_up, "images/",
            R.raw.settings_guide_anim_floating_drag_up_night, "images/",
            3);

    protected static final GuideItem pullDownItem = new GuideItem(R.string.guide_preview_pull_down_v2,
            R.raw.settings_guide_anim_floating_drag_down, "images/",
            R.raw.settings_guide_anim_floating_drag_down_night, "images/",
            3);

    protected static final GuideItem threeFingersSwipeItem = new GuideItem(R.string.guide_three_fingers_swipe_donw,
            R.raw.guide_anim_three_fingers_swipe_down, "images/",
            R.raw.guide_anim_three_fingers_swipe_down_night, "images/",
            1);

    protected static final GuideItem threeFingersPressItem = new GuideItem(R.string.guide_three_fingers_press_v2,
            R.raw.guide_anim_three_fingers_press, "images/",
            R.raw.guide_anim_three_fingers_press_night, "images/",
            1);

    protected static final GuideItem threeFingersSwipeOutItem = new GuideItem(R.string.guide_three_fingers_swipe_to_out_screen,
            R.raw.guide_anim_three_fingers_swipe_to_out_screen, "images/",
            R.raw.guide_anim_three_fingers_swipe_to_out_screen_night, "images/",
            1);

    /**
     * Log prefix plus the padded name from getClassName, built once per instance.
     */
    private final String tag = "[TalnoRen]" + AppLog.padTag(getClassName());

    /**
     * Views keyed by the position they were bound at. A recycled view can stay stored under an
     * older key too, which is why playback checks each view's own getPosition rather than its key.
     */
    private final SparseArray<BaseGuideContentView> contentViews = new SparseArray<>();

    /**
     * Null until setAutoPlayConfig is called; binding hands it to views only in auto-play mode.
     */
    private AutoPlayConfig autoPlayConfig = null;

    private boolean playAnimEnabled = true;

    /**
     * Last position passed to onPageSelected; setEnablePlayAnim toggles the view stored under this
     * key.
     */
    private int currentPosition = 0;

    /**
     * Builds an array of the text ids of all items in list order, for example three items give
     * three ids, and an empty list gives an empty array; every bind passes the full array to
     * alignTextLayout.
     */
    public int[] getTextResIds() {
        List<Integer> textResIds = new ArrayList<>();
        List<GuideItem> items = getItems();
        for (GuideItem item : items) {
            textResIds.add(item.textResId);
        }
        return textResIds.stream().mapToInt(Integer::valueOf).toArray();
    }

    public void onPageSelected(int position) {
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, tag, "onPageSelected: " + position);
        // Stored even while playback is disabled, so a later setEnablePlayAnim(true) plays the
        // page that is actually selected.
        currentPosition = position;

        if (!playAnimEnabled) {
            return;
        }

        // Stop the other animations
        for (int i = 0; i < getItemCount(); i++) {
            // For example, with position 2 selected, the view whose getPosition is 2 plays and
            // every other bound view stops, whatever key it is stored under.
            BaseGuideContentView contentView = contentViews.get(i);
            if (contentView != null) {
                if (position == contentView.getPosition()) {
                    contentView.play();
                } else {
                    contentView.stop();
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Item views always come from createContentView, which returns a BaseGuideContentView, so
        // this cast holds.
        BaseGuideContentView contentView = (BaseGuideContentView) holder.itemView;

        AppLog.logVerbose(AppLog.LogCategory.GUIDE, tag, "onBindViewHolder: position=" + position);
        Resources resources = contentView.getContext().getResources();
        // Read from the view's own resources, so the light or dark animation is picked per bind
        // from the current configuration.
        boolean isDarkMode = resources.getBoolean(R.bool.is_dark_mode);

        if (isTextEnabled()) {
            // Every page receives all item texts, not only its own.
            contentView.alignTextLayout(getTextResIds());
            contentView.setTextResource(getItems().get(position).textResId);
        }

        if (isDarkMode) {
            contentView.setAnimResource(getItems().get(position).darkAnimResId,
                    getItems().get(position).darkAnimPath);
        } else {
            contentView.setAnimResource(getItems().get(position).lightAnimResId,
                    getItems().get(position).lightAnimPath);
        }

        if (isAutoPlay()) {
            contentView.setAutoPlayMode(getItems().get(position).autoPlayMode,
                    autoPlayConfig);
        }

        // Configure the view with the data
        contentView.setPosition(position);
        // Replaces any view stored earlier under this position.
        contentViews.put(position, contentView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Held as a RelativeLayout here, and sized MATCH_PARENT so each page fills the pager.
        RelativeLayout contentView = createContentView(parent.getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);

        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(contentView) {};
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        BaseGuideContentView contentView = (BaseGuideContentView) holder.itemView;
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, tag,
                "onViewAttachedToWindow: guide.position=" + contentView.getPosition());

        // Plays whichever page is attached, selected or not; onPageSelected later stops views that
        // are not at the selected position.
        if (playAnimEnabled) {
            contentView.play();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        BaseGuideContentView contentView = (BaseGuideContentView) holder.itemView;
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, tag,
                "onViewDetachedFromWindow: guide.position=" + contentView.getPosition());

        // Stops even when playback is disabled, so a detached page never keeps animating.
        contentView.stop();
    }

    /**
     * Hook that defaults to false; overriding it to return true makes binding pass each item's
     * autoPlayMode and the stored config.
     */
    protected boolean isAutoPlay() {
        return false;
    }

    /**
     * Hook that defaults to true; returning false skips all text setup during binding.
     */
    protected boolean isTextEnabled() {
        return true;
    }

    /**
     * Enables or disables playing animation
     * @param isEnabled true if enable playing animation, false otherwise
     */
    public void setEnablePlayAnim(boolean isEnabled) {
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, tag, "setEnablePlayAnim: " + isEnabled);

        // Same value: nothing to change, so no redundant play or stop call.
        if (this.playAnimEnabled == isEnabled) {
            return;
        }
        this.playAnimEnabled = isEnabled;

        // Only the selected page is toggled; other stored views keep their current state.
        BaseGuideContentView currentContentView = getCurrentContentView();
        // Null when no view has been bound under the selected position yet.
        if (currentContentView == null) {
            return;
        }

        if (this.playAnimEnabled) {
            currentContentView.play();
        } else {
            currentContentView.stop();
        }
    }

    private BaseGuideContentView getCurrentContentView() {
        return contentViews.get(currentPosition);
    }

    @Override
    public int getItemCount() {
        // Follows getItems on every call, so a subclass list sets the page count directly.
        return getItems().size();
    }

    /**
     * Called several times per bind and by getItemCount; adapter positions index into this list,
     * so its order is the page order.
     */
    protected abstract List<GuideItem> getItems();

    protected abstract BaseGuideContentView createContentView(Context context);

    public void setAutoPlayConfig(AutoPlayConfig config) {
        this.autoPlayConfig = config;
    }

    /**
     * Immutable description of one page. Its constructor is private, so instances are created only
     * inside GuideAdapter's own code.
     */
    public static final class GuideItem {
        final int textResId;
        final int lightAnimResId;
        final String lightAnimPath;
        final int darkAnimResId;
        final String darkAnimPath;
        final int autoPlayMode;

        private GuideItem(int textResId, int lightAnimResId, String lightAnimPath,
                int darkAnimResId, String darkAnimPath,
                int autoPlayMode) {
            this.textResId = textResId;
            this.lightAnimResId = lightAnimResId;
            this.lightAnimPath = lightAnimPath;
            this.darkAnimResId = darkAnimResId;
            this.darkAnimPath = darkAnimPath;
            this.autoPlayMode = autoPlayMode;
        }
    }

}
