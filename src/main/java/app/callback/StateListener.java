/*
 * Callback contract for the state of a LongshotView: toggling, start, capture, updates, result,
 * finish and cancel.
 */
package app.callback;

import longshot.view.LongshotView;

public interface StateListener {

    void onToggle(boolean t);
    void onCapture(LongshotView state, boolean ret);
    void onStart(LongshotView state);
    void onFinish(LongshotView t);
    void onCancel(LongshotView state);
    void onUpdate(LongshotView state, boolean retain);
    void onResult(LongshotView t, boolean ret);
}
