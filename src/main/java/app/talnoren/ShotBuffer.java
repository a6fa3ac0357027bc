/*
 * Holds one captured bitmap together with its bounds and the capture target that produced it. A
 * private lock guards these three fields, so set, clear, the getters and accessBitmap each see
 * them as a whole. The visible flag, name and log tag are kept outside the lock. When the
 * landscape longshot feature flag is on and the scene manager reports landscape, the buffer is
 * forced invisible both at construction and on every setVisible call.
 */
package app.talnoren;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.feature.FeatureFlag;
import app.log.AppLog;
import app.longshot3.LongshotSceneManager;

public class ShotBuffer {
    public interface BitmapConsumer {
        void accept(Bitmap b);
    }

    /**
     * Used only as a monitor for synchronized blocks and never read as an array.
     */
    private final Object lock = new Object[0];

    private final Rect bounds = new Rect();
    private String tag = null;
    private String name = null;
    private Bitmap bitmap = null;
    private CaptureTarget target = CaptureTarget.NONE;
    private boolean visible = true;

    public ShotBuffer() {
        if (FeatureFlag.LANDSCAPE_LONGSHOT.isEnabled() && LongshotSceneManager.getInstance().isLandscape()) {
            visible = false;
        }
    }

    public Bitmap getBitmap() {
        synchronized (lock) {
            return bitmap;
        }
    }

    public Rect getBounds() {
        synchronized (lock) {
            // Returns the internal Rect itself, so the caller sees later set and clear calls
            // change it.
            return bounds;
        }
    }

    public CaptureTarget getTarget() {
        synchronized (lock) {
            return target;
        }
    }

    public void setName(String name) {
        // The tag is used only by the log call in setVisible, so setName must run before that call
        // for the log to be tagged.
        this.name = name;
        this.tag = "[TalnoRen]" + AppLog.padTag(this.name);
    }

    public void clear() {
        synchronized (lock) {
            bitmap = BitmapUtils2.recycleBitmap(bitmap);
            bounds.setEmpty();
            target = CaptureTarget.NONE;
        }
    }

    public void set(Bitmap bitmap, Rect bounds, CaptureTarget target) {
        synchronized (lock) {
            this.bitmap = BitmapUtils2.replaceBitmap(bitmap, this.bitmap);
            // A null bounds is stored as an empty rect rather than keeping the previous value.
            if (bounds == null) {
                this.bounds.setEmpty();
            } else {
                this.bounds.set(bounds);
            }
            this.target = target;
        }
    }

    public void setVisible(boolean visible) {
        // In landscape longshot mode the requested value is ignored and nothing is logged.
        if (FeatureFlag.LANDSCAPE_LONGSHOT.isEnabled() && LongshotSceneManager.getInstance().isLandscape()) {
            this.visible = false;
        } else {
            AppLog.logVerbose(AppLog.LogCategory.BITMAP, tag, this.name + " : setVisible=" + visible);
            this.visible = visible;
        }
    }

    /**
     * The consumer runs while the lock is held, so set and clear cannot replace the bitmap until
     * accept returns. Before any set, the consumer receives null.
     */
    public void accessBitmap(BitmapConsumer consumer) {
        synchronized (lock) {
            consumer.accept(this.bitmap);
        }
    }

    @Override
    public String toString() {
        synchronized (lock) {
            return "" + this.bounds;
        }
    }

    public boolean isVisible() {
        return visible;
    }
}
