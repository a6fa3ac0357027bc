/*
 * Each constant names one long-shot reject condition with the message resource shown on rejection,
 * and owns a DelegateRejectRule built with a factory tied to that constant. register passes the
 * service and a tag to the delegate, and checkRejected asks it whether to reject. When the
 * delegate needs a concrete rule, RejectFactory chooses the rule class from the owning constant
 * and gives it the priority that getReason derives from the passed bundle. ACCEPTED carries
 * message id 0 and has no rule class, so its factory returns null.
 */
package longshot;

import com.lanmenix.talnoren.R;

import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.ValueHolder;

import screenshot.reject.DelegateRejectRule;
import screenshot.reject.RejectDragOffset;
import screenshot.reject.RejectRule;
import screenshot.reject.RejectSecureWindow;
import screenshot.reject.RejectSplitWindow;

import service.TalnorenService;

/**
 * LongShot RejectRules.
 * <p/>
 */
public enum LongshotReject {
    /**
     * Not support when screen in portrait mode.
     */
    PORTRAIT(R.string.movie_shot_reject_on_portrait),

    /**
     * Not support secure window.
     */
    SECURE_WINDOW(R.string.movie_shot_reject),

    /**
     * Not support FocusApp not media player.
     */
    NOT_MEDIA_PLAYER(R.string.movie_shot_reject),

    /**
     * Not support when screen in single hand mode.
     */
    SINGLE_HAND(R.string.movie_shot_reject_on_single_hand),

    /**
     * Reject when split window is active.
     */
    SPLIT_WINDOW(R.string.movie_shot_reject_on_multi_window),

    /**
     * Accepted without reject.
     */
    ACCEPTED(0);

    /**
     * Raw delegate that holds this constant's rule and message id; every public method below
     * forwards to it.
     */
    private final DelegateRejectRule rejectHelper;

    LongshotReject(int messageId) {
        // The factory keeps `this` and reads owner.rejectHelper inside create, so that field must
        // be assigned before the delegate first calls create.
        rejectHelper = new DelegateRejectRule<>(new RejectFactory(this), messageId);
    }

    public final void start() {
        rejectHelper.destroy();
    }

    public final int getRejectCount() {
        return rejectHelper.getRejectPriority();
    }

    public final void register(TalnorenService service) {
        // The tag is built from the constant name, so SPLIT_WINDOW registers as
        // "LongshotRejects.SPLIT_WINDOW", and the service is wrapped in a ValueHolder for the
        // factory.
        rejectHelper.init("LongshotRejects." + this.name(), new ValueHolder<>(service));
    }

    public final boolean checkRejected(boolean isCancellation) {
        return rejectHelper.isRejected(isCancellation);
    }

    private static class RejectFactory implements Factory<RejectRule, TalnorenService> {
        LongshotReject owner;

        public RejectFactory(LongshotReject owner) {
            this.owner = owner;
        }

        @Override
        public RejectRule create(ValueHolder<TalnorenService> bindingObj, String tag, ConcurrentBundle arg) {
            // Priority comes from the owner's delegate reading the bundle passed to create, not
            // from the constant's ordinal.
            int priority = owner.rejectHelper.getReason(arg);
            switch (owner) {
                case PORTRAIT:
                    return new PortraitReject(bindingObj.getValue(), tag, priority);
                case SECURE_WINDOW:
                    return new RejectSecureWindow<>(bindingObj.getValue(), tag, priority);
                case SINGLE_HAND:
                    return new RejectDragOffset<>(bindingObj.getValue(), tag, priority);
                case SPLIT_WINDOW:
                    return new RejectSplitWindow<>(bindingObj.getValue(), tag, priority);
                case NOT_MEDIA_PLAYER:
                    return new NotMediaPlayerReject(bindingObj.getValue(), tag, priority);
                // Only ACCEPTED reaches this branch, so no rule object exists for it.
                default:
                    return null;
            }
        }
    }
}
