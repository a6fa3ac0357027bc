package app.log;

import android.content.ComponentName;
import android.content.Context;

import app.feature.SystemFeatureLoader;
import app.shot.system.TopActivityTracker;

import com.lanmenix.talnoren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides whether the capture sound must play, which happens in listed regions while a camera
 * activity is in front.
 */
public class SoundCaptureHelper {
  private static final String[] FORCE_CAPTURE_SOUND_REGIONS;

  private static final String TAG = "[TalnoRen]" + AppLog.padTag("ForceCaptureSoundHelper");

  private final List<ComponentName> captureActivities = new ArrayList<>();

  private boolean enabled;

  static {
    // Regions in which the capture sound is forced.
    FORCE_CAPTURE_SOUND_REGIONS = new String[] {"JP"};
  }

  private boolean isOnTargetPage() {
    TopActivityTracker tracker = TopActivityTracker.getCurrent();
    if (tracker != null) {
      ComponentName top = tracker.getTopActivity();
      if (top != null) {
        for (ComponentName cam : captureActivities) {
          // Each listed component is compared with the top activity, so any null entries added
          // above must not be dereferenced here.
          if (top.equals(cam)) {
            AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "onTargetPage: " + top);
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Replaces the list from a resource array of flattened component names. An entry that fails to
   * parse adds a null to the list.
   */
  public void loadCameraApps(Context context) {
    captureActivities.clear();
    String[] apps = context.getResources().getStringArray(R.array.camera_apps_activity_list);
    if (apps != null) {
      for (String app : apps) {
        captureActivities.add(ComponentName.unflattenFromString(app));
      }
    }
  }

  private SoundCaptureHelper() {
    enabled = SystemFeatureLoader.RegionChecker.matchesAny(FORCE_CAPTURE_SOUND_REGIONS);
    AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "ShouldReady: " + enabled);
  }

  public static SoundCaptureHelper getInstance() {
    return SingletonHolder.instance;
  }

  public boolean shouldForceCaptureSound() {
    return enabled && isOnTargetPage();
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Holder idiom. The instance is created when getInstance is first called, and the region is
   * evaluated once at that point.
   */
  private static class SingletonHolder {
    private static SoundCaptureHelper instance;

    static {
      instance = new SoundCaptureHelper();
    }
  }
}
