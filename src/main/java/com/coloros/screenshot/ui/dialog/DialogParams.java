/*
 * Mutable set of dialog settings tied to a fixed host marker. A caller fills it through setters,
 * and the dialog classes read it back when preparing a window. Nothing is validated, and getItems
 * returns the internal list itself. A second group of setters at the end writes the same fields
 * under other names, so two setters can overwrite each other; setMarginRight and setWidth both
 * write width. Flags can be replaced outright, merged through a mask, or OR-ed in.
 */
package com.coloros.screenshot.ui.dialog;

import android.content.DialogInterface;

import app.log.ConcurrentBundle;
import app.talnoren.ui.EventType;
import com.coloros.screenshot.common.core.ComponentMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * Field setters for Dialog.
 */
public class DialogParams {
    /**
     * Fixed for the object's life. The panel, popup and wait dialogs read it when they build their
     * delegate or superclass.
     */
    private final ComponentMarker host;
    /**
     * Final and owned by this object. setItems refills it instead of replacing it, so a list
     * obtained from getItems stays the same object and sees later changes.
     */
    private final List<String> items = new ArrayList<>();

    /**
     * Has no initializer, so it stays null until setTitle is called.
     */
    private String title;
    private String name = null;

    private DialogInterface.OnClickListener clickListener = null;
    private Dialog2.VisibilityListener itemSelectListener = null;
    private Dialog2.DismissListener checkListener = null;
    private Dialog2.KeyListener stateListener = null;
    private Dialog2.DialogLifecycle windowListener = null;
    private DialogInterface.OnShowListener showListener = null;
    private ConcurrentBundle extraData = null;

    /**
     * Both enum fields start at UNKNOWN rather than null.
     */
    private DialogType type = DialogType.UNKNOWN;
    private EventType position = EventType.UNKNOWN;

    private int titleRes = 0;
    private int layoutRes = 0;
    private int themeRes = 0;
    private int flags = 0;
    private int messageRes = 0;

    private int x = 0;
    private int y = 0;
    private int width = 0;
    private int height = 0;

    private int gravity = 0;
    private int animation = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    private int spacing = 0;

    private int enterAnim = 0;
    private int exitAnim = 0;
    private int extraRes = 0;
    private int styleRes = 0;
    /**
     * Starts at -1, while every other int field starts at 0.
     */
    private int dialogId = -1;

    private boolean clipToScreen = false;
    private boolean autoDismiss = false;
    private boolean keepScreenOn = false;
    private boolean cancelable = false;
    private boolean showTitle = true; //show title as default.
    private boolean blurBackground = false;
    private boolean hideOnTouch = false;
    private boolean fullScreen = false;
    private boolean dismissOnBack = false;

    public DialogParams(ComponentMarker host) {
        super();
        this.host = host;
    }

