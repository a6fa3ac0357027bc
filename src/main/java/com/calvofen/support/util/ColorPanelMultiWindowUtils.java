/*
 * Computes the largest height a bottom panel may take in the current window, in pixels. It works
 * from screen size, status and navigation bars, split-screen state and a top gap read from
 * dimension resources. getPanelMaxHeight resolves a Context to its Activity and takes the window's
 * visible height: the visible display frame in split screen, otherwise screen height minus bars.
 * It then subtracts a top gap, using the full-screen gap for a lower split pane. Both gaps are
 * cached in static fields shared by all callers. Other helpers report orientation, screen size and
 * split-screen position.
 */
package com.calvofen.support.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import resources.DimenRes;

/**
 * 底部Panel分屏适配度量工具类。
 *
 * @hide
 */
public class ColorPanelMultiWindowUtils {

    //正常模式上padding(从顶部到窗口区域高度)
    private static int NORMAL_PADDING_TOP = 0;
    /**
     * Zero marks "not loaded", so a resource whose value is 0 is read again on every call. The
     * cached value is never refreshed if resources change.
     */
    private static int FULL_SCREEN_PADDING_TOP = 0;//全面屏模式上padding(从顶部到窗口区域高度)

    /**
     * 根据Context，获取最大高度值。
     *
     * @param context       上下文
     * @param configuration 配置,用于获取屏幕高,可为null
     */
    public static int getPanelMaxHeight(Context context, Configuration configuration) {
        // Both gaps are loaded up front because either one may be needed below.
        if (NORMAL_PADDING_TOP == 0) {
            NORMAL_PADDING_TOP = (int) context.getResources().getDimension(DimenRes.color_panel_normal_padding_top);
        }

        if (FULL_SCREEN_PADDING_TOP == 0) {
            FULL_SCREEN_PADDING_TOP = (int) context.getResources().getDimension(DimenRes.color_panel_full_screen_padding_top);
        }

        Activity activity = contextToActivity(context);

        // Without an Activity split screen cannot be detected, so the normal gap is used. Example:
        // a 2400 px screen, 100 px status bar, 130 px navigation bar in portrait and a 200 px gap
        // give 1970.
        return activity != null ? getPanelMaxHeightIfActivityExist(activity, getCurrentWindowVisibleHeight(activity, configuration)) : (getNormalVisibleHeight(context, configuration) - NORMAL_PADDING_TOP);
    }

    /**
     * 根据Activity对象获取最大高度值。
     *
     * @param activity Activity对象
     */
    public static int getPanelMaxHeightIfActivityExist(Activity activity, int windowVisibleHeight) {
        int paddingTop;
        // The lower split pane, as judged by its frame top, uses the full-screen gap; an upper
        // pane or a non-split window uses the normal gap.
        if (isInMultiWindowMode(activity) && !isDisplayInUpperWindow(activity)) {
            if (FULL_SCREEN_PADDING_TOP == 0) {
                FULL_SCREEN_PADDING_TOP =
                        (int) activity.getResources().getDimension(DimenRes.color_panel_full_screen_padding_top);
            }
            paddingTop = FULL_SCREEN_PADDING_TOP;
        } else {
            if (NORMAL_PADDING_TOP == 0) {
                NORMAL_PADDING_TOP =
                        (int) activity.getResources().getDimension(DimenRes.color_panel_normal_padding_top);
            }
            paddingTop = NORMAL_PADDING_TOP;
        }

        // The result can be negative when the visible height is 0, as it is for a null activity.
        return windowVisibleHeight - paddingTop;
    }

    /**
     * 根据Activity，获取当前窗口可见高度。
     *
     * @param activity：       对象
     * @param configuration: 配置,用于获取屏幕高,可为null
     */
    public static int getCurrentWindowVisibleHeight(Activity activity, Configuration configuration) {
        int visibleHeight = 0;
        if (activity != null) {
            if (isInMultiWindowMode(activity)) {
                Rect rect = getCurrentWindowVisibleRect(activity);
                if (rect != null) {
                    // Example: a split pane whose frame runs from top 1250 to bottom 2300 is 1050
                    // high.
                    visibleHeight = rect.bottom - rect.top;
                }
            } else {
                visibleHeight = getNormalVisibleHeight(activity, configuration);
            }
        }
        return visibleHeight;
    }

