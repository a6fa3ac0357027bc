package data;

import android.graphics.Bitmap;

import com.coloros.screenshot.common.impl.CaptureType;

import app.log.FileData;
import app.log.MediaFile;

/**
 * One movie-shot capture: the saved JPEG plus the thumbnail and, once decoded, the full-size
 * bitmap. The checked flag marks a shot that a line stitch draws whole instead of as a strip.
 */
public class MovieShotFile extends FileData {
    private Bitmap thumbBitmap;
    private Bitmap fullBitmap;
    private boolean checked = false;

    public MovieShotFile(CaptureType owner, MediaFile pathInfo, Bitmap bitmap, int width, int height) {
        super(owner, pathInfo, bitmap, width, height);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public void setThumbBitmap(Bitmap bitmap) {
        thumbBitmap = bitmap;
    }

    public Bitmap getFullBitmap() {
        return fullBitmap;
    }

    public void setFullBitmap(Bitmap bitmap) {
        fullBitmap = bitmap;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