    /**
     * Null clears the list to empty instead of storing null. Otherwise entries are copied in
     * order, duplicates included.
     */
    public void setItems(List<String> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getDialogId() {
        return dialogId;
    }

    public void setY(int y) {
        this.y = y;
    }

    public DialogInterface.OnShowListener getShowListener() {
        return showListener;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public boolean isDismissOnBack() {
        return dismissOnBack;
    }

    public int getWidth() {
        return width;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getStyleRes() {
        return styleRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    public String getTitle() {
        return title;
    }

    public EventType getPosition() {
        return position;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setAnimation(int animRes) {
        this.animation = animRes;
    }

    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setHideOnTouch(boolean hideOnTouch) {
        this.hideOnTouch = hideOnTouch;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setExtraRes(int extraRes) {
        this.extraRes = extraRes;
    }

    public void setType(DialogType type) {
        this.type = type;
    }

    public void setCheckListener(Dialog2.DismissListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setItemSelectListener(Dialog2.VisibilityListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public void setExtraData(ConcurrentBundle bundle) {
        this.extraData = bundle;
    }

    /**
     * Replaces only the bits selected by mask and keeps the rest. Example: flags 0b1010 with
     * updateFlags(0b0101, 0b0011) first clears bits 0 and 1 to give 0b1000, then ORs in 0b0001,
     * giving 0b1001. setDirection below overwrites every bit instead.
     */
    public void updateFlags(int flags, int mask) {
        this.flags = (this.flags & ~mask) | (flags & mask);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Using the same value as flags and mask sets each given bit and clears none. Example: 0b1000
     * with addFlags(0b0011) gives 0b1011.
     */
    public void addFlags(int flags) {
        this.updateFlags(flags, flags);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public int getAnimation() {
        return animation;
    }

    public void setClipToScreen(boolean clipToScreen) {
        this.clipToScreen = clipToScreen;
    }

    public DialogInterface.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isHideOnTouch() {
        return hideOnTouch;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setStateListener(Dialog2.KeyListener stateListener) {
        this.stateListener = stateListener;
    }

    public int getExtraRes() {
        return extraRes;
    }

    public void setThemeRes(int themeRes) {
        this.themeRes = themeRes;
    }

    /**
     * Returns the live internal list, not a copy, so edits made through it change this object's
     * items.
     */
    public List<String> getItems() {
        return items;
    }

    public void setWindowListener(Dialog2.DialogLifecycle windowListener) {
        this.windowListener = windowListener;
    }

    public DialogType getType() {
        return type;
    }

    public void setMessageRes(int messageRes) {
        this.messageRes = messageRes;
    }

    public Dialog2.DismissListener getCheckListener() {
        return checkListener;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Dialog2.VisibilityListener getItemSelectListener() {
        return itemSelectListener;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public ConcurrentBundle getExtraData() {
        return this.extraData;
    }

    public void setEnterAnim(int enterAnim) {
        this.enterAnim = enterAnim;
    }

    public int getFlags() {
        return flags;
    }

    public void setExitAnim(int exitAnim) {
        this.exitAnim = exitAnim;
    }

    public int getGravity() {
        return gravity;
    }

    public void setBlurBackground(boolean blurBackground) {
        this.blurBackground = blurBackground;
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isClipToScreen() {
        return clipToScreen;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getHeight() {
        return height;
    }

    public void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }

    public Dialog2.KeyListener getStateListener() {
        return stateListener;
    }

    public void setShowListener(DialogInterface.OnShowListener showListener) {
        this.showListener = showListener;
    }

    public int getThemeRes() {
        return themeRes;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public Dialog2.DialogLifecycle getWindowListener() {
        return windowListener;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public ComponentMarker getHost() {
        return host;
    }

    public void setDismissOnBack(boolean dismissOnBack) {
        this.dismissOnBack = dismissOnBack;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getMessageRes() {
        return messageRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public String getName() {
        return name;
    }

    public void setStyleRes(int styleRes) {
        this.styleRes = styleRes;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getExitAnim() {
        return exitAnim;
    }

    public boolean isBlurBackground() {
        return blurBackground;
    }

    /**
     * The int overload of setPosition further down writes gravity instead. Which field changes
     * depends on the argument's static type.
     */
    public void setPosition(EventType position) {
        this.position = position;
    }

    /*
     * The names ScreenshotUI's show calls use; each stores into the slot that DialogManager,
     * DialogDelegate and the dialogs read for that argument.
     */
    public void setDirection(int flags) { this.flags = flags; }
    /**
     * Writes itemSelectListener, the same slot that setItemSelectListener writes.
     */
    public void setVisibilityListener(Dialog2.VisibilityListener l) { itemSelectListener = l; }
    /**
     * Writes checkListener, the same slot that setCheckListener writes.
     */
    public void setDismissListener(Dialog2.DismissListener l) { checkListener = l; }
    /**
     * Writes name, the same field that setName writes.
     */
    public void setMethod(String name) { this.name = name; }
    /**
     * Goes through setItems, so null clears the list and entries are copied.
     */
    public void setTargetTypes(List<String> names) { setItems(names); }
    /**
     * Writes position, the same field that setPosition(EventType) writes.
     */
    public void setRecognizeType(EventType windowType) { position = windowType; }
    /**
     * From here through setTitleLayout, each alias writes a field whose own setter has another
     * name: styleRes, keepScreenOn, clipToScreen, autoDismiss, dialogId, titleRes and layoutRes,
     * in that order.
     */
    public void setShadowRadius(int windowAnimations) { styleRes = windowAnimations; }
    public void setHideTitle(boolean navigationBarColorFlag) { keepScreenOn = navigationBarColorFlag; }
    public void setHideShadow(boolean hasStatusBar) { clipToScreen = hasStatusBar; }
    public void setHideGuide(boolean hasNavigationBar) { autoDismiss = hasNavigationBar; }
    /**
     * Overwrites dialogId and replaces its default of -1.
     */
    public void setOffsetType(int screenOrientation) { dialogId = screenOrientation; }
    public void setShadowColor(int addWindowFlags) { titleRes = addWindowFlags; }
    public void setTitleLayout(int clearWindowFlags) { layoutRes = clearWindowFlags; }
    /**
     * Writes stateListener, the same slot that setStateListener writes.
     */
    public void setKeyListener(Dialog2.KeyListener l) { stateListener = l; }
    /**
     * The four margin setters write x, y, width and height, the same fields as setX, setY,
     * setWidth and setHeight.
     */
    public void setMarginLeft(int x) { this.x = x; }
    public void setMarginTop(int y) { this.y = y; }
    public void setMarginRight(int width) { this.width = width; }
    public void setMarginBottom(int height) { this.height = height; }
    /**
     * This int overload stores into gravity, not position. For example, setPosition(17) leaves
     * position at its previous value.
     */
    public void setPosition(int gravity) { this.gravity = gravity; }
    /**
     * Writes fullScreen, the same field that setFullScreen writes.
     */
    public void setShadowEnabled(boolean skipSystemUiVisibility) { fullScreen = skipSystemUiVisibility; }
    /** A touch outside the dialog cancels it. */
    public void setOutsideTouchable(boolean cancelOnOutside) { hideOnTouch = cancelOnOutside; }
    /** Not focusable: key input stays with the window beneath. */
    public void setFocusable(boolean focusable) { blurBackground = !focusable; }
    /** Not modal: touches outside the dialog go to the windows beneath. */
    public void setModal(boolean modal) { cancelable = !modal; }
    /**
     * setOutsideTouchable and setSelectMask above both write hideOnTouch, as setHideOnTouch does.
     * setFocusable and setModal store the negation of their argument, so setModal(true) leaves
     * cancelable false. This setter and the next two write extraRes, enterAnim and exitAnim.
     */
    public void setContentLayout(int messageRes) { extraRes = messageRes; }
    public void setCustomMargin(int negativeRes) { enterAnim = negativeRes; }
    public void setCustomWidth(int neutralRes) { exitAnim = neutralRes; }
    /**
     * Writes the same field as setHeight and setMarginBottom, so whichever of them runs last wins.
     */
    public void setCustomHeight(int height) { this.height = height; }
    /**
     * Writes clickListener, the same slot that setClickListener writes.
     */
    public void setOnClickListener(DialogInterface.OnClickListener l) { clickListener = l; }
    /** Bit 1: a touch outside the dialog cancels it. */
    public void setSelectMask(int mask) { hideOnTouch = (mask & 1) != 0; }
    /**
     * Writes dismissOnBack, the same field that setDismissOnBack writes.
     */
    public void setHideStatusBar(boolean useLastStatusBarTint) { dismissOnBack = useLastStatusBarTint; }
    /**
     * Writes windowListener, and the next alias writes showListener; each shares its slot with the
     * matching plain setter.
     */
    public void setDialogLifecycle(Dialog2.DialogLifecycle l) { windowListener = l; }
    public void setOnShowListener(DialogInterface.OnShowListener l) { showListener = l; }
}
