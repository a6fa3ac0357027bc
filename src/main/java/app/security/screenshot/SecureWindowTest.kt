/*
 * Decides whether a screenshot should be rejected by attempting a tiny native screen capture:
 * isRejected starts from reject = true and clears it only when captureCropped returns a bitmap. A
 * null result, an InitException turned into null, or an IllegalArgumentException all keep the
 * rejection.
 */
package app.security.screenshot

import android.graphics.Bitmap
import android.graphics.Rect
import app.log.AppLog
import app.log.AppLog.LogCategory
import app.shot.exception.InitException
import app.window2.SurfaceControlNative
import com.coloros.screenshot.screenshot.core.ScreenshotContext

class SecureWindowTest(context: ScreenshotContext, name: String, expected: Int) :
    RejectBase(context, name, expected) {

    companion object {}

    override fun isRejected(): Boolean {
        AppLog.logWarning(LogCategory.REJECT, tag, "Start to test secure by screenshot")
        var reject = true
        // A secure window on screen makes the capture return no bitmap
        do {
            val shot: Bitmap? = try {
                // Minimal capture parameters: a 3x3 region is enough for the test
                val sourceCrop = Rect(0, 0, 3, 3)
                val width = 3
                val height = 3
                val dataSpace = -1
                val rotation = 0
                captureCropped(sourceCrop, width, height, dataSpace, rotation)
            } catch (e: IllegalArgumentException) {
                AppLog.logVerbose(LogCategory.ERROR, tag, "Test secure by Screenshot error:${e.message}")
                break
            }

            // The bitmap only signals success, so it is recycled at once to release its pixel
            // memory.
            shot?.let {
                it.recycle()
                reject = false
            }
        }
        while (false)
        AppLog.logWarning(
            LogCategory.REJECT,
            tag,
            "Complete to test secure by screenshot, reject=$reject"
        )
        return reject
    }

    /**
     * Returns null instead of throwing when the native call raises InitException, while
     * IllegalArgumentException still propagates to isRejected.
     */
    fun captureCropped(sourceCrop: Rect, width: Int, height: Int, dataSpace: Int, rotation: Int): Bitmap? {
        return try {
            SurfaceControlNative.screenshot(sourceCrop, width, height, dataSpace, rotation)
        } catch (e: InitException) {
            null
        }
    }

    override fun getClassName(): String {
        return "RejectSecureWindow"
    }
}
