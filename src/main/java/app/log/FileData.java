package app.log;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;

import com.coloros.screenshot.common.impl.CaptureType;

/**
 * A captured image with its file location, size and state flags.
 */
public class FileData {
  public interface CleanupListener {
    public void release();
  }

  private static final String TAG = "[TalnoRen]" + AppLog.padTag("FileData");

  private final CaptureType owner;

  private final MediaFile pathInfo;

  private final Point size;

  private boolean dirty;

  protected Bitmap bitmap;

  private boolean released;

  private Uri uri;

  private int orientation;

  private CleanupListener cleanupListener;

  public FileData(CaptureType owner, MediaFile pathInfo, Bitmap bitmap, int width, int height) {
    this.uri = null;
    this.cleanupListener = null;
    this.released = false;
    this.dirty = false;
    this.orientation = 0;

    this.owner = owner;
    this.pathInfo = pathInfo;
    this.bitmap = bitmap;
    this.size = new Point(width, height);
  }

  /**
   * Runs the cleanup listener, if one is set, and then marks the data released. The bitmap is left
   * as it is.
   */
  public void release() {
    if (cleanupListener != null) {
      cleanupListener.release();
    }
    released = true;
  }

  /**
   * The bitmap must be non-null. After this call getBitmap returns null.
   */
  public void recycleBitmap() {
    bitmap.recycle();
    bitmap = null;
  }

  public void setUri(Uri uri) {
    AppLog.logVerbose(AppLog.LogCategory.DATA, TAG, "setUri=" + uri);
    this.uri = uri;
  }

  public String toString() {
    return ("FileData[" + owner) + (" : base uri=" + pathInfo.getUri())
        + (" : relative path=" + pathInfo.getRelativePath()) + (" : path=" + pathInfo.getAbsolutePath2())
        + (", size=" + size) + (", uri=" + uri) + "]";
  }

  /**
   * Returns the base collection URI from the file info. Use getCurrentUri for the URI set by
   * setUri.
   */
  public Uri getUri() {
    return pathInfo.getUri();
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public MediaFile getPathInfo() {
    return pathInfo;
  }

  public int getOrientation() {
    return orientation;
  }

  public CaptureType getOwner() {
    return owner;
  }

  public String getFileName() {
    return pathInfo.getFileName();
  }

  public String getFilePath() {
    return pathInfo.getAbsolutePath2();
  }

  public String getRelativePath() {
    return pathInfo.getRelativePath();
  }

  /**
   * Returns a copy, so callers cannot change the stored size.
   */
  public Point getSize() {
    return new Point(size);
  }

  public long getCreateTime() {
    return pathInfo.getTimestamp();
  }

  public Uri getCurrentUri() {
    return uri;
  }

  public boolean isReleased() {
    return released;
  }

  public boolean isDirty() {
    return dirty;
  }

  public void setCleanupListener(CleanupListener listener) {
    cleanupListener = listener;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }
}
