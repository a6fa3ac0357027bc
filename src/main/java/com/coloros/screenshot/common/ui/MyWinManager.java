/*
 * Keeps one process-wide helper that adds views to windows through WindowHelper, using the context
 * stored by init, and removes them through the system window manager also fetched in init. Adds
 * and removes lock on the view list, so they run one at a time, and the list keeps every view
 * passed to addView until removeView drops it.
 */
package com.coloros.screenshot.common.ui;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import app.shot.exception.InitException;

import app.log.AppLog;

import app.window2.WindowHelper;

import java.util.ArrayList;
import java.util.List;

public class MyWinManager {

    private static final String tag = "[TalnoRen]" + AppLog.padTag("MyWinManager");

    private static volatile MyWinManager instance = null;

    private final List<View> views = new ArrayList<>();

    private WindowManager windowManager = null;

    private Context context = null;

    private MyWinManager() {
        AppLog.logVerbose(AppLog.LogCategory.SINGLE, tag, "new");
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * building two instances.
     */
    public static MyWinManager getInstance() {
        if (instance == null) {
            synchronized (MyWinManager.class) {
                if (instance == null) {
                    instance = new MyWinManager();
                }
            }
        }
        return instance;
    }

    public void addView(final String name, final View decorView, final WindowManager.LayoutParams lp) {
        synchronized (views) {
            AppLog.logInfo(AppLog.LogCategory.WINDOW,
                    tag, "[" + name + "] addView : " + decorView + " # " + lp);
            try {
                WindowHelper.addWindowView(context, decorView, lp);
            } catch (InitException e) {
                AppLog.logVerbose(AppLog.LogCategory.ERROR, tag, "MyWinManager add view error :" + e.getMessage());
            }
            views.add(decorView);
        }
    }

    /**
     * Must run before removeView, which uses the window manager fetched here; addView hands the
     * stored context to WindowHelper.
     */
    public void init(Context context) {
        this.context = context;

        synchronized (views) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    public void removeView(final String name, final View decorView) {
        synchronized (views) {
            AppLog.logInfo(AppLog.LogCategory.WINDOW,
                    tag, "[" + name + "] removeViewImmediate : " + decorView);
            // removeViewImmediate detaches the view at once rather than on a later pass, so it is
            // gone when this returns.
            windowManager.removeViewImmediate(decorView);
            views.remove(decorView);
        }
    }
}
