/*
 * Lists the reasons a screenshot request can be refused, pairing each with a message resource and
 * its own BaseScreenshotState. Each state machine gets a factory bound to its constant. attach
 * initializes the machine under a name taken from the constant, check delegates the evaluation,
 * getValue reads the result back and reset destroys the machine. When asked, the factory builds
 * the one RejectBase subclass that matches its owner, using a code read from the bundle.
 */
package app.security.screenshot;

import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.ValueHolder;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.lanmenix.talnoren.R;

public enum RejectReason {

    CAPTURE(R.string.reject_on_capture_limit),
    SCREENSHOT(R.string.reject_on_screenshot),
    SECURE_WINDOW(R.string.reject_on_secure_window),
    AREA_IN_SINGLE_HAND(R.string.area_reject_on_drag_screen),
    AREA_ON_TOUCH_CHECKING(R.string.area_reject_when_unsupported),
    AREA_ON_IN_CALL_UI(R.string.area_reject_when_unsupported),
    AREA_ON_LOCK_SCREEN(R.string.area_reject_when_unsupported),
    MOVIE_SHOT(R.string.reject_on_screenshot),
    /**
     * ACCEPTED passes 0 as its resource, and the factory has no case for it, so create returns
     * null for this constant.
     */
    ACCEPTED(0),
    ;

    private final BaseScreenshotState machine;

    /**
     * Bound to a single constant, so each machine's factory only ever builds the check for its own
     * owner.
     */
    private static class RejectFactory implements Factory<RejectBase, ScreenshotContext> {
        private final RejectReason owner;

        public RejectFactory(RejectReason owner) {
            this.owner = owner;
        }

        @Override
        public RejectBase create(ValueHolder<ScreenshotContext> holder, String name, ConcurrentBundle bundle) {
            switch (owner) {
                case CAPTURE:
                    // The code is read by the owner's machine from the bundle passed in, and then
                    // becomes the created check's getCode value.
                    int code = owner.machine.readCode(bundle);
                    return new RejectCaptureLimit(holder.getValue(), name, code);
                case SCREENSHOT:
                    int code2 = owner.machine.readCode(bundle);
                    return new RejectScreenshot(holder.getValue(), name, code2);
                case SECURE_WINDOW:
                    int code3 = owner.machine.readCode(bundle);
                    return new SecureWindowTest(holder.getValue(), name, code3);
                case AREA_IN_SINGLE_HAND:
                    int code4 = owner.machine.readCode(bundle);
                    return new RejectAreaSingleHand(holder.getValue(), name, code4);
                case AREA_ON_TOUCH_CHECKING:
                    int code5 = owner.machine.readCode(bundle);
                    return new RejectAreaTouchChecking(holder.getValue(), name, code5);
                case AREA_ON_IN_CALL_UI:
                    int code6 = owner.machine.readCode(bundle);
                    return new RejectAreaInCall(holder.getValue(), name, code6);
                case AREA_ON_LOCK_SCREEN:
                    int code7 = owner.machine.readCode(bundle);
                    return new RejectAreaLockScreen(holder.getValue(), name, code7);
                case MOVIE_SHOT:
                    int code8 = owner.machine.readCode(bundle);
                    return new RejectTalnoRen(holder.getValue(), name, code8);
                default:
                    return null;
            }
        }
    }

    RejectReason(int resId) {
        // The factory gets this during construction, but it only reads owner.machine inside
        // create, and that field is set by the time this constructor returns.
        this.machine = new BaseScreenshotState(new RejectFactory(this), resId);
    }

    public final void reset() {
        this.machine.destroy();
    }

    public final int getValue() {
        return this.machine.getValue();
    }

    public final void attach(ScreenshotContext context) {
        // The machine name is the prefix plus the constant name, for example
        // ScreenshotRejects.CAPTURE, so renaming a constant changes the name.
        this.machine.init("ScreenshotRejects." + name(), new ValueHolder<>(context));
    }

    public final boolean check(boolean z) {
        return this.machine.check(z);
    }
}
