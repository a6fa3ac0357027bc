/*
 * Process-wide singleton that answers display queries for the screenshot code, mostly from a
 * ScreenshotContext set from outside, with fixed fallbacks when none is set. The nav-bar
 * visibility snapshot and the refresh-rate mode are captured only inside setScreenshotContext, so
 * they keep their initial values until that call. Real display metrics are pushed in through
 * updateRealMetrics and returned as stored. The density comparison is computed once and then
 * cached.
 */
package app.talnoren;

import android.content.Context;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

import app.feature.SystemFeatureLoader;
import app.log.AppLog;
import app.shot.exception.InitException;
import app.window2.WindowHelper;

public class DisplayUtils {
  private static final String TAG = "[TalnoRen]" + AppLog.padTag("DisplayUtils");
  /**
   * Nav-bar visibility recorded when the context was set, consulted by getNavBarHeight(true).
   */
  private boolean navBarVisible = false;
  private ScreenshotContext screenshotContext = null;
  /**
   * Cached result of isDisplaySizeLargerThanDefault; it is meaningful only after metricsChecked
   * becomes true.
   */
  private volatile boolean largerThanDefault = false;
  private volatile boolean metricsChecked = false;
  /**
   * Refresh mode code 1, 2 or 3 chosen by loadScreenRefreshRate. It stays 1 until a context on a
   * 90 Hz or 120 Hz capable device is set.
   */
  private int screenRefreshRate = 1;
  private DisplayMetrics realMetrics = null;

  /**
   * The instance is created when this holder class is first initialized, on the first getInstance
   * call, and the JVM makes that class initialization thread-safe.
   */
  private static class InstanceHolder {
    private static DisplayUtils instance = new DisplayUtils();
  }

  public static DisplayUtils getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * Maps rotation 1 to 270, 2 to 180 and 3 to 90, with 0 and any other value giving 0.
   */
  public static int toDegrees(int rotation) {
    if (rotation == 1) {
      return 270;
    }
    if (rotation == 2) {
      return 180;
    }
    if (rotation == 3) {
      return 90;
    }
    return 0;
  }

  public static boolean isScreenRefreshSupported(int rateMode) {
    return false;
  }

  /**
   * Reads the default display's rate through the context's window manager, and gives 60 when the
   * context, its Context or the window manager is missing.
   */
  public float getDisplayRefreshRate() {
    ScreenshotContext screenshotContext = this.screenshotContext;
    if (screenshotContext != null) {
      Context context = screenshotContext.getContext();
      if (context != null) {
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        if (windowManager != null) {
          return windowManager.getDefaultDisplay().getRefreshRate();
        }
      }
    }
    return 60.0f;
  }

  public int getNavBarHeight(boolean useInitialVisibility) {
    ScreenshotContext screenshotContext = this.screenshotContext;
    // With useInitialVisibility true, a nav bar that was visible when the context was set also
    // counts. Otherwise only current visibility counts. Returns 0 when the bar is hidden or the
    // context or shared data is missing.
    if (screenshotContext != null && ((useInitialVisibility && this.navBarVisible) || screenshotContext.isNavigationBarVisible())) {
      SharedData sharedData = this.screenshotContext.getSharedData();
      if (sharedData != null) {
        return sharedData.getNavigationbarHeight();
      }
    }
    return 0;
  }

  public int getNavBarHeightDefault() {
    return getNavBarHeight(false);
  }

  public DisplayMetrics getRealMetrics() {
    return this.realMetrics;
  }

