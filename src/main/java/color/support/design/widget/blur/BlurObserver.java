/*
 * Callback that ColorBlurringView calls after each frame it blurs successfully.
 */
package color.support.design.widget.blur;

public interface BlurObserver {

    void onBlurred(BlurInfo blurInfo);

}
