/*
 * Declares what a long-screenshot view exposes: image and clip sizes, the cut position, offset and
 * trim values, scroll and edge state, spring bounds, haptic feedback, delayed runnables, preview
 * drawable, status text and listener registration.
 */
package longshot.view;

import com.coloros.screenshot.ui.drawable.ImageDrawable;

import app.callback.CutPositionListener;
import app.callback.StateListener;

public interface LongshotView {
    int getClippedLongshotHeight();

    int getClippedLongshotWidth();

    float getCutPosition();

    int getImageHeight();

    int getOffsetY();

    int getTrimHeight();

    float getTrimScale();

    boolean hasScrolled();

    boolean isAtBottom();

    boolean isAtTop();

    void notifyEndAutoMode(boolean finished);

    void performHapticFeedback();

    void postExecute(Runnable runnable, long delay);

    void removeExecute(Runnable runnable);

    void requestInvalidate();

    void resetScrolled();

    void setCutPositionChangedListener(CutPositionListener cutPositionListener);

    void setOnScrollListener(StateListener stateListener);

    void setPreviewDrawable(ImageDrawable imageDrawable);

    void setSpringBottom(int bottom);

    void setSpringEnabled(boolean enabled);

    void setSpringTop(int top);

    void setStatusText(CharSequence charSequence);
}