  /**
   * Prefers metrics stored through updateRealMetrics, and otherwise logs and falls back to the
   * context's resource metrics.
   */
  public DisplayMetrics getScreenMetrics(Context context) {
    DisplayMetrics realMetrics = getRealMetrics();
    if (realMetrics != null) {
      return realMetrics;
    }
    AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "getScreenMetrics ERROR: fail to get real DisplayMetrics.");
    return context.getResources().getDisplayMetrics();
  }

  public int getRefreshRateDefault() {
    return getScreenRefreshRate(true);
  }

  public int getScreenOrientation() {
    if (this.screenshotContext != null) {
      return this.screenshotContext.getScreenOrientation();
    }
    return 7;
  }

  public int getScreenRotation() {
    ScreenshotContext screenshotContext = this.screenshotContext;
    if (screenshotContext != null) {
      return screenshotContext.getScreenRotation();
    }
    return 0;
  }

  /**
   * Returns the shared data's status-bar height, or 0 when context or shared data is missing.
   */
  public int getSharedLayoutValue() {
    ScreenshotContext screenshotContext = this.screenshotContext;
    if (screenshotContext != null) {
      SharedData sharedData = screenshotContext.getSharedData();
      if (sharedData != null) {
        return sharedData.getStatusbarHeight();
      }
    }
    return 0;
  }

  private int getScreenRefreshRate(boolean log) {
    if (log) {
      AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "getScreenRefreshRate : " + this.screenRefreshRate);
    }
    return this.screenRefreshRate;
  }

  public boolean isDisplaySizeLargerThanDefault(Context context) {
    // Computed only once, so later calls return the cached answer even when given a different
    // context.
    if (!this.metricsChecked) {
      int defaultDensity = 0;
      try {
        defaultDensity = WindowHelper.getDisplayDensity(0);
      } catch (InitException e) {
        AppLog.logVerbose(AppLog.LogCategory.ERROR, TAG, "isDisplaySizeLargerThanDefault UnSupportedApiVersionException ERROR:" + e.getMessage());
      } catch (RemoteException e2) {
        AppLog.logVerbose(AppLog.LogCategory.ERROR, TAG, "isDisplaySizeLargerThanDefault RemoteException ERROR:" + e2.getMessage());
      }
      // If the default density could not be read, it stays 0, so any positive densityDpi counts as
      // larger; otherwise, for example, default 420 and current 480 give true.
      if (context.getResources().getDisplayMetrics().densityDpi > defaultDensity) {
        this.largerThanDefault = true;
      }
      this.metricsChecked = true;
    }
    return this.largerThanDefault;
  }

  public boolean isSharedFlagSet() {
    ScreenshotContext screenshotContext = this.screenshotContext;
    if (screenshotContext != null) {
      SharedData sharedData = screenshotContext.getSharedData();
      if (sharedData != null) {
        return sharedData.isHeteromorphism();
      }
    }
    return false;
  }

  private void loadScreenRefreshRate() {
    int defaultMode;
    if (this.screenshotContext == null) {
      return;
    }
    Context context = this.screenshotContext.getContext();
    if (context == null) {
      return;
    }
    boolean support120Hz = SystemFeatureLoader.SystemFeature.SCREEN_SUPPORT_120HZ.isSupported(context);
    boolean support90Hz = SystemFeatureLoader.SystemFeature.SCREEN_SUPPORT_90HZ.isSupported(context);
    AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "loadScreenRefreshRate: support120Hz=" + support120Hz);
    AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "loadScreenRefreshRate: support90Hz=" + support90Hz);
    // A device with neither 90 Hz nor 120 Hz support always gets mode 1, without reading the
    // setting.
    if (!support90Hz && !support120Hz) {
      this.screenRefreshRate = 1;
      return;
    }
    if (support120Hz) {
      defaultMode = 3;
    } else {
      defaultMode = 1;
    }
    // When the setting is unset, its fallback is 3 on 120 Hz devices and 1 otherwise. On a 90
    // Hz-only device this yields 1, which maps to mode 2.
    int screenRefreshRate = Settings.Secure.getInt(context.getContentResolver(), "coloros_screen_refresh_rate", defaultMode);
    AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "loadScreenRefreshRate: rateMode=" + screenRefreshRate);
    // Setting 0 gives 3 on 120 Hz devices and 2 otherwise. Setting 1 gives 2, setting 3 gives 3,
    // and any other value gives 1.
    if (screenRefreshRate != 0) {
      if (screenRefreshRate != 1) {
        if (screenRefreshRate != 3) {
          this.screenRefreshRate = 1;
        } else {
          this.screenRefreshRate = 3;
        }
      } else {
        this.screenRefreshRate = 2;
      }
    } else {
      this.screenRefreshRate = support120Hz ? 3 : 2;
    }
    AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "loadScreenRefreshRate: mScreenRefreshRate=" + this.screenRefreshRate);
  }

  /**
   * Passing null clears the context but leaves navBarVisible and screenRefreshRate at their
   * previous values.
   */
  public void setScreenshotContext(ScreenshotContext screenshotContext) {
    this.screenshotContext = screenshotContext;
    if (this.screenshotContext != null) {
      this.navBarVisible = screenshotContext.isNavigationBarVisible();
      loadScreenRefreshRate();
    }
  }

  /**
   * Stores the reference as given. Null makes getScreenMetrics fall back to resource metrics.
   */
  public void updateRealMetrics(DisplayMetrics displayMetrics) {
    this.realMetrics = displayMetrics;
    AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "updateRealMetrics: " + displayMetrics);
  }

  /**
   * Private so that only the holder class creates the instance.
   */
  private DisplayUtils() {
  }
}
