/*
 * Reject rule for the NOT_MEDIA_PLAYER case; isRejected always returns false, so this rule never
 * blocks a long shot.
 */
package longshot;

import screenshot.reject.RejectRule;
import service.TalnorenService;

public class NotMediaPlayerReject extends RejectRule<TalnorenService> {
    public NotMediaPlayerReject(TalnorenService bindingObj, String tag, int priority) {
        super(bindingObj, tag, priority);
    }

    @Override
    public boolean isRejected() {
        return false;
    }

    @Override
    public String getClassName() {
        return NotMediaPlayerReject.class.getSimpleName();
    }
}
