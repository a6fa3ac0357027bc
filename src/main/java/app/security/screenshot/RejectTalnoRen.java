package app.security.screenshot;

import service.TalnorenService;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

public class RejectTalnoRen extends RejectBase {
    public RejectTalnoRen(ScreenshotContext context, String name, int code) {
        super(context, name, code);
    }

    @Override
    public boolean isRejected() {
        // Rejected while a movie shot is being taken.
        return TalnorenService.getInstance() != null && TalnorenService.getInstance().isProcessing();
    }

    @Override
    public String getClassName() {
        return "RejectTalnoRen";
    }
}
