/*
 * Implementers decide what starting the mode does; the call returns nothing.
 */
package app.talnoren.ui;

// 用于启动透明度模式的接口
public interface AlphaModeController {
    
    void startAlphaMode();
    
}
