package app.callback;

import app.state.BaseScreenshotState;

public interface StateListener {

    void onToggle(boolean t);
    void onCapture(BaseScreenshotState state, boolean ret);
    void onStart(BaseScreenshotState state);
    void onFinish(BaseScreenshotState t);
    void onCancel(BaseScreenshotState state);
    void onUpdate(BaseScreenshotState state, boolean retain);
    void onResult(BaseScreenshotState t, boolean ret);
}
