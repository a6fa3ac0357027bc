/*
 * Logging front end over AppLog in the photo editor category. Each logging method joins a fixed
 * prefix to the caller's name as the tag and writes only when Config.Debugger.ENABLE is set. The
 * paints set up in the static block are class-wide shared state. The drawing helpers only read the
 * enable flag, and the bitmap-output helpers end in an empty method.
 */
package com.oppo.cobox.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;

import com.oppo.photoeffects.Config;

import app.log.AppLog;

public class Debugger {

    private static final int BITMAP_QUALITY = 100;
    private static final String TAG = "[PhotoEditor]";
    private static final boolean IS_BITMAP_DEBUG = false;

    private static final Rect FPS_TEXT_BOUNDS = new Rect();

    private static final Paint RECT_PAINT = new Paint(); // 待绘制图案的画笔
    private static final Paint BLOCK_PAINT = new Paint(); // 待绘制图案的画笔
    private static final Paint FPS_TEXT_PAINT = new Paint(); // 文字绘制画笔
    private static final Paint FPS_BACK_PAINT = new Paint(); // 文字背景的画笔
    private static final Paint TEXT_PAINT = new Paint(); // 自定义文字绘制画笔
    private static final Paint TEST_IDENTIFY_TEXT_PAINT = new Paint();

    static {
        // 调试矩形绘制画笔
        RECT_PAINT.setAntiAlias(false);
        // These paints are configured once, when the class loads, and every caller shares them as
        // static state.
        RECT_PAINT.setStyle(Style.STROKE);
        // 调试色块绘制画笔
        BLOCK_PAINT.setAntiAlias(false);
        BLOCK_PAINT.setStyle(Style.FILL);
        // FPS文字背景颜色
        FPS_BACK_PAINT.setAntiAlias(false);
        FPS_BACK_PAINT.setColor(0xFFFFFF00);
        // FPS文字颜色
        FPS_TEXT_PAINT.setAntiAlias(false);
        FPS_TEXT_PAINT.setColor(0xFF36AE9E);
        FPS_TEXT_PAINT.setTextSize(30.f);
        FPS_TEXT_PAINT.setShadowLayer(2, 1, 1, 0xFF111111);
        // 测试标识文字颜色
        TEST_IDENTIFY_TEXT_PAINT.setAntiAlias(false);
        TEST_IDENTIFY_TEXT_PAINT.setColor(0x33FFFFFF);
        TEST_IDENTIFY_TEXT_PAINT.setTextSize(80.f);
        TEST_IDENTIFY_TEXT_PAINT.setShadowLayer(2, 1, 1, 0xFF111111);
    }

    public static void d(String fileName, String msg) {
        // Each logging method checks the flag first, so with it off a call costs only the flag
        // read. Message strings are still built by the caller before the call.
        if (Config.Debugger.ENABLE) {
            // The tag is the prefix joined to the given name, for example
            // "[PhotoEditor]BitmapUtils". d writes at AppLog's verbose level.
            AppLog.logVerbose(AppLog.LogCategory.PHOTOEDITOR, TAG + fileName, msg);
        }
    }

    public static void e(String fileName, String msg) {
        if (Config.Debugger.ENABLE) {
            // e writes through AppLog.logDebug.
            AppLog.logDebug(AppLog.LogCategory.PHOTOEDITOR, TAG + fileName, msg);
        }
    }

    public static void i(String fileName, String msg) {
        if (Config.Debugger.ENABLE) {
            AppLog.logInfo(AppLog.LogCategory.PHOTOEDITOR, TAG + fileName, msg);
        }
    }

    public static void printException(String fileName, String msg, Exception e) {
        if (Config.Debugger.ENABLE) {
            AppLog.logDebugThrowable(AppLog.LogCategory.PHOTOEDITOR, TAG + fileName, msg, e);
        }
    }

    public static void printStack(String fileName, String msg) {
        if (Config.Debugger.ENABLE) {
            // The message is wrapped in a new Exception so the logged stack trace shows where
            // printStack was called. Nothing is thrown.
            AppLog.logException(AppLog.LogCategory.PHOTOEDITOR, TAG + fileName, new Exception(msg));
        }
    }

    public static void printTrace(String fileName, String msg, Throwable e) {
        if (Config.Debugger.ENABLE) {
            // This makes the same call as printException, but it accepts any Throwable, so Errors
            // can be logged as well.
            AppLog.logDebugThrowable(AppLog.LogCategory.PHOTOEDITOR, TAG + fileName, msg, e);
        }
    }

    public static void throwAssert(String module, String fileName, String expected, String actual) {
        if (Config.Debugger.ENABLE) {
            // The tag also names the module in brackets. The expected and actual values are only
            // logged, and nothing is thrown.
            AppLog.logDebug(AppLog.LogCategory.PHOTOEDITOR, TAG + "[" + module + "]" + fileName,
                    "Assert : expected " + expected + " but" + actual);
        }
    }

    public static void v(String fileName, String msg) {
        if (Config.Debugger.ENABLE) {
            // v writes at warning level, the same as w.
            AppLog.logWarning(AppLog.LogCategory.PHOTOEDITOR, TAG + fileName, msg);
        }
    }

    public static void w(String fileName, String msg) {
        if (Config.Debugger.ENABLE) {
            AppLog.logWarning(AppLog.LogCategory.PHOTOEDITOR, TAG + fileName, msg);
        }
    }

    public static void w(String fileName, String msg, Throwable e) {
        if (Config.Debugger.ENABLE) {
            AppLog.logWarningThrowable(AppLog.LogCategory.PHOTOEDITOR, TAG + fileName, msg, e);
        }
    }

    /**
     * 调试色块绘制接口，当前不执行绘制
     *
     * @param canvas 目标画布
     * @param rect 色块区域
     * @param color 色块颜色
     */
    public static void drawBlock(Canvas canvas, RectF rect, int color) {
        // Only the flag is read, so the canvas is left untouched.
        boolean enabled = Config.Debugger.ENABLE;
    }

    /**
     * 调试FPS绘制接口，当前不执行绘制
     *
     * @param canvas 目标画布
     */
    public static void drawFPS(Canvas canvas, float fps, float count) {
        boolean enabled = Config.Debugger.ENABLE;
    }

    /**
     * 调试空心矩形绘制接口，当前不执行绘制
     *
     * @param canvas 目标画布
     * @param rect 矩形区域
     * @param width 线宽，单位pixel
     * @param color 使用的颜色
     */
    public static void drawRect(Canvas canvas, RectF rect, float width, int color) {
        boolean enabled = Config.Debugger.ENABLE;
    }

    /**
     * 调试标识绘制接口，当前不执行绘制
     *
     * @param canvas 目标画布
     */
    public static void drawTestIndentify(Canvas canvas) {
        boolean enabled = Config.Debugger.ENABLE;
    }

    /**
     * 调试文字绘制接口，当前不执行绘制
     *
     * @param canvas 目标画布
     * @param msg 显示文字
     * @param textSize 文字大小
     * @param textColor 文字颜色
     */
    public static void drawText(Canvas canvas, float displayY, float displayX, String msg,
            float textSize, int textColor) {
        boolean enabled = Config.Debugger.ENABLE;
    }

    public static void outputBitmap(Bitmap b, int name) {
        // The int becomes its decimal string and is passed to the String overload, which has an
        // empty body.
        outputBitmap(b, name + "");
    }

    /**
     * 调试Bitmap输出接口，当前不执行任何操作
     *
     * @param b 被存储的Bitmap
     * @param name Bitmap归类名称
     */
    public static void outputBitmap(Bitmap b, String name) {
    }

}
