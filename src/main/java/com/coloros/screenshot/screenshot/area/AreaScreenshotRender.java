/*
 * Stores the area screenshot produced by a registered RenderListener in the shared
 * ScreenshotCache, tagged with the package of the current top activity.
 */
package com.coloros.screenshot.screenshot.area;

import android.content.ComponentName;
import android.graphics.Bitmap;

import app.cache.ScreenshotCache;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.NameProvider;
import app.talnoren.BitmapUtils2;
import app.shot.system.TopActivityTracker;

public class AreaScreenshotRender implements NameProvider {
    /**
     * An instance field rather than static, because it calls getClassName.
     */
    private final String TAG = "[TalnoRen]" + AppLog.padTag(getClassName());
    private RenderListener renderListener;

    /**
     * Returns false when no listener is set or its bitmap fails BitmapUtils2.isUsable. On success
     * the cache is cleared, prepared, and then given the image with the top package name and an
     * immutable copy from Bitmap.copy. The package name stays null when there is no tracker or no
     * top activity.
     */
    public boolean renderScreenshot() {
        if (renderListener != null) {
            Bitmap image = renderListener.renderAreaScreenshot();
            if (BitmapUtils2.isUsable(image)) {
                AppLog.logInfo(LogCategory.VIEW, TAG, "Render area screenshot, image="
                        + image + ", size=(" + image.getWidth() + "," + image.getHeight() + ")");
                String packageName = null;
                TopActivityTracker tracker = TopActivityTracker.getCurrent();
                if (tracker != null) {
                    ComponentName component = tracker.getTopActivity();
                    if (component != null) {
                        packageName = component.getPackageName();
                    }
                }
                ScreenshotCache.getInstance().clear();
                ScreenshotCache.prepare();
                ScreenshotCache.getInstance().setScreenshot(image, packageName);
                ScreenshotCache.getInstance().setScreenshotCopy(image.copy(image.getConfig(), false));
                return true;
            }
        }

        AppLog.logDebug(LogCategory.VIEW, TAG, "ERROR! No render listener.");
        return false;
    }

    /**
     * AreaScreenshotRender constructor
     */
    private AreaScreenshotRender() {
        clearRenderListener();
    }

    /**
     * get an instance of AreaScreenshotRender
     */
    public static AreaScreenshotRender getInstance() {
        return AreaScreenshotRenderHolder.instance;
    }

    public void clearRenderListener() {
        this.renderListener = null;
    }

    public void setRenderListener(RenderListener listener) {
        this.renderListener = listener;
    }

    public interface RenderListener {
        Bitmap renderAreaScreenshot();
    }

    @Override
    public String getClassName() {
        return "AreaScreenshotRender";
    }

    /**
     * Holder of the lazily created singleton
     */
    private static class AreaScreenshotRenderHolder {
        /**
         * Created by the JVM when this holder is first used, which is on the first getInstance
         * call.
         */
        private static AreaScreenshotRender instance = new AreaScreenshotRender();
    }
}
