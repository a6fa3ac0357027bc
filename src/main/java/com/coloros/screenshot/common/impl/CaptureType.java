package com.coloros.screenshot.common.impl;

/**
 * In MediaSaver, DUMP turns off the guarded save logging and only SCREENSHOT can be delayed.
 */
public enum CaptureType {
    LONGSHOT,//长截屏
    SCREENSHOT,//普通截屏
    DUMP,
    TALNOREN_CACHE,//电影快照
}
