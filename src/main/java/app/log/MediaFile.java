package app.log;

import android.net.Uri;
import android.text.TextUtils;

import app.shot.system.SysEnvironment;
import app.storage.StorageHelper;

import com.coloros.screenshot.common.core.ScreenshotComponent;

import java.io.File;

/**
 * Builds a timestamped file name under a DCIM subfolder, on the SD card or in shared storage as
 * the current setting dictates.
 */
public abstract class MediaFile {
  protected static Uri sharedRoot;
  protected static volatile Boolean sharedUseSdCard;
  protected final long timestamp;
  protected final String baseName;
  protected final String fileName;
  protected String absolutePath;
  protected Uri uri;
  protected String relativePath;

  public MediaFile(ScreenshotComponent screenshotClient, String destFolder, String namePrefix, String suffix) {
    this.timestamp = System.currentTimeMillis();
    String timeStamp = TimeFormat.formatMillis(this.timestamp);
    // A null storage directory means no environment was available, so the name and path fields
    // stay null and the URI falls back to the media store.
    File storageDir = getStorageDir(screenshotClient, destFolder);
    if (storageDir != null) {
      synchronized (MediaFile.class) {
        this.uri = sharedRoot;
      }
      // Example: a prefix of "Shot" gives a base name of "Shot_" followed by the formatted time.
      this.baseName = String.format(namePrefix + "_%s", timeStamp);
      // Example: base "Shot_T" with suffix "a" gives "Shot_T_a.jpg" for a jpg subclass. An empty
      // suffix gives "Shot_T.jpg".
      this.fileName = buildFileName(this.baseName, suffix);
      this.absolutePath = new File(storageDir, this.fileName).getAbsolutePath();
      this.relativePath = buildRelativePath(destFolder);
      return;
    }
    this.baseName = null;
    this.fileName = null;
    this.absolutePath = null;
    this.relativePath = null;
    this.uri = StorageHelper.mediaUri;
  }

  private String buildFileName(String baseName, String suffix) {
    StringBuilder nameBuilder = new StringBuilder(baseName);
    if (!TextUtils.isEmpty(suffix)) {
      nameBuilder.append("_");
      nameBuilder.append(suffix);
    }
    nameBuilder.append(getExtension());
    return nameBuilder.toString();
  }

  public abstract String getExtension();

  /**
   * Refreshes the storage choice first, so sharedUseSdCard is non-null when it is read below.
   */
  public static File getStorageDir(ScreenshotComponent client, String destFolder) {
    refreshStorage(client);
    SysEnvironment sys = client.getEnvironment();
    if (sys != null) {
      synchronized (MediaFile.class) {
        File baseDir = sharedUseSdCard.booleanValue() ? sys.getExternalDcimDirectory() : sys.getPublicDcimDirectory();
        return new File(baseDir, destFolder);
      }
    }
    return null;
  }

  /**
   * When the SD card setting changes, the root URI is reset so it is recomputed for the new
   * location.
   */
  public static synchronized void refreshStorage(ScreenshotComponent client) {
    if (sharedUseSdCard == null
        || sharedUseSdCard.booleanValue() != StorageHelper.getInstance(client.getContext()).isSdcardSwitchOpen()) {
      sharedUseSdCard = Boolean.valueOf(StorageHelper.getInstance(client.getContext()).isSdcardSwitchOpen());
      sharedRoot = null;
    }
    if (sharedRoot == null) {
      sharedRoot =
          sharedUseSdCard.booleanValue() ? StorageHelper.getSdCardUri(client.getContext()) : StorageHelper.mediaUri;
    }
  }

  /**
   * Example: a folder named "X" gives the DCIM directory name, then the separator, then "X".
   */
  public static String buildRelativePath(String folder) {
    return SysEnvironment.DCIM_DIRECTORY + File.separator + folder;
  }

  public Uri getUri() {
    return this.uri;
  }

  public String getFileName() {
    return this.fileName;
  }

  public String getAbsolutePath2() {
    return this.absolutePath;
  }

  public String getRelativePath() {
    return this.relativePath;
  }

  public long getTimestamp() {
    return this.timestamp;
  }
}
