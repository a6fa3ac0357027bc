/*
 * Writes bitmap sizes and native heap sizes to the log, but only while the MEMORY category is
 * enabled. Sizes are formatted by ShotUtils.formatMb.
 */
package app.log;

import android.graphics.Bitmap;
import android.os.Debug;

public class MemoryLog {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("MemoryUtils");

    public static void logBitmap(String hint, Bitmap bitmap) {
        if (AppLog.LogCategory.MEMORY.isEnabled()) {
            if (null != bitmap) {
                // The recycled check comes first, so a recycled bitmap is reported as recycled
                // rather than measured.
                if (!bitmap.isRecycled()) {
                    long bitmapSize = bitmap.getByteCount();
                    Logger2.debug(TAG, "[ProcInfo] " + ShotUtils.formatMb(hint + " : Bitmap(" + bitmap + ") size=", bitmapSize));
                } else {
                    Logger2.debug(TAG, "[ProcInfo] " + hint + " : Bitmap(" + bitmap + ") is recycled");
                }
            } else {
                Logger2.debug(TAG, "[ProcInfo] " + hint + " : Bitmap is null");
            }
        }

    }

    public static void logNativeMemory(String hint) {
        if (AppLog.LogCategory.MEMORY.isEnabled()) {
            long nativeAllocated = Debug.getNativeHeapAllocatedSize();
            // Debug.getPss reports kilobytes, and multiplying by 1024 gives bytes, the same unit
            // as the allocated size above. The long literal keeps the product in long arithmetic.
            long nativeHeapSize = Debug.getPss() * 1024L;
            Logger2.debug(TAG, "[ProcInfo] --------------------------------");
            Logger2.debug(TAG, "[ProcInfo] " + ShotUtils.formatMb(hint + " : CurrentNativeHeapAllocated", nativeAllocated));
            Logger2.debug(TAG, "[ProcInfo] " + ShotUtils.formatMb(hint + " : CurrentNativePss", nativeHeapSize));
            Logger2.debug(TAG, "[ProcInfo] --------------------------------");
        }

    }
}
