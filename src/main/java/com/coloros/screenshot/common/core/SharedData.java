/*
 * Holds the mutable state shared across one screenshot flow: the current screenshot and long-shot
 * files, a list of recorded screenshot files, screen metrics, sound flags, latches and one active
 * ShotCallback. File references are cleared two ways. clearFileData nulls both fields unless locks
 * are still outstanding, and FileData cleanup listeners null the matching field when a file is
 * cleaned up. getCurrentFile prefers the long-shot file, then the screenshot file, each only when
 * it has a current URI. Only the files and callbacks lists are accessed under locks; every other
 * field is a plain read or write.
 */
package com.coloros.screenshot.common.core;

import android.graphics.Rect;
import android.view.Display;

import app.cache.ShotCallback;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.FileData;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * SharedData
 * 封装数据模型，用于保存当前截屏流程内，必须共享的数据
 **/
public final class SharedData {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("SharedData");
    /**
     * The long-shot listener is built once per SharedData, so every long-shot file shares it and
     * clears its field when any of them is cleaned up. Each screenshot file gets its own listener,
     * which clears the field only while that file is still the current one.
     */
    private final FileData.CleanupListener screenshotListener = new ScreenshotListener(this);
    private final FileData.CleanupListener longshotListener = new LongshotListener(this);
    /**
     * Each file passed to setScreenshotFile is appended here under the list's own lock;
     * clearFileData and the listeners leave the list untouched.
     */
    private final List<FileData> files = new ArrayList<>();
    /**
     * A single Rect for the object's life: setContentFrame copies values into it, and
     * getContentFrame hands out this same object.
     */
    private final Rect contentFrame = new Rect();
    private FileData screenshotFile = null;
    private FileData longshotFile = null;
    private CountDownLatch deleteLatch;
    private CountDownLatch readyLatch;
    private Display display = null;
    /**
     * Stays 1 until setDensity runs; getStepX returns the same value.
     */
    private float density = 1.f;
    /**
     * Raised by lockFileData and lowered by unlockFileData, never below 0; clearFileData acts only
     * while it is 0.
     */
    private int fileLockCount = 0;
    private int statusbarHeight = 0;
    private int navigationbarHeight = 0;
    private boolean heteromorphism = false;
    private boolean soundReady = false;
    private boolean soundInitialized = false;
    private boolean hasVolume = false;
    /**
     * Starts true, and clearFileData sets it back to true each time it clears the files.
     */
    private boolean needClear = true;
    private boolean longshotCancel = false;
    /**
     * After any setCallback call this list holds exactly the callback passed in.
     */
    private List<ShotCallback> callbacks = new ArrayList<>();

    /**
     * 设置 mFileScreenshot
     *
     * @param fileData 截屏文件
     */
    public void setScreenshotFile(FileData fileData) {
        // Each non-null file gets its own ScreenshotListener bound to it. If file A is set and
        // then file B, A's later cleanup finds screenshotFile is B and leaves it alone.
        synchronized (files) {
            files.add(fileData);
        }
        this.screenshotFile = fileData;
        if (fileData != null) {
            fileData.setCleanupListener(new ScreenshotListener(this, fileData));
        }
    }

    /**
     * 设置 mFileLongshot
     *
     * @param fileData 长截屏文件
     */
    public void setLongshotFile(FileData fileData) {
        // Unlike setScreenshotFile, this does not record the file in files.
        this.longshotFile = fileData;
        if (fileData != null) {
            fileData.setCleanupListener(longshotListener);
        }
    }

    /**
     * 设置声音是否已初始化
     *
     * @param sound 是否已初始化
     */
    public void setSoundInitialized(boolean sound) {
        this.soundInitialized = sound;
        AppLog.logVerbose(LogCategory.DATA, TAG, "setSoundReady=" + soundReady);
    }

    /**
     * 设置是否有音量键
     *
     * @param hide 有音量键
     */
    public void setHasVolume(boolean hide) {
        this.hasVolume = hide;
        AppLog.logVerbose(LogCategory.DATA, TAG, "setHasVolume=" + hasVolume);
    }

    /**
     * 设置 heteromorphism 状态
     *
     * @param value 是否异型屏及其特殊处理的状态
     */
    public void setHeteromorphism(boolean value) {
        this.heteromorphism = value;
        AppLog.logVerbose(LogCategory.DATA, TAG, "setHeteromorphism=" + heteromorphism);
    }

