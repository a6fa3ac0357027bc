package app.talnoren.ui;

import android.view.View;

// 定义通过 ID 查找视图的接口
public interface ViewFinder {
    
    /**
     * Resolves a view from a resource id; the result is typed by the caller's target, as with
     * View.findViewById.
     */
    <T extends View> T onFindViewById(int resId);
    
}