    /**
     * 根据传入参数，获取普通模式下可见高度。可见高度=整个屏幕可见区域的高-状态条-导航栏
     *
     * @param context       上下文
     * @param configuration 配置，如果为null则自己获取
     * */
    public static int getNormalVisibleHeight(Context context, Configuration configuration) {
        if (context == null) {
            return 0;
        }
        if (configuration == null) {
            configuration = context.getResources().getConfiguration();
        }
        // The navigation bar is subtracted only when it is shown and the orientation is portrait;
        // getRealSize includes all system decorations.
        return ColorPanelMultiWindowUtils.getScreenHeight(context) - ColorPanelMultiWindowUtils.getStatusBarHeight(context) - (ColorNavigationBarUtil.isNavigationBarShow(context) && ColorPanelMultiWindowUtils.isPortrait(configuration) ? ColorNavigationBarUtil.getNavigationBarHeight(context) : 0);
    }

    /**
     * 判断当前是横屏显示还是竖屏显示。
     *
     * @param context 上下文
     * @return true - 竖屏；false - 横屏。
     */
    public static boolean isPortrait(Context context) {
        return isPortrait(context.getResources().getConfiguration());
    }

    /**
     * 判断当前是横屏显示还是竖屏显示。
     *
     * @param configuration 配置
     * @return true - 竖屏；false - 横屏。
     */
    public static boolean isPortrait(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 根据Activity对象，获取当前窗口可见区域。
     *
     * @param activity Activity对象
     * @return Rect : 窗口可见范围
     */
    public static Rect getCurrentWindowVisibleRect(Activity activity) {
        Rect rect = null;
        if (activity != null) {
            View rootView = activity.getWindow().getDecorView();
            rect = new Rect();
            // Fills the rect with the window's visible display frame in screen coordinates.
            rootView.getWindowVisibleDisplayFrame(rect);
        }
        return rect;
    }

    //获得DecorView的测量大小
    public static int getActivityDecorViewHeight(Activity activity) {
        int height = 0;
        if (activity != null) {
            // Returns 0 until the decor view has been measured.
            height = activity.getWindow().getDecorView().getMeasuredHeight();
        }
        return height;
    }

    /**
     * 测量的是整个屏幕高度
     *
     * @param context：上下文
     * @return 屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            if (display != null) {
                // If the display is null the point stays at (0,0) and 0 is returned; -1 means only
                // that no WindowManager was available.
                display.getRealSize(point);
            }
            return point.y;
        }

        return -1;
    }

    /**
     * 测量的是整个屏幕的宽
     *
     * @param context：上下文
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            if (display != null) {
                display.getRealSize(point);
            }
            return point.x;
        }

        return -1;
    }

    /**
     * 获得statusBar的高度
     *
     * @param context activity
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimension by name. getIdentifier returns 0 when it is absent,
        // which leaves the height at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 判断当前的窗口是否是分屏
     *
     * @param activity activity
     * @return true 分屏, false 非分屏
     */
    public static boolean isInMultiWindowMode(Activity activity) {
        return activity != null && activity.isInMultiWindowMode();
    }

    /**
     * 判断当前窗口是否是上窗口。
     *
     * @param activity activity
     * @return true 上窗口, false 非上窗口
     */
    public static boolean isDisplayInUpperWindow(Activity activity) {
        if (activity != null) {
            View rootView = activity.getWindow().getDecorView();
            Rect windowVisibleRect = new Rect();
            rootView.getWindowVisibleDisplayFrame(windowVisibleRect);
            // A pane counts as upper when its frame starts no lower than the status bar height. A
            // top of 100 with a 100 px status bar is upper; a top of 1250 is not. A null activity
            // returns true.
            if (windowVisibleRect.top > ColorPanelMultiWindowUtils.getStatusBarHeight(activity)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断当前窗口是否是在左右分屏。
     *
     * @param activity activity
     * @return true 左右分屏窗口, false 非左右分屏窗口
     *
     */
    public static boolean isDisplayInHorizontal(Activity activity) {
        // Only a landscape split window narrower than the full real screen width counts as side by
        // side.
        if (activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isInMultiWindowMode(activity)) {
                View rootView = activity.getWindow().getDecorView();
                Rect windowVisibleRect = new Rect();
                rootView.getWindowVisibleDisplayFrame(windowVisibleRect);
                if (windowVisibleRect.right - windowVisibleRect.left < ColorPanelMultiWindowUtils.getScreenWidth(activity)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 将Context类型转换为Activity,如果无法转换，返回null
     *
     * @param c Context
     * @return Activity, or null
     */
    public static Activity contextToActivity(Context c) {
        // Unwraps nested ContextWrappers until an Activity is found; a chain that ends in a
        // non-wrapper context gives null.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
