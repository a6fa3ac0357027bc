/*
 * Saves a captured bitmap as a JPEG through the platform media store, checks that data landed, and
 * removes the entry if not. buildFileData wraps a bitmap in a FileData and creates a default media
 * file named with the alternate name from EncryptNameResolver when none is given. saveFile then
 * inserts a pending media row, streams the compressed bitmap into it and reopens it to confirm
 * that bytes exist. For ordinary screenshots the write can pause while a listed app is in front.
 * The FileData is updated in place with its new uri and dirty flag.
 */
package com.coloros.screenshot.common.impl;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.lanmenix.talnoren.R;
import com.coloros.screenshot.common.core.ScreenshotComponent;

import app.log.AppLog;
import app.log.FileData;
import app.log.JpgFile;
import app.log.Logger2;
import app.log.MediaFile;
import app.log.NameProvider;
import app.shot.system.TopActivityTracker;
import app.log.ShotUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaSaver implements NameProvider {
    private static final String logTag = "[TalnoRen]" + AppLog.padTag("ImplSave");
    /**
     * Refilled from the resource array on every delaySaveIfNeeded call, so it holds only the
     * latest list of names that trigger the pause.
     */
    private List<String> delayPackages = new ArrayList();
    private final ScreenshotComponent context;
    private final CaptureType shotType;
    private final EncryptNameResolver encryptNameProvider;

    @Override
    public String getClassName() {
        return "ImplSave";
    }

    public MediaSaver(ScreenshotComponent context, CaptureType shotType) {
        this.context = context;
        this.shotType = shotType;
        this.encryptNameProvider = new EncryptNameResolver(context);
    }

    /**
     * Blocks the saving thread for 1500 ms when the tracked top activity matches an entry of the
     * delay list. With no tracker or no top activity it returns at once, and an interrupt only
     * ends the pause early and is logged.
     */
    private void delaySaveIfNeeded() {
        String[] delayPackageArr = this.context.getResources().getStringArray(R.array.delay_save_package);
        this.delayPackages.clear();
        this.delayPackages.addAll(Arrays.asList(delayPackageArr));
        TopActivityTracker tats = TopActivityTracker.getCurrent();
        if (tats != null) {
            ComponentName topComponent = tats.getTopActivity();
            if (topComponent != null && ShotUtils.isComponentInList(this.delayPackages, topComponent)) {
                AppLog.logVerbose(AppLog.LogCategory.SAVE, logTag, "ImplSave start sleep:" + topComponent.getPackageName());
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    AppLog.logDebug(AppLog.LogCategory.SAVE, logTag, "ImplSave " + this.shotType + "Sleep ERROR : " + Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Inserts a row into the collection uri already held by fileInfo. The row is marked pending
     * and described as a JPEG with the file's name, capture time, pixel size and relative path.
     * The returned row uri is then stored back into fileInfo, replacing the collection uri, so a
     * null resolver or a failed insert stores and returns null.
     */
    public static Uri insertMediaEntry(ScreenshotComponent context, FileData fileInfo) {
        ContentResolver resolver = context.getContentResolver();
        Uri contentUri = fileInfo.getUri();
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", fileInfo.getFileName());
        contentValues.put("_display_name", fileInfo.getFileName());
        contentValues.put("datetaken", Long.valueOf(fileInfo.getCreateTime()));
        contentValues.put("mime_type", "image/jpeg");
        contentValues.put("width", Integer.valueOf(fileInfo.getSize().x));
        contentValues.put("height", Integer.valueOf(fileInfo.getSize().y));
        contentValues.put("relative_path", fileInfo.getRelativePath());
        contentValues.put("is_pending", Integer.valueOf(1));
        Uri uri = null;
        if (resolver != null) {
            uri = resolver.insert(contentUri, contentValues);
        }
        AppLog.logVerbose(AppLog.LogCategory.SAVE, logTag, "contentResolver " + resolver + ";;uri: " + uri + ";; ContentValues:" + contentValues.toString());
        fileInfo.setUri(uri);
        return uri;
    }

    /**
     * Returns null for a null bitmap without querying the provider; otherwise the alternate name
     * is looked up even when a media file is passed in, though only the default file uses it.
     */
    public FileData buildFileData(MediaFile mediaFile, Bitmap bitmap, String pkgName) {
        if (bitmap == null) {
            Logger2.error(logTag, "getFileData bitmap= " + bitmap);
            return null;
        }
        String encryptName = this.encryptNameProvider.queryEncryptName(pkgName);
        if (mediaFile == null) {
            mediaFile = new JpgFile(this.context, "Screenshots", "Screenshot", encryptName);
        }
        return new FileData(this.shotType, mediaFile, bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    public void save(FileData fileInfo) {
        saveFile(fileInfo, true);
    }

    /**
     * releaseBmp decides whether the bitmap is recycled once the save ends; save passes true. The
     * early returns inside the try still run the finally block but skip the dirty flag at the end,
     * while caught exceptions fall through to it.
     */
    public void saveFile(FileData fileInfo, boolean releaseBmp) {
        if (fileInfo == null) {
            Logger2.error(logTag, "ImplSave FileData= " + fileInfo);
            return;
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // Logging for this call is muted for DUMP captures and when the save log category is off.
        final boolean enable = this.shotType != CaptureType.DUMP && AppLog.LogCategory.SAVE.isEnabled();
        Logger2.debugIf(enable, logTag, "ImplSave " + this.shotType + " : start begin : " + fileInfo.getFileName() + ", format= " + format.name());
        Bitmap bitmap = null;
        OutputStream bufOut = null;
        InputStream inputStream = null;
        try {
            MediaFile pathInfo = fileInfo.getPathInfo();
            bitmap = fileInfo.getBitmap();
            if (pathInfo == null || bitmap == null || bitmap.isRecycled()) {
                Logger2.errorIf(enable, logTag, "ImplSave fileInfo= " + (pathInfo == null) + ", bitmap= " + (bitmap == null));
                return;
            }
            Logger2.debugIf(enable, logTag, "ImplSave " + this.shotType + " : fileData=" + fileInfo);
            Uri fileUri = insertMediaEntry(this.context, fileInfo);
            if (fileUri == null) {
                Logger2.debugIf(enable, logTag, "Create file from mediaStore failed");
                return;
            }
            ContentResolver contentResolver = this.context.getContentResolver();
            if (contentResolver == null) {
                Logger2.debugIf(enable, logTag, "Get ContentResolver failed.");
                return;
            }
            bufOut = contentResolver.openOutputStream(fileUri);
            if (bufOut == null) {
                Logger2.debugIf(enable, logTag, "Get openOutputStream failed.");
                return;
            }
            Logger2.debugIf(enable, logTag, "ImplSave " + this.shotType + " : (" + bitmap.getWidth() + "," + bitmap.getHeight() + ")");
            // The pause comes after the row and output stream exist but before any bytes are
            // written, so the entry stays empty while it lasts.
            if (CaptureType.SCREENSHOT.equals(this.shotType)) {
                delaySaveIfNeeded();
            }
            Logger2.debugIf(enable, logTag, "ImplSave " + this.shotType + " : start bitmap.compress");
            boolean compressResult = bitmap.compress(format, 100, bufOut);
            Logger2.debugIf(enable, logTag, "ImplSave " + this.shotType + " : end bitmap.compress" + ", result=" + compressResult);
            bufOut.flush();
            // Closing before the read-back lets the new input stream see the written bytes;
            // clearing the reference keeps the finally block from closing the stream a second
            // time.
            bufOut.close();
            bufOut = null;
            // Read the saved entry back to check that data was written
            int available = -1;
            inputStream = contentResolver.openInputStream(fileUri);
            if (inputStream != null) {
                available = inputStream.available();
                Logger2.debugIf(enable, logTag, "ImplSave " + this.shotType + " : double check saved uri" + ", inputStream.available=" + available);
            }
            // Zero bytes, no stream at all (available stays -1) or a failed compress each lead to
            // deleting the entry through ImplDelete.
            if (available <= 0 || !compressResult) {
                Logger2.errorIf(enable, logTag, "ImplSave " + this.shotType + " : Save bitmap fail, try to delete incorrect file : " + fileInfo.getFileName());
                new ImplDelete(this.context).deleteFile(fileInfo, contentResolver);
            } else {
                fileInfo.setOrientation(available);
            }
        } catch (OutOfMemoryError e) {
            // Building the stack trace string can itself run out of memory, so an inner catch
            // falls back to a fixed message naming the class.
            try {
                AppLog.logDebug(AppLog.LogCategory.SAVE, logTag, "ImplSave " + this.shotType + " ERROR : " + Log.getStackTraceString(e));
            } catch (OutOfMemoryError oom) {
                AppLog.logDebug(AppLog.LogCategory.SAVE, logTag, "ImplSave " + this.shotType + " ERROR : OutOfMemoryError@" + getClassName());
            }
        } catch (IOException e) {
            AppLog.logDebug(AppLog.LogCategory.SAVE, logTag, "ImplSave " + this.shotType + " ERROR : " + Log.getStackTraceString(e));
        } catch (NullPointerException e) {
            AppLog.logDebug(AppLog.LogCategory.SAVE, logTag, "ImplSave " + this.shotType + " NullPointerException : " + Log.getStackTraceString(e));
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.SAVE, logTag, "ImplSave " + this.shotType + " ERROR : " + Log.getStackTraceString(e));
        } finally {
            if (bufOut != null) {
                try {
                    bufOut.close();
                } catch (IOException ex) {
                    AppLog.logDebug(AppLog.LogCategory.SAVE, logTag, "ImplSave " + this.shotType + " ERROR : " + Log.getStackTraceString(ex));
                }
            }
            // Runs on every path once the bitmap was read, failures included, so a caller passing
            // true must not use the bitmap after saveFile returns.
            if (releaseBmp && bitmap != null && !bitmap.isRecycled()) {
                try {
                    bitmap.recycle();
                } catch (RuntimeException ex) {
                    AppLog.logDebug(AppLog.LogCategory.SAVE, logTag, "ImplSave " + this.shotType + " recycle ERROR : " + Log.getStackTraceString(ex));
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    AppLog.logDebug(AppLog.LogCategory.SAVE, logTag, "ImplSave " + this.shotType + " ERROR : " + Log.getStackTraceString(ex));
                }
            }
        }
        fileInfo.setDirty(true);
        Logger2.debugIf(enable, logTag, "ImplSave " + this.shotType + " : start end");
    }

}
