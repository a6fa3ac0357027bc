/*
 * Stand-in for the system's input dispatch, which Robolectric does not run: an injected touch drag on the screen
 * moves the page under the display (ShadowDisplay) by the rows the finger travelled, as a scrolling app does.
 */
package host;

import android.hardware.input.InputManagerGlobal;
import android.view.InputEvent;
import android.view.MotionEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;

@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
public class ShadowHostInput extends ShadowInputManagerGlobal {
    private static float lastY;

    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode) {
        if (!(event instanceof MotionEvent)) {
            return false;
        }
        MotionEvent motion = (MotionEvent) event;
        if (motion.getActionMasked() != MotionEvent.ACTION_DOWN) {
            ShadowDisplay.scrollPage(Math.round(lastY - motion.getY()));
        }
        lastY = motion.getY();
        return true;
    }
}
