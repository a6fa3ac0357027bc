package app.log;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.shot.system.TopActivityTracker;

import com.coloros.screenshot.common.core.ScreenshotComponent;

import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;

public class AppInfoReporter {
  private static final String TAG = "[TalnoRen]" + AppLog.padTag("DataUtils");

  /**
   * Records the package name and app label of the top activity along with the entry type. A null
   * tracker skips everything, including the event.
   */
  public static void reportAppInfo(TopActivityTracker tracker, ScreenshotComponent client, String entryType) {
    if (tracker == null) {
      return;
    }
    String packageName = null;
    String appName = null;
    ComponentName topActivity = tracker.getTopActivity();
    String commitData = null;
    // When no top activity is known, both package and app name stay null and are still logged and
    // sent.
    if (topActivity != null) {
      commitData = topActivity.getPackageName();
      PackageManager pm = client.getContext().getPackageManager();
      // An empty package name skips the label lookup, leaving appName null while packageName is
      // still sent as empty.
      if (pm != null && !commitData.isEmpty()) {
        try {
          ApplicationInfo appInfo = pm.getApplicationInfo(commitData, PackageManager.GET_META_DATA);
          if (appInfo != null) {
            appName = pm.getApplicationLabel(appInfo).toString();
          }
        } catch (PackageManager.NameNotFoundException e) {
          AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, "commitTopActivity Error:" + e.getMessage());
        }
      }
      packageName = commitData;
    }
    AppLog.logVerbose(AppLog.LogCategory.STATE, TAG,
        ("packageName: " + packageName) + (", appName: " + appName) + (", type:" + entryType));
    // The event is recorded only when the component has an event session.
    EventRecorder eventRecorder = client.getEventSession();
    if (eventRecorder != null) {
      EventParams params = new EventParams();
      params.put("PackageName", packageName);
      params.put("AppName", appName);
      params.put("EnterType", entryType);
      eventRecorder.addEvent(EventType.APPINFO, params);
    }
  }
}
