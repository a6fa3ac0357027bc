/*
 * Reaches the system window manager in two ways: adding overlay views, where platform checks
 * decide where the manager comes from, and reading a display's initial density through a reflected
 * IWindowManager method. Both throw InitException on versions below their minimum.
 */
package app.window2;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.IWindowManager;
import android.view.View;
import android.view.WindowManager;

import com.oplus.utils.reflect.RefClass;
import com.oplus.utils.reflect.RefMethod;

import app.shot.exception.InitException;
import app.shot.exception.VersionUtils;

public class WindowHelper {
    private static class WindowManagerRefs {
        public static RefMethod<Void> watchRotation;

        public static RefMethod<Integer> getInitialDisplayDensity;

        static {
            // Binds the RefMethod fields to IWindowManager once, when WindowManagerRefs is first
            // used.
            RefClass.load(WindowManagerRefs.class, IWindowManager.class);
        }
    }

    /**
     * 添加窗口
     */
    public static void addWindowView(Context context, View view, WindowManager.LayoutParams layoutParams) throws InitException {
        // The first check that passes wins: d_2.e supplies the manager if the first check passes,
        // getSystemService is used from P onward, and earlier versions throw.
        if (VersionUtils.isTingleSupported()) {
            WindowManager manager = (WindowManager) com.oplus.tingle.ipc.d_2.e(context, Context.WINDOW_SERVICE);
            manager.addView(view, layoutParams);
        } else if (VersionUtils.isAtLeastP()) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            manager.addView(view, layoutParams);
        } else {
            throw new InitException("not supported before P");
        }
    }

    /**
     * 获取初始屏幕密度
     */
    public static int getDisplayDensity(int displayId) throws InitException, RemoteException {
        if (VersionUtils.isAtLeastL()) {
            // Gets the raw window service binder and calls getInitialDisplayDensity on it through
            // reflection for the given displayId.
            IWindowManager windowManager = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
            return WindowManagerRefs.getInitialDisplayDensity.call(windowManager, displayId);
        }
        throw new InitException("Not supported before L");
    }
}
