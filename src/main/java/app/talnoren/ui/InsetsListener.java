package app.talnoren.ui;

import android.graphics.Rect;

// 接收并应用 Insets 的接口
public interface InsetsListener {
    
    /**
     * Passing null clears all edges in InsetsApplier, unless pending insets were set.
     */
    void applyInsets(Rect insets);
    
}
