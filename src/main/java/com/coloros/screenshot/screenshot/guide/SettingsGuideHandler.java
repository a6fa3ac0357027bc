/*
 * Shows a one-time tip bubble on the settings button once three separate events have all happened:
 * the tips layout reports a measure, the button reports a measure, and a configured delay started
 * by requestShow has run out. The inner gate records each event and checks all three flags each
 * time one arrives, so the events may come in any order. bindContext must run first, because it
 * loads the controller and the enabled flag that showIfReady and addGuideTips read. After the
 * bubble is added, the controller is told the settings guide was used; hideGuide removes the
 * bubble only if it was shown.
 */
package com.coloros.screenshot.screenshot.guide;

import com.coloros.screenshot.common.anim.AnimController;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.ui.widget.SettingsButton;
import com.coloros.screenshot.ui.widget.guide.GuideTipsBaseLayout;
import com.lanmenix.talnoren.R;

import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.NameProvider;
import app.thread.MainThreads;

public class SettingsGuideHandler implements NameProvider {

    /**
     * 事件就绪管理
     *
     * <p>核心功能：管理设置引导提示的显示时机，确保在所有条件满足后才触发显示
     *
     * <p>管理的三个异步条件：
     * <ul>
     *   <li><b>布局测量完成</b>：{@link #guideTipsLayout} 的测量回调
     *   <li><b>按钮测量完成</b>：{@link #settingsButton} 的测量回调
     *   <li><b>延迟时间到</b>：显示引导前的延迟逻辑
     * </ul>
     *
     * <p>使用 volatile 标志确保多线程可见性
     */
    private class GuideReadyGate {
        // 布局测量完成标志
        private volatile boolean layoutMeasured = false;
        // 按钮测量完成标志
        private volatile boolean buttonMeasured = false;
        // 延迟时间到标志
        private volatile boolean delayElapsed = false;

        /**
         * 尝试显示引导提示
         *
         * <p>只有在所有异步条件都满足时才调用显示方法
         */
        private void tryShowGuide() {
            // Whichever event arrives last triggers the show. Later repeat measure callbacks still
            // pass this check, and showIfReady's guideShown test stops a second show.
            if (layoutMeasured && buttonMeasured && delayElapsed) {
                showIfReady();
            }
        }

        /** 布局测量完成回调 */
        void onLayoutMeasured() {
            layoutMeasured = true;
            tryShowGuide();
        }

        /** 按钮测量完成回调 */
        void onButtonMeasured() {
            buttonMeasured = true;
            tryShowGuide();
        }

        /** 延迟时间到回调 */
        void onDelayElapsed() {
            delayElapsed = true;
            tryShowGuide();
        }
    }

    /** 日志标签，用于日志追踪 */
    private final String logTag = "[TalnoRen]" + AppLog.padTag(getClassName());
    /** 就绪管理器，确保所有条件满足后再显示引导 */
    private final GuideReadyGate readyGate = new GuideReadyGate();
    /** 引导控制器，用于状态管理 */
    private UserGuideController guideController;
    /** 设置按钮视图，作为引导提示的锚点 */
    private SettingsButton settingsButton;
    /** 引导提示布局容器 */
    private GuideTipsBaseLayout guideTipsLayout;
    /** 是否已显示设置引导提示 */
    private boolean guideShown;
    /** 设置引导功能是否启用 */
    private boolean settingsGuideEnabled;

    /**
     * 设置引导显示前的延迟调度
     *
     * <p>延迟时长：配置值 GUIDE_SETTINGS_BUTTON_START_DELAY
     */
    private void scheduleShow() {
        // The delay counts from when the animation controller runs scheduleShow, not from the
        // requestShow call.
        MainThreads.getHandler()
                .postDelayed(
                        readyGate::onDelayElapsed,
                        LongShotConfig.TimingParams.GUIDE_SETTINGS_BUTTON_START_DELAY.getValue());
    }

