/*
 * Deletes a saved file's media entry through a content resolver, then releases the file data and
 * logs the deleted-row count or any error.
 */
package com.coloros.screenshot.common.impl;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import app.log.AppLog;
import app.log.FileData;
import app.log.NameProvider;

import com.coloros.screenshot.common.core.ScreenshotComponent;

public class ImplDelete implements NameProvider{
    private final static String logTag = "[TalnoRen]" + AppLog.padTag("ImplDelete");
    private final ScreenshotComponent context;

    public ImplDelete(ScreenshotComponent context) {
        this.context = context;
    }

    @Override
    public String getClassName() {
        return "ImplDelete";
    }

    /**
     * A null file is ignored, and when no resolver is passed the host's is used. The count stays
     * -1 when the file has no URI or no resolver is found. The file is released even when nothing
     * was deleted, and exceptions are logged, not thrown.
     */
    public void deleteFile(FileData file, ContentResolver cr) {
        if(file == null) {
            return;
        }
        int count = -1;
        try {
            Uri uri = file.getCurrentUri();
            if(uri != null) {
                if(cr == null) {
                    cr = context.getContentResolver();
                }
                if(cr != null) {
                    count = cr.delete(uri, null, null);
                }
            }
            file.release();
            AppLog.logVerbose(AppLog.LogCategory.DELETE, logTag, "ImplDelete : "+file+" ("+uri+")="+count);
        }catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.DELETE, logTag, "ImplDelete ERROR : "+ Log.getStackTraceString(e));
        }
    }

    /**
     * Uses the host's content resolver.
     */
    public void delete(FileData file) {
        deleteFile(file, null);
    }
}
