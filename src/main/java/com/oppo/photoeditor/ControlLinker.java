package com.oppo.photoeditor;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.oppo.cobox.dataset.Solution;
import com.oppo.cobox.render.Page;
import com.oppo.cobox.view.CollageView;

import java.util.List;

/**
 * 连接器:控制View与数据模型
 */
public interface ControlLinker {

    /**
     * 改变剪切框的比例
     * @param aspectRatio 比例
     */
    void changeClipFrameRatio(float aspectRatio);

    /**
     * Edit page menu cancel
     */
    void onCancelPressed();
    /**
     * delete origin bitmap
     */
    void deleteOriginBitmap();
    /**
     * 保存编辑的图片
     * @param pieceBitmapList 图片列表
     */
    void saveBitmap(List<Bitmap> pieceBitmapList);
    /**
     * 加载数据集
     * @param solution 数据集
     * @param listener 监听器
     */
    void loadSolution(Solution solution, CollageView.OnSolutionLoadedCompletedListener listener);
    /**
     * 停止
     */
    void stop();
    /**
     * 撤销
     * @param page 参数
     */
    void onRevert(int page);
    /**
     * 设置页面忙碌监听器
     * @param onPageBusyListener 监听器
     */
    void setOnPageBusyListener(Page.OnBusyListener onPageBusyListener);
    /**
     * 获取窗口插入的边距
     * @return 窗口插入的边距
     *
     */
    RectF getWindowInsets();
    /**
     * 获取窗口凹槽区域
     * @return 凹槽区域
     */
    RectF getWindowGroove();
    /**
     * 用户操作
     */
    void onUserOperated();

    /**
     * 设置屏幕的内边距。
     * @param contentWidth 屏幕宽度
     * @param contentHeight 屏幕高度
     * @param leftHotspot 左热点
     * @param topHotspot 上热点
     * @param rightHotspot 右热点
     * @param bottomHotspot 下热点
     * @param leftPadding 左填充
     * @param topPadding 顶部填充
     * @param rightPadding 右填充
     * @param bottomPadding 底部填充
     * @param horzShift 水平转移
     * @param vertShift 垂直转移
     */
    void setScreenPadding(float contentWidth, float contentHeight,
                          float leftHotspot, float topHotspot, float rightHotspot, float bottomHotspot,
                          float leftPadding, float topPadding, float rightPadding, float bottomPadding,
                          float horzShift, float vertShift);
    /**
     * 获取屏幕宽度
     * @return 宽度
     */
    int getScreenWidth();
    /**
     * 获取屏幕高度
     * @return 高度
     */
    int getScreenHeight();
    /**
     * 获取当前页面
     * @return 页面
     */
    Page getCurrentPage();
    /**
     * 获取CollageView的宽度
     * @return 宽度
     */
    int getCollageViewWidth();
    /**
     * 获取CollageView的高度
     * @return 高度
     */
    int getCollageViewHeight();
    /**
     * 获取canvas的宽度
     * @return 宽度
     */
    int getCanvasWidth();
    /**
     * 获取canvas的高度
     * @return 高度
     */
    int getCanvasHeight();
    /**
     * 是否是横向屏幕
     * @return 是否横屏
     */
    boolean isLandscape();
    /**
     * 设置菜单面板是否可用
     * @param enabled 是否激活
     */
    void setMenuPannelEnable(boolean enabled);

}