    /**
     * 设置长截屏是否被外部取消
     *
     * @param cancel 取消状态
     */
    public void setLongshotCancel(boolean cancel) {
        this.longshotCancel = cancel;
        AppLog.logVerbose(LogCategory.DATA, TAG, "setLongshotCancel=" + longshotCancel);
    }

    /**
     * 设置 mNavigationbarHeight
     *
     * @param navigationbarHeight 底部导航栏高度
     */
    public void setNavigationbarHeight(int navigationbarHeight) {
        this.navigationbarHeight = navigationbarHeight;
        AppLog.logVerbose(LogCategory.DATA, TAG, "setNavigationbarHeight=" + this.navigationbarHeight);
    }

    /**
     * 设置清理 截屏相关的数据
     *
     * @param clear 清理截屏相关数据
     */
    public void setNeedClear(boolean clear) {
        this.needClear = clear;
        AppLog.logVerbose(LogCategory.DATA, TAG, "setNeedClear=" + needClear);
    }

    /**
     * 设置 sound ready 状态
     *
     * @param sound 是否准备就绪
     */
    public void setSoundReady(boolean sound) {
        this.soundReady = sound;
        AppLog.logVerbose(LogCategory.DATA, TAG, "setSoundReady=" + soundReady);
    }

    /**
     * 设置 mStatusbarHeight
     *
     * @param statusbarHeight 状态栏高度
     */
    public void setStatusbarHeight(int statusbarHeight) {
        this.statusbarHeight = statusbarHeight;
        AppLog.logVerbose(LogCategory.DATA, TAG, "setStatusbarHeight=" + this.statusbarHeight);
    }

    /**
     * 减少对文件数据的锁定计数
     */
    public void unlockFileData() {
        // Floored at 0, so an unlock with nothing locked leaves the count at 0 instead of going
        // negative.
        if (fileLockCount > 0) {
            fileLockCount--;
        }
        AppLog.logVerbose(LogCategory.DATA, TAG, "unlockFileData=" + fileLockCount);
    }

    /**
     * 设置 Callback，并释放之前的回调
     *
     * @param callback 回调
     */
    public void setCallback(ShotCallback callback) {
        // Earlier callbacks are released, the list is cleared and the new callback is added, all
        // under the list lock, so two concurrent setCallback calls cannot interleave.
        synchronized (callbacks) {
            if (!callbacks.isEmpty()) {
                for (ShotCallback c : callbacks) {
                    c.release();
                }
                callbacks.clear();
            }
            callbacks.add(callback);
        }
    }

    /**
     * 未被锁定时清除当前截屏文件数据
     */
    public void clearFileData() {
        // Example: two lockFileData calls and one unlock leave 1, so this call only logs and keeps
        // both files. After the second unlock, a further call nulls both fields and resets
        // needClear.
        if (fileLockCount <= 0) {
            AppLog.logVerbose(LogCategory.DATA, TAG, "clearFileData : mFileLocked<=0");
            this.longshotFile = null;
            this.screenshotFile = null;
            this.needClear = true;
        } else {
            AppLog.logVerbose(LogCategory.DATA, TAG, "clearFileData : mFileLocked=" + fileLockCount);
        }
    }

    /**
     * 获取当前记录的截屏文件
     *
     * @return 截屏文件列表
     */
    public List<FileData> getFiles() {
        synchronized (files) {
            return files;
        }
    }

    /**
     * 获取当前生效的截屏文件
     *
     * @return 截屏文件
     */
    public FileData getCurrentFile() {
        // The long shot wins when both files qualify. Example: a long-shot file with a null
        // current URI and a screenshot file with a URI returns the screenshot file; if neither has
        // a URI, the result is null.
        if (longshotFile != null && longshotFile.getCurrentUri() != null) {
            return longshotFile;
        } else if (screenshotFile != null && screenshotFile.getCurrentUri() != null) {
            return screenshotFile;
        }
        return null;
    }

    /**
     * 是否允许在下次截屏开始前，释放所有文件引用
     *
     * @return 允许
     */
    public boolean isNeedClear() {
        AppLog.logVerbose(AppLog.LogCategory.DATA, TAG, "isNeedClear : " + needClear);
        return needClear;
    }

