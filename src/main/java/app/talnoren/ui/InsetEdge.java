/*
 * The constants' ordinals index per-edge arrays sized by values().length, so their order matters.
 */
package app.talnoren.ui;

// 定义可能需要应用 Insets（内边距）的窗口或容器的边缘
public enum InsetEdge {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
}
