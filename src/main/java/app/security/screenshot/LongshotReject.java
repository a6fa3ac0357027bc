package app.security.screenshot;

import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.ValueHolder;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.lanmenix.talnoren.R;

/**
 * Reasons a longshot is refused for the current screenshot, checked in declaration order; the
 * first one that rejects wins. Each holds the prompt shown instead of the longshot entry.
 */
public enum LongshotReject {
    SINGLE_HAND(R.string.reject_on_drag_screen),
    SPLIT_WINDOW(R.string.longshot_reject_on_split_window),
    UNSUPPORTED(R.string.longshot_reject_when_unsupported),
    ACCEPTED(0);

    private final BaseScreenshotState machine;

    private static class RejectFactory implements Factory<RejectBase, ScreenshotContext> {
        private final LongshotReject owner;

        RejectFactory(LongshotReject owner) {
            this.owner = owner;
        }

        @Override
        public RejectBase create(ValueHolder<ScreenshotContext> holder, String name, ConcurrentBundle bundle) {
            int code = owner.machine.readCode(bundle);
            switch (owner) {
                case SINGLE_HAND:
                    return new RejectSingleHand(holder.getValue(), name, code);
                case SPLIT_WINDOW:
                    return new RejectSplitWindowSetting(holder.getValue(), name, code);
                case UNSUPPORTED:
                    return new RejectUnsupported(holder.getValue(), name, code);
                default:
                    return null;
            }
        }
    }

    LongshotReject(int resId) {
        this.machine = new BaseScreenshotState(new RejectFactory(this), resId);
    }

    public final void attach(ScreenshotContext context) {
        this.machine.init("LongshotRejects." + name(), new ValueHolder<>(context));
    }

    public final void reset() {
        this.machine.destroy();
    }

    public final boolean check(boolean log) {
        return this.machine.check(log);
    }

    /**
     * The prompt string resource; 0 for ACCEPTED.
     */
    public final int getValue() {
        return this.machine.getValue();
    }
}
