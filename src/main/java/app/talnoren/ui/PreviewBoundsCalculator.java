/*
 * Derives preview bounds from a photo preview rectangle, using dimension resources read once in
 * the constructor and an extra vertical offset only in landscape.
 */
package app.talnoren.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.RectF;

import com.lanmenix.talnoren.R;

public class PreviewBoundsCalculator {
    
    private final float insetX;
    private final float paddingTop;
    private final float paddingBottom;
    private final float paddingOffset;
    private final Resources resources;
    
    public PreviewBoundsCalculator(Context context) {
        this.resources = context.getResources();
        this.insetX = resources.getDimension(R.dimen.preview_inset_x);
        this.paddingTop = resources.getDimension(R.dimen.preview_padding_top);
        this.paddingBottom = resources.getDimension(R.dimen.preview_padding_bottom);
        this.paddingOffset = resources.getDimension(R.dimen.preview_padding_offset);
    }
    
    /**
     * Writes into the caller's bounds. Left and right both shift by insetX, so the width is kept.
     * The bottom adds paddingBottom, the offset and bottomPadding. Example: top 100, paddingTop 20
     * and landscape offset 8 give a top of 128.
     */
    public void computeBounds(RectF bounds, RectF photoPreview, float bottomPadding) {
        float offset = isLandscape() ? paddingOffset : 0f;
        float adjustedTop = paddingTop + offset;
        float adjustedBottom = paddingBottom + offset;
        
        bounds.left = photoPreview.left + insetX;
        bounds.top = photoPreview.top + adjustedTop;
        bounds.right = photoPreview.right + insetX;
        bounds.bottom = photoPreview.bottom + adjustedBottom + bottomPadding;
    }
    
    private boolean isLandscape() {
        // Orientation is read on each call, but the dimensions stay as loaded at construction.
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    
}
