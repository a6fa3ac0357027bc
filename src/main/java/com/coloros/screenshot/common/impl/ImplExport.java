/*
 * Saves a debug bitmap as a JPEG under Screenshots/Dump through a MediaSaver built with the dump
 * capture type, then hands the file to ImplStore so it is published to the media store.
 */
package com.coloros.screenshot.common.impl;

import android.graphics.Bitmap;

import app.log.AppLog;
import app.log.FileData;
import app.log.JpgFile;
import app.log.Logger2;
import app.log.NameProvider;

import com.coloros.screenshot.common.core.ScreenshotComponent;

import java.io.File;

public class ImplExport implements NameProvider {
    private final static String logTag = "[TalnoRen]" + AppLog.padTag("CacheDynamic");
    private static final String dumpDir = "Screenshots" + File.separator + "Dump";
    private final ScreenshotComponent context;
    private final MediaSaver exporter;
    private final ImplStore store;

    public ImplExport(ScreenshotComponent context) {
        this.context = context;
        this.exporter = new MediaSaver(context, CaptureType.DUMP);
        this.store = new ImplStore(context);
    }

    @Override
    public String getClassName() {
        return "ImplExport";
    }

    /**
     * A null bitmap is skipped. The store step runs only when buildFileData returned a file, and
     * the log line reports the file or null.
     */
    public void exportBitmap(String name, Bitmap bitmap) {
        if(bitmap==null) {
            return;
        }
        FileData file = this.exporter.buildFileData(new JpgFile(context, dumpDir, name, null), bitmap, null);
        this.exporter.save(file);
        if(file != null) {
            store.store(file);
        }
        Logger2.debug(logTag, "Export to "+file);
    }
}
