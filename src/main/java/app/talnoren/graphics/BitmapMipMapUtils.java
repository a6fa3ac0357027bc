/*
 * Static helpers that read or set a Bitmap's mipmap flag by passing the call straight to the given
 * Bitmap.
 */
package app.talnoren.graphics;

import android.graphics.Bitmap;

public final class BitmapMipMapUtils {
    public static boolean hasMipMap(Bitmap bitmap) {
        // 检查Bitmap是否已经包含（开启）了Mipmap
        return bitmap.hasMipMap();
    }
    
    public static void setHasMipMap(Bitmap bitmap, boolean hasMipMap) {
        // 设置Bitmap是否包含（开启）Mipmap
        bitmap.setHasMipMap(hasMipMap);
    }
}
