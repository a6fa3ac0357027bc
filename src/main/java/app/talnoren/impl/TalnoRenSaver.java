/*
 * Turns captured bitmaps into MovieShotFile entries and writes FileData bitmaps to disk as JPEG.
 * buildFileData wraps a bitmap with either the given MediaFile or a default Screenshots path whose
 * name comes from the EncryptNameResolver. saveBitmap can work on an RGB_565 copy of the bitmap.
 * It creates the parent directory, compresses the bitmap at quality 80 into the file path, and
 * marks the FileData dirty. Errors while writing are logged and not thrown to the caller.
 */
package app.talnoren.impl;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.coloros.screenshot.common.core.ScreenshotComponent;
import com.coloros.screenshot.common.impl.CaptureType;
import com.coloros.screenshot.common.impl.EncryptNameResolver;

import app.log.AppLog;
import app.log.FileData;
import app.log.Logger2;
import app.log.MediaFile;
import app.log.NameProvider;
import data.MovieShotFile;
import data.MovieShotPathInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 截屏文件保存
 */
public class TalnoRenSaver implements NameProvider {
    /**
     * The tag text is "ImplSave", the same name getClassName returns.
     */
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ImplSave");
    private final ScreenshotComponent host;
    private List<String> pendingNames = new ArrayList<>();
    /**
     * Built from the host component and used by buildFileData to map the caller's file name to the
     * name used in the default path.
     */
    private final EncryptNameResolver pathResolver;

    public TalnoRenSaver(final ScreenshotComponent screenshotComponent) {
        this.host = screenshotComponent;
        pathResolver = new EncryptNameResolver(screenshotComponent);
    }

    /**
     * Uri.fromFile never yields null here. Only the last missing directory level is created,
     * because mkdir (not mkdirs) is used, and its result is ignored.
     */
    private Uri prepareUri(FileData fileData) {
        Uri ret = Uri.fromFile(new File(fileData.getFilePath()));
        File file = new File(fileData.getFilePath());
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdir();
        }
        return ret;
    }

    /**
     * 生成FileData
     */
    public MovieShotFile buildFileData(MediaFile mps, Bitmap bitmap, String fileName) {
        MovieShotFile ret;
        // With no bitmap there is no size to record, so null is returned and the name resolver is
        // never called.
        if (bitmap == null) {
            Logger2.error(TAG, "getFileData bitmap= " + bitmap);
            return null;
        }
        // The name is resolved even when a MediaFile is supplied, in which case the resolved name
        // goes unused.
        String newName = pathResolver.queryEncryptName(fileName);
        MediaFile mediaFile = mps != null ? mps : new MovieShotPathInfo(host, "Screenshots", "Screenshot", newName);
        // The recorded size is the bitmap's own, for example a 1080x2400 bitmap gives a 1080x2400
        // entry.
        ret = new MovieShotFile(CaptureType.TALNOREN_CACHE, mediaFile, bitmap,
                bitmap.getWidth(), bitmap.getHeight());
        return ret;
    }

    public void save(FileData fileData) {
        // save always works on a private copy, so the caller's bitmap is never recycled by it.
        saveBitmap(fileData, true);
    }

    /**
     * When convertWidth is true, an RGB_565 copy is written and recycled in finally. When false,
     * the FileData's own bitmap is written and kept.
     */
    public void saveBitmap(FileData fileData, boolean convertWidth) {
        if (fileData == null) {
            Logger2.error(TAG, "ImplSave FileData= " + fileData);
            return;
        }

        OutputStream out = null;
        // Read once so every log call in this save uses the same setting.
        boolean isLoggable = AppLog.LogCategory.SAVE.isEnabled();

        final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        final int quality = 80;
        InputStream in = null;
        Bitmap bitmap = null;
        try {
            MediaFile mps = fileData.getPathInfo();
            if (convertWidth) {
                // A mutable copy owned here, so the caller's bitmap stays usable.
                bitmap = fileData.getBitmap() != null ? fileData.getBitmap().copy(Bitmap.Config.RGB_565, true) : null;
            } else {
                bitmap = fileData.getBitmap();
            }
            if (bitmap != null) {
                // On the false path this reconfigures the caller's own bitmap, not a copy.
                bitmap.setConfig(Bitmap.Config.RGB_565);
            }

            // A return from inside try still runs finally, so a copy is recycled, but the setDirty
            // call at the end is skipped.
            if (null == mps || bitmap == null || bitmap.isRecycled()) {
                Logger2.errorIf(isLoggable, TAG, "ImplSave fileInfo= " + (mps == null) + ", bitmap= " + (bitmap == null));
                return;
            }

            Logger2.debugIf(isLoggable, TAG, " : fileData=" + fileData);
            final Uri mediaStoreUri = prepareUri(fileData);
            if (null == mediaStoreUri) {
                Logger2.debugIf(isLoggable, TAG, "Create file from mediaStore failed");
                return;
            }

            // Opens the path directly, so any existing file there is overwritten.
            out = new FileOutputStream(fileData.getFilePath());
            Logger2.debugIf(isLoggable, TAG, " : (" + bitmap.getWidth() + "," + bitmap.getHeight() + ")");

            Logger2.debugIf(isLoggable, TAG, " : startCountDown bitmap.compress");
            // The compress result is only logged. A false result still leads on to setDirty.
            final boolean bRet = bitmap.compress(format, quality, out);
            Logger2.debugIf(isLoggable, TAG, " : end bitmap.compress, result=" + bRet);

            out.flush();
            out.close();
            // Clearing out after closing keeps finally from closing the stream a second time.
            out = null;

            in = new FileInputStream(fileData.getFilePath());
        } catch (OutOfMemoryError oom) {
            // OutOfMemoryError is caught so that a save that runs out of memory returns normally
            // to the caller and still reaches setDirty.
            try {
                AppLog.logDebug(AppLog.LogCategory.SAVE, TAG, " ERROR : " + Log.getStackTraceString(oom));
            } catch (OutOfMemoryError logOom) {
                // the stack trace itself could not be built, log a short message instead
                AppLog.logDebug(AppLog.LogCategory.SAVE, TAG, " ERROR : OutOfMemoryError@" + getClassName());
            }
        } catch (IOException e) {
            AppLog.logDebug(AppLog.LogCategory.SAVE, TAG, " ERROR : " + Log.getStackTraceString(e));
        } catch (NullPointerException npe) {
            AppLog.logDebug(AppLog.LogCategory.SAVE, TAG, " NullPointerException : " + Log.getStackTraceString(npe));
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.SAVE, TAG, " ERROR : " + Log.getStackTraceString(e));
        } finally {
            // out is non-null only when an exception came between opening and the normal close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    AppLog.logDebug(AppLog.LogCategory.SAVE, TAG, " ERROR : " + Log.getStackTraceString(e));
                }
            }
            // Only the copy made on the convertWidth path is recycled. A bitmap owned by the
            // caller is left alone.
            if (convertWidth) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    try {
                        bitmap.recycle();
                    } catch (RuntimeException re) {
                        AppLog.logDebug(AppLog.LogCategory.SAVE, TAG, " recycle ERROR : " + Log.getStackTraceString(re));
                    }
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    AppLog.logDebug(AppLog.LogCategory.SAVE, TAG, " ERROR : " + Log.getStackTraceString(e));
                }
            }
        }

        // Reached after a normal write or a caught error, but not after the null check or the
        // early returns inside try.
        fileData.setDirty(true);
        Logger2.debugIf(isLoggable, TAG, " : startCountDown end");
    }

    @Override
    public String getClassName() {
        return "ImplSave";
    }
}
