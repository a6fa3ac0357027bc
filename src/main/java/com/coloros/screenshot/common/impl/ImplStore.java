/*
 * Publishes a finished image file to the media store and notifies the gallery. store() checks the
 * file, measures its real size by opening it, and updates the media row with modification time,
 * size and a cleared pending flag. It then connects a media scanner and sends an album-changed
 * broadcast. The scanner callback reads savedPath, which store() sets while holding the object
 * lock, so the scan targets the most recently stored file.
 */
package com.coloros.screenshot.common.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import app.log.AppLog;
import app.log.FileData;
import app.log.Logger2;

import com.coloros.screenshot.common.core.ScreenshotComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 将文件写入媒体库并通知相册
 */
public class ImplStore {
    private final static String logTag = "[TalnoRen]" + AppLog.padTag("ImplStore");
    private final ScreenshotComponent context;
    /**
     * Connecting triggers onMediaScannerConnected, which scans savedPath as image/jpeg; the
     * scan-completed callback disconnects so a later store can connect again.
     */
    private MediaScannerConnection scanner;
    private String savedPath = null;

    public ImplStore(ScreenshotComponent context) {
        this.context = context;
        this.scanner = new MediaScannerConnection(context.getContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                if(savedPath != null) {
                    scanner.scanFile(savedPath, "image/jpeg");
                }
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                scanner.disconnect();
                AppLog.logVerbose(AppLog.LogCategory.SAVE, logTag, "scanCompleted:"+path+";;"+uri);
            }
        });
    }

    /**
     * Sends an explicit broadcast, carrying the file path as DATA, to a single gallery package;
     * its log is suppressed for dump files.
     */
    private void sendAlbumDataChanged(String filePath, CaptureType owner, boolean isDump) {
        Logger2.debugIf(!isDump && AppLog.LogCategory.BROADCAST.isEnabled(), logTag, "sendAlbumDataChanged "+owner+" : "+filePath);
        Intent intent = new Intent();
        intent.setAction("coloros.intent.action.gallery3d.ALBUM_DATA_CHANGED");
        intent.putExtra("DATA", filePath);
        intent.setPackage("com.coloros.gallery3d");
        this.context.sendBroadcast(intent);
    }

    /**
     * Returns early, doing nothing, when the file is null, has no URI yet, is already released, or
     * no resolver is available. Save logs stay off for dump files.
     */
    public synchronized void store(FileData file) {
        if(file == null) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, logTag, "ImplStore : file is null");
            return;
        }
        final CaptureType owner = file.getOwner();
        final boolean isDump = owner == CaptureType.DUMP;
        final boolean enabled = !isDump && AppLog.LogCategory.SAVE.isEnabled();
        Uri uri = file.getCurrentUri();
        if(uri == null) {
            Logger2.debugIf(enabled, logTag, "ImplStore : file not created yet.");
            return;
        }
        if(file.isReleased()) {
            Logger2.debugIf(enabled, logTag, "ImplStore : file "+uri+" save for long time and delete failed, with no need for store");
            return;
        }
        ContentResolver contentResolver = this.context.getContentResolver();
        if(contentResolver == null) {
            Logger2.debugIf(enabled, logTag, "ImplStore : contentResolver null");
            return;
        }
        AppLog.logVerbose(AppLog.LogCategory.STORE, logTag, "ImplStore " + owner + " : file="+file);
        ContentValues values = new ContentValues();
        savedPath = file.getFilePath();
        // Starting value from the file data, replaced by the stream's available() count when the
        // file can be opened.
        int fileSize = file.getOrientation();
        InputStream in = null;
        try {
            // The URI is tried first, and if it is not found the file path is opened directly. A
            // FileNotFoundException from that second open reaches the outer catch, which deletes
            // the media row, while the update below still runs.
            try {
                in = contentResolver.openInputStream(uri);
            } catch (FileNotFoundException e) {
                in = contentResolver.openInputStream(Uri.fromFile(new File(file.getFilePath())));
            }
            if (in != null) {
                fileSize = in.available();
                AppLog.logVerbose(AppLog.LogCategory.STORE, logTag, "ImplStore " + owner + "check file size again: " + fileSize);
                // Nulling the stream after closing it stops the finally block from closing it a
                // second time.
                in.close();
                in = null;
            } else {
                AppLog.logDebug(AppLog.LogCategory.STORE, logTag, "ImplStore " + owner + " uri->inputStream is null");
            }
        } catch (FileNotFoundException e) {
            AppLog.logDebug(AppLog.LogCategory.STORE, logTag, "ImplStore " + owner + " ERROR : " + Log.getStackTraceString(e));
            contentResolver.delete(uri, null, null);
        }catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.STORE, logTag, "ImplStore " + owner + " ERROR : " + Log.getStackTraceString(e));
        }finally {
            try {
                if(in != null) {
                    in.close();
                }
            }catch (IOException e) {
                AppLog.logDebug(AppLog.LogCategory.STORE, logTag, "ImplStore " + owner + " ERROR : " + Log.getStackTraceString(e));
            }
        }

        try {
            // Media store dates are in seconds, so a create time of 5,500 ms is stored as 5.
            values.put(MediaStore.Images.Media.DATE_MODIFIED, file.getCreateTime()/1000);
            values.put(MediaStore.Images.Media.SIZE, fileSize);
            // Clearing the pending flag makes the entry visible to other apps.
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            contentResolver.update(uri, values, null, null);
            scanner.connect();
            // The second update repeats the same values on a URI that carries notifyMtp=1.
            uri = uri.buildUpon().appendQueryParameter("notifyMtp", "1").build();
            contentResolver.update(uri, values, null, null);
            AppLog.logVerbose(AppLog.LogCategory.STORE, logTag, "ImplStore " + owner + " values:" + values.toString());
            sendAlbumDataChanged(this.savedPath, owner, isDump);
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.STORE, logTag, "ImplStore " + owner + " ERROR : " + Log.getStackTraceString(e));
        }finally {
            // Runs even after a failure, emptying the values map.
            values.clear();
        }
    }
}
