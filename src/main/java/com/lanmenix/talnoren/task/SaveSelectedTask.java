/*
 * Moves each selected shot from its current path into the "Screenshots" storage directory by
 * renaming the file. After each successful move, the shot's path info is updated, a media entry is
 * inserted, and the image store records it. Moved shots are then taken out of the selection's list
 * of all files. onFinish sends an empty message 4. Runs on the SAVER thread.
 */
package com.lanmenix.talnoren.task;

import com.coloros.screenshot.common.impl.EncryptNameResolver;
import com.coloros.screenshot.common.impl.ImplStore;
import com.coloros.screenshot.common.impl.MediaSaver;

import data.MovieShotFile;
import data.MovieShotPathInfo;
import data.MovieShotSelection;

import service.TalnorenService;

import app.thread.EventListener;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SaveSelectedTask extends TalnorenTask {
    private final ImplStore imageStore;
    private final EncryptNameResolver mediaManager;

    public SaveSelectedTask(TalnorenService context, String logTag, AppLog.LogCategory logLevel) {
        super(context, logTag, logLevel);
        imageStore = new ImplStore(context);
        mediaManager = new EncryptNameResolver(context);
    }


    @Override
    protected void onExecute(ConcurrentBundle data) {
        List<MovieShotFile> shots = MovieShotSelection.getInstance().getSelectedFiles();
        List<MovieShotFile> moved = new ArrayList<>();
        // The encrypted name for this package is queried once, before any file is moved.
        mediaManager.queryEncryptName(handler.getPackageName());
        for (MovieShotFile file : shots) {
            String currPath = file.getFilePath();
            File fromFile = new File(currPath);
            // The target keeps the shot's file name inside the "Screenshots" storage directory.
            File toFile = new File(MediaFile.getStorageDir(handler, "Screenshots"), file.getFileName());
            // The path info, media entry and store are updated only if the rename succeeds.
            if (fromFile.renameTo(toFile)) {
                ((MovieShotPathInfo) file.getPathInfo()).moveTo(toFile, "Screenshots");
                MediaSaver.insertMediaEntry(handler, file);
                imageStore.store(file);
                moved.add(file);
            }
        }
        // Shots whose rename failed stay in the list of all files.
        MovieShotSelection.getInstance().getAllFiles().removeAll(moved);
        super.onExecute(data);
    }

    @Override
    protected void onFinish(ConcurrentBundle data) {
        super.onFinish(data);
        // Message 4 is sent after the base finish and carries no payload.
        handler.sendEmptyMessage(4);
    }

    @Override
    protected EventListener getScheduler() {
        return TalnorenThread.SAVER;
    }
}
