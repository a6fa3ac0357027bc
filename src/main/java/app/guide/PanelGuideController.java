/*
 * Tracks, in static fields, which of three guide pages to show and whether a guide panel is
 * pending, then starts the guide service with those pages. checkStartingScreenshot marks the guide
 * active and picks pages from the input source. startGuidePanelIfNeeded later starts the service
 * only while it is still active and not deferred. completeGuidePanel and resetShouldShowGuidePage
 * clear the active state. Whether the guide is wanted comes from a weakly held UserGuideController
 * when one is set, or else from UserGuideController's static checks with a Context.
 */
package app.guide;

import android.content.Context;

import com.coloros.screenshot.guide.core.GuideContext;
import com.coloros.screenshot.screenshot.guide.UserGuideController;

import app.log.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PanelGuideController {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("PanelGuideController");

    /**
     * Held weakly so a stored controller can be collected; when it is unset or collected,
     * getController returns null and the static UserGuideController checks are used instead.
     */
    private static WeakReference<UserGuideController> controllerRef = null;

    /**
     * All pages start enabled; checkStartingScreenshot narrows them and completeGuidePanel
     * disables all of them.
     */
    private static boolean page1Enabled = true;
    private static boolean page2Enabled = true;
    private static boolean page3Enabled = true;

    /**
     * Set by checkStartingScreenshot and required by startGuidePanelIfNeeded; completion and reset
     * clear it.
     */
    private static boolean panelGuideActive = false;
    /**
     * Set by the record methods and cleared by resetGuideFlags; the first blocks
     * startGuidePanelIfNeeded, and the second is passed to the guide service.
     */
    private static boolean showGuideNextTime = false;
    private static boolean showGuideAfterShare = false;

    public static void checkStartingScreenshot(Context context, String inputType) {
        boolean shouldShow = shouldShowPanelGuide(context);

        if (shouldShow) {
            UserGuideController controller = getController();
            // Without a controller this is false, so three-finger sources get a reduced page set
            // instead of completing the guide.
            boolean hasShowed = controller != null && controller.isThreeFingersUpgraded();

            AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG,
                    "checkStartingScreenshot: shouldShowPanelGuide=true, hasShowedGuideV1=" + hasShowed + ", source=" + inputType);

            // Set before the branches; the completing paths call completeGuidePanel, which clears
            // it again, so no panel starts for them.
            panelGuideActive = true;

            // Example: "ThreeFingersPress" with hasShowed false leaves only page 3, so
            // getGuidePages returns [3]; "ThreeFingers" gives [2, 3]; any other source, null
            // included, gives [1, 2, 3].
            if ("ThreeFingersPress".equals(inputType)) {
                if (hasShowed) {
                    completeGuidePanel(context);
                } else {
                    setPageEnabled(1, false);
                    setPageEnabled(2, false);
                    setPageEnabled(3, true);
                }
            } else if ("ThreeFingers".equals(inputType)) {
                if (hasShowed) {
                    completeGuidePanel(context);
                } else {
                    setPageEnabled(1, false);
                    setPageEnabled(2, true);
                    setPageEnabled(3, true);
                }
            } else {
                setPageEnabled(1, true);
                setPageEnabled(2, true);
                setPageEnabled(3, true);
            }
        } else {
            AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG,
                    "checkStartingScreenshot: shouldShowPanelGuide=false");
        }
    }

    public static void completeGuidePanel(Context context) {
        boolean shown = shouldShowPanelGuide(context);
        // Does nothing when the guide is not wanted; a true result implies that a controller or a
        // non-null context exists, so one of the two marking calls runs.
        if (shown) {
            UserGuideController controller = getController();
            AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG, "completeGuidePanel");
            if (controller != null) {
                controller.updateThreeFingersGuideState();
            } else if (context != null) {
                UserGuideController.markThreeFingersGuideV2Done(TAG, context);
            }
            setAllPagesEnabled(false);
            resetGuideFlags();
            panelGuideActive = false;
        }
    }

    /**
     * Collects enabled pages in ascending order, so pages 2 and 3 enabled gives [2, 3]; returns
     * null rather than an empty array when none is enabled.
     */
    static int[] getGuidePages() {
        List<Integer> pages = new ArrayList<>();
        if (page1Enabled) {
            pages.add(1);
        }
        if (page2Enabled) {
            pages.add(2);
        }
        if (page3Enabled) {
            pages.add(3);
        }
        if (pages.size() > 0) {
            return pages.stream().mapToInt(Integer::valueOf).toArray();
        }
        return null;
    }

    private static UserGuideController getController() {
        return controllerRef != null ? controllerRef.get() : null;
    }

    public static void recordShouldShowGuideAfterShare(boolean shouldShowGuideAfterShare) {
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG,
                "recordShouldShowGuideAfterShare: " + shouldShowGuideAfterShare);
        showGuideAfterShare = shouldShowGuideAfterShare;
    }

    public static void recordShouldShowGuideInNextTime(boolean shouldShowGuideNextTime) {
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG,
                "recordShouldShowGuideInNextTime: " + shouldShowGuideNextTime);
        showGuideNextTime = shouldShowGuideNextTime;
    }

    static void setPageEnabled(int page, boolean shouldShow) {
        // Numbers other than 1, 2 or 3 match no case and change nothing.
        switch (page) {
            case 1:
                page1Enabled = shouldShow;
                break;
            case 2:
                page2Enabled = shouldShow;
                break;
            case 3:
                page3Enabled = shouldShow;
                break;
        }
    }

    public static void setController(UserGuideController controller) {
        if (controller != null) {
            controllerRef = new WeakReference<>(controller);
        } else {
            controllerRef = null;
        }
    }

    public static void resetShouldShowGuidePage(Context context) {
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG, "resetShouldShowGuidePage");
        boolean shown = shouldShowPanelGuide(context);
        // Every page is re-enabled if the guide is still wanted, and every page is disabled
        // otherwise.
        setAllPagesEnabled(shown);
        resetGuideFlags();
        panelGuideActive = false;
    }

    private static void setAllPagesEnabled(boolean shouldShow) {
        page1Enabled = shouldShow;
        page2Enabled = shouldShow;
        page3Enabled = shouldShow;
    }

    private static void resetGuideFlags() {
        showGuideNextTime = false;
        showGuideAfterShare = false;
    }

    private static boolean shouldShowPanelGuide(Context context) {
        UserGuideController controller = getController();
        if (controller != null) {
            // The controller's check takes precedence; the V1 static check runs only without a
            // controller, and with neither source the guide is not shown.
            return controller.shouldShowThreeFingersGuideV2();
        }
        if (context != null) {
            return UserGuideController.shouldShowThreeFingersGuideV1(TAG, context);
        }
        return false;
    }

    public static void startGuidePanelIfNeeded(Context context) {
        // A prior checkStartingScreenshot must have marked the guide active, showing must not be
        // deferred to next time, and the guide must still be wanted.
        boolean shouldShow = panelGuideActive && !showGuideNextTime && shouldShowPanelGuide(context);
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG,
                "startGuidePanelIfNeeded : shouldShow=" + shouldShow);
        if (shouldShow) {
            int[] pages = getGuidePages();
            AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG,
                    "startGuidePanelIfNeeded : pages=" + Arrays.toString(pages));
            // Skipped with a null context or no enabled pages; the active flag and recorded flags
            // stay as they were whether or not the service starts.
            if (context != null && pages != null && pages.length > 0) {
                boolean started = GuideContext.startGuideService(TAG, context,
                        pages, showGuideAfterShare);
                if (started) {
                    AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG,
                            "startGuidePanelIfNeeded : success");
                } else {
                    AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG,
                            "startGuidePanelIfNeeded : fail");
                }
            }
        }
    }
}
