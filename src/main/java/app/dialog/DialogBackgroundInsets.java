/*
 * Reads a dialog's four background insets from the MaterialAlertDialog style attributes and turns
 * them into a Rect, using default dimension resources for any side the style leaves unset. Left
 * and right in that Rect follow the layout direction. insetDrawable then wraps a drawable with
 * those insets, so the background is drawn inside the margins.
 */
package app.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import com.google.android.material.internal.ThemeEnforcement;

import app.resources.dimens.DimenIds;
import app.resources.dimens.Styleable;

public class DialogBackgroundInsets {
  public static Rect getInsets(Context context, int defStyleAttr, int defStyleRes) {
    TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(context, null, Styleable.MaterialAlertDialog, defStyleAttr, defStyleRes);
    // Each side takes the styled attribute when present and otherwise the pixel size of its
    // default dimension. The TypedArray is recycled only after all four reads, since it cannot be
    // read once recycled.
    int dimensionPixelSize = attributes.getDimensionPixelSize(Styleable.MaterialAlertDialog_backgroundInsetStart, context.getResources().getDimensionPixelSize(DimenIds.mtrl_alert_dialog_background_inset_start));
    int dimensionPixelSize2 = attributes.getDimensionPixelSize(Styleable.MaterialAlertDialog_backgroundInsetTop, context.getResources().getDimensionPixelSize(DimenIds.mtrl_alert_dialog_background_inset_top));
    int dimensionPixelSize3 = attributes.getDimensionPixelSize(Styleable.MaterialAlertDialog_backgroundInsetEnd, context.getResources().getDimensionPixelSize(DimenIds.mtrl_alert_dialog_background_inset_end));
    int dimensionPixelSize4 = attributes.getDimensionPixelSize(Styleable.MaterialAlertDialog_backgroundInsetBottom, context.getResources().getDimensionPixelSize(DimenIds.mtrl_alert_dialog_background_inset_bottom));
    attributes.recycle();
    int left = dimensionPixelSize;
    // Start and end swap sides in a right-to-left layout
    if (context.getResources().getConfiguration().getLayoutDirection() == 1) {
      // Layout direction 1 is right-to-left, so start 24 and end 16 become left 16 and right 24.
      left = dimensionPixelSize3;
      dimensionPixelSize3 = dimensionPixelSize;
    }
    return new Rect(left, dimensionPixelSize2, dimensionPixelSize3, dimensionPixelSize4);
  }

  /**
   * Copies each side of the Rect into the matching inset, so the output of getInsets can be passed
   * straight in.
   */
  public static InsetDrawable insetDrawable(Drawable drawable, Rect rect) {
    return new InsetDrawable(drawable, rect.left, rect.top, rect.right, rect.bottom);
  }
}