    /**
     * 增加对文件数据的锁定计数
     */
    public void lockFileData() {
        // No upper bound; each lock needs a matching unlock before clearFileData will clear
        // anything.
        fileLockCount++;
        AppLog.logVerbose(LogCategory.DATA, TAG, "lockFileData=" + fileLockCount);
    }

    /**
     * 设置 ScreenshotFrame 的位置和大小
     *
     * @param frameBound 位置和大小
     */
    public void setContentFrame(Rect frameBound) {
        // Copies the values into the existing Rect instead of keeping the caller's object.
        this.contentFrame.set(frameBound);
        AppLog.logVerbose(LogCategory.DATA, TAG, "setContentFrame=" + contentFrame);
    }

    /**
     * 设置 density
     *
     * @param densityDpi density
     */
    public void setDensity(float densityDpi) {
        this.density = densityDpi;
        AppLog.logVerbose(LogCategory.DATA, TAG, "setDensity=" + density);
    }

    /**
     * 设置 mDeleteLatch
     *
     * @param latch 计数锁
     */
    public void setDeleteLatch(CountDownLatch latch) {
        this.deleteLatch = latch;
    }

    /**
     * 设置 display
     *
     * @param display display
     */
    public void setDisplay(Display display) {
        this.display = display;
    }

    /**
     * 设置 mReadyLatch
     *
     * @param latch 计数锁
     */
    public void setReadyLatch(CountDownLatch latch) {
        this.readyLatch = latch;
    }

    public Rect getContentFrame() {
        return contentFrame;
    }

    public float getDensity() {
        return density;
    }

    /**
     * Column step in pixels for the long-shot row matcher: one dp, so it samples the same number
     * of columns on every density.
     */
    public float getStepX() {
        return density;
    }

    public Display getDisplay() {
        return display;
    }

    public FileData getLongshotFile() {
        return longshotFile;
    }

    public FileData getScreenshotFile() {
        return screenshotFile;
    }

    public CountDownLatch getDeleteLatch() {
        return deleteLatch;
    }

    public CountDownLatch getReadyLatch() {
        return readyLatch;
    }

    public int getNavigationbarHeight() {
        return navigationbarHeight;
    }

    public int getStatusbarHeight() {
        return statusbarHeight;
    }

    public boolean isHasVolume() {
        return hasVolume;
    }

    public boolean isSoundInitialized() {
        return soundInitialized;
    }

    public boolean isHeteromorphism() {
        return heteromorphism;
    }

    public boolean isLongshotCancel() {
        return longshotCancel;
    }

    public boolean isSoundReady() {
        return soundReady;
    }

    /**
     * 释放截屏文件
     */
    private static class ScreenshotListener implements FileData.CleanupListener {

        /**
         * The soft reference lets a file outlive this SharedData without keeping it reachable.
         */
        SoftReference<SharedData> ownerRef;
        /**
         * Null for the listener built with the one-argument constructor; set by the two-argument
         * constructor used for each file.
         */
        FileData file;

        ScreenshotListener(SharedData data, FileData file) {
            this(data);
            this.file = file;
        }

        /**
         * 构造函数
         *
         * @param data 所有者引用
         */
        public ScreenshotListener(SharedData data) {
            this.ownerRef = new SoftReference<>(data);
        }

        @Override
        public void release() {
            AppLog.logVerbose(LogCategory.DATA, TAG, "onDeleted : mFileScreenshot");
            // With a null file, screenshotFile is cleared whatever it holds; a per-file listener
            // clears it only while that file is still current. If the owner has already been
            // collected, nothing happens.
            SharedData owner = ownerRef != null ? ownerRef.get() : null;
            if (owner != null && (file == null || owner.screenshotFile == file)) {
                owner.screenshotFile = null;
            }
        }
    }

    /**
     * 释放长截屏文件
     */
    private static class LongshotListener implements FileData.CleanupListener {
        SoftReference<SharedData> ownerRef;

        /**
         * 构造函数
         *
         * @param data 所有者引用
         */
        public LongshotListener(SharedData data) {
            this.ownerRef = new SoftReference<>(data);
        }

        @Override
        public void release() {
            AppLog.logVerbose(LogCategory.DATA, TAG, "onDeleted : mFileLongshot");
            // Clears longshotFile whatever file it currently holds, because one listener serves
            // every long-shot file.
            if (ownerRef != null && ownerRef.get() != null) {
                ownerRef.get().longshotFile = null;
            }
        }
    }
}
