/*
 * Holds the bitmaps behind one shot: its frame data, a primary and a secondary bitmap list, and
 * two floating-shot lists, pinned for bottom shots and unpinned for top ones, as restoreShots
 * files them. Every public method except getFrame takes the pool's lock first and then, where it
 * touches a list, that list's own monitor, keeping that order throughout. recycleAll marks the
 * frame invalid and recycles everything; the set methods swap in a single bitmap, and the release
 * methods drop floating shots by their bottom flag.
 */
package app.shot.cache;

import android.graphics.Bitmap;

import java.util.Iterator;

import app.cache.BitmapData;

public class ShotPool {
    private final BitmapData frame;
    private final FloatingShotList pinnedShots = new FloatingShotList();
    private final BitmapList primaryBitmaps = new BitmapList();
    private final BitmapList secondaryBitmaps = new BitmapList();
    private final FloatingShotList unpinnedShots = new FloatingShotList();
    /**
     * A private monitor, so outside code locking the pool object cannot block these methods.
     */
    private final Object lock = new Object[0];

    public ShotPool(BitmapData frame) {
        this.frame = frame;
    }

    /**
     * Removes the entries whose bottom flag equals the argument; their bitmaps are not recycled
     * here.
     */
    private void releaseMatching(FloatingShotList floatingShots, boolean bottom) {
        synchronized (floatingShots) {
            Iterator<FloatingShot> it = floatingShots.iterator();
            while (it.hasNext()) {
                FloatingShot fls = it.next();
                if (shouldRelease(fls, bottom)) {
                    it.remove();
                }
            }
        }
    }

    private void clearBitmaps(BitmapList bitmaps) {
        synchronized (bitmaps) {
            // Drops the references without recycling them, unlike replaceBitmap and recycleAll.
            bitmaps.clear();
        }
    }

    private void replaceBitmap(BitmapList bitmaps, Bitmap bitmap) {
        synchronized (bitmaps) {
            // Recycles what the list held before adding, so the list ends with the new bitmap as
            // its only entry, or empty when the bitmap is null.
            bitmaps.recycleAll();
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
    }

    /**
     * True when the shot's flag equals bottom: bottom=true selects bottom shots and keeps top
     * ones, bottom=false the reverse.
     */
    private boolean shouldRelease(FloatingShot fls, boolean bottom) {
        boolean isBottom = fls.isBottom();
        if ((bottom) && (isBottom)) {
            return true;
        }
        if ((!bottom) && (!isBottom)) {
            return true;
        }
        return false;
    }

    public void releasePinned() {
        synchronized (this.lock) {
            releaseMatching(this.pinnedShots, true);
        }
    }

    public void clearSecondaryBitmaps() {
        synchronized (this.lock) {
            clearBitmaps(this.secondaryBitmaps);
        }
    }

    public void clearPrimaryBitmaps() {
        synchronized (this.lock) {
            clearBitmaps(this.primaryBitmaps);
        }
    }

    public void releaseUnpinned() {
        synchronized (this.lock) {
            releaseMatching(this.unpinnedShots, false);
        }
    }

    /**
     * Getters return the pool's live list; the lock covers only this read, so callers iterating
     * the list should hold its monitor as the pool's own methods do.
     */
    public FloatingShotList getPinnedShots() {
        synchronized (this.lock) {
            return this.pinnedShots;
        }
    }

    public BitmapList getSecondaryBitmaps() {
        synchronized (this.lock) {
            return this.secondaryBitmaps;
        }
    }

    public BitmapList getPrimaryBitmaps() {
        synchronized (this.lock) {
            return this.primaryBitmaps;
        }
    }

    public FloatingShotList getUnpinnedShots() {
        synchronized (this.lock) {
            return this.unpinnedShots;
        }
    }

    public BitmapData getFrame() {
        return this.frame;
    }

    /**
     * The frame is marked invalid first, so readers checking it stop before the bitmaps are
     * recycled.
     */
    public void recycleAll() {
        synchronized (this.lock) {
            this.frame.setValid(false);
            synchronized (this.unpinnedShots) {
                this.unpinnedShots.recycleAll();
            }
            synchronized (this.pinnedShots) {
                this.pinnedShots.recycleAll();
            }
            synchronized (this.primaryBitmaps) {
                this.primaryBitmaps.recycleAll();
            }
            synchronized (this.secondaryBitmaps) {
                this.secondaryBitmaps.recycleAll();
            }
        }
    }

    public void restoreShots(FloatingShotList shots) {
        synchronized (this.lock) {
            synchronized (this.unpinnedShots) {
                // Current floating shots are recycled before the new set goes in, so nothing from
                // an earlier set stays in either list.
                this.unpinnedShots.recycleAll();
            }
            synchronized (this.pinnedShots) {
                this.pinnedShots.recycleAll();
            }
            if (shots != null) {
                synchronized (shots) {
                    FloatingShot fls = null;
                    // Each given shot is added as the same object, bottom ones to pinnedShots and
                    // the rest to unpinnedShots; the given list itself is left unchanged.
                    for (FloatingShot fs : shots) {
                        fls = fs;
                        if (fls.isBottom()) {
                            synchronized (this.pinnedShots) {
                                this.pinnedShots.add(fls);
                            }
                        } else {
                            synchronized (this.unpinnedShots) {
                                this.unpinnedShots.add(fls);
                            }
                        }
                    }
                }
            }
        }
    }

    public void setSecondaryBitmap(Bitmap bitmap) {
        synchronized (this.lock) {
            replaceBitmap(this.secondaryBitmaps, bitmap);
        }
    }

    public void setPrimaryBitmap(Bitmap bitmap) {
        synchronized (this.lock) {
            replaceBitmap(this.primaryBitmaps, bitmap);
        }
    }
}
