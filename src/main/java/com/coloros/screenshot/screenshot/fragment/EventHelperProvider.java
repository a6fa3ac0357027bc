/*
 * Supplies the EventRecorder that AreaCanvasFragment logs area statistics to; a null result skips
 * recording.
 */
package com.coloros.screenshot.screenshot.fragment;

import statistics.EventRecorder;

public interface EventHelperProvider {
    EventRecorder getEventHelper();
}