    /**
     * 添加引导提示
     *
     * <p>同时更新引导控制器的设置引导状态
     */
    private void addGuideTips() {
        this.guideTipsLayout.addGuideTips(settingsButton, R.string.guide_settings_button);
        // In UserGuideController this stores the settings state and re-runs its upgrade step,
        // which leaves shouldShowSettingsGuideV1 false from then on.
        guideController.updateSettingsGuideState();
    }

    /**
     * 显示引导提示（如果条件满足）
     *
     * <p>显示条件：
     * <ul>
     *   <li>未显示过引导
     *   <li>功能已启用
     *   <li>布局和按钮均已初始化
     * </ul>
     */
    private void showIfReady() {
        // The flags are checked again here because the gate may fire long after requestShow, and a
        // null layout or button means no anchor exists yet.
        if (!guideShown
                && settingsGuideEnabled
                && this.guideTipsLayout != null
                && this.settingsButton != null) {
            AppLog.logVerbose(
                    AppLog.LogCategory.GUIDE, logTag, "show settings guide tips.");
            // guideShown is set before the posted task runs, so measure callbacks that arrive in
            // between cannot queue a second addGuideTips.
            guideShown = true;
            // Posting to the layout runs addGuideTips later from the layout's message queue
            // instead of inside the current callback.
            this.guideTipsLayout.post(this::addGuideTips);
        }
    }

    /**
     * 绑定截屏上下文
     *
     * @param context 截屏上下文
     */
    public void bindContext(ScreenshotContext context) {
        guideController = context.getUserGuideController();
        // The enabled flag is read once per binding. Resetting guideShown lets a new context show
        // the guide again if the controller still reports it enabled.
        settingsGuideEnabled = guideController.shouldShowSettingsGuideV1();
        guideShown = false;
    }

    /**
     * 隐藏设置引导
     *
     * @param animation 是否使用动画隐藏
     */
    public void hideGuide(boolean animation) {
        // guideShown stays true after hiding, so the guide cannot show again until bindContext
        // resets it.
        if (guideShown && this.guideTipsLayout != null && this.settingsButton != null) {
            AppLog.logVerbose(AppLog.LogCategory.GUIDE, logTag, "hide settings guide tips.");
            this.guideTipsLayout.removeGuideTips(settingsButton, animation);
        }
    }

    /**
     * 设置引导提示布局
     *
     * <p>会同时设置布局的测量监听器
     *
     * @param layout 引导提示布局
     * @return 支持方法链式调用
     */
    public SettingsGuideHandler setGuideTipsLayout(GuideTipsBaseLayout layout) {
        // A null argument keeps the earlier layout and its measure listener.
        if (layout != null) {
            this.guideTipsLayout = layout;
            this.guideTipsLayout.setOnMeasureListener(readyGate::onLayoutMeasured);
        }
        return this;
    }

    /**
     * 设置设置按钮
     *
     * <p>会同时设置按钮的测量监听器
     *
     * @param button 设置按钮
     * @return 支持方法链式调用
     */
    public SettingsGuideHandler setSettingsButton(SettingsButton button) {
        if (button != null) {
            this.settingsButton = button;
            this.settingsButton.setOnMeasureListener(readyGate::onButtonMeasured);
        }
        return this;
    }

    /**
     * 请求显示设置引导
     *
     * <p>通过动画控制器触发延迟调度
     *
     * @param context 截屏上下文
     */
    public void requestShow(ScreenshotContext context) {
        // Checked early so no delay is scheduled when the guide is already shown or disabled;
        // showIfReady checks again when the gate opens.
        if (!guideShown && settingsGuideEnabled) {
            AppLog.logVerbose(
                    AppLog.LogCategory.GUIDE,
                    logTag,
                    "trigger to show settings guide tips.");
            AnimController.getInstance().runWhenReady(this::scheduleShow);
        }
    }

    @Override
    public String getClassName() {
        return "SettingsGuideHandler";
    }
}
