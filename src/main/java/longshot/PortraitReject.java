/*
 * Portrait rule built by inverting the landscape rule, so it rejects exactly when RejectLandscape
 * would not.
 */
package longshot;

import screenshot.reject.RejectLandscape;
import service.TalnorenService;

/**
 * RejectRule on portrait mode.
 * <p/>
 */
public class PortraitReject extends RejectLandscape<TalnorenService> {
    public PortraitReject(TalnorenService bindingObj, String tag, int priority) {
        super(bindingObj, tag, priority);
    }

    @Override
    public boolean isRejected() {
        return !super.isRejected();
    }
}
