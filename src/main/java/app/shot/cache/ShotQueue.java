/*
 * A bounded, thread-safe queue of shots; adding to a full queue releases and drops the oldest shot
 * first.
 */
package app.shot.cache;

import java.util.LinkedList;

import app.cache.BitmapData;

public class ShotQueue extends LinkedList<Shot>
{
    private final int capacity;
    private final Object lock = new Object[0];

    public ShotQueue(int capacity)
    {
        // A capacity below 1, for example 0, becomes 1, so the queue can always hold the latest
        // shot.
        this.capacity = Math.max(1, capacity);
    }

    private void recycleAndClear()
    {
        for (Shot so : this) {
            if (so != null) {
                so.release();
            }
        }
        clearList();
    }

    @Override
    public synchronized void clear()
    {
        // Empties the queue without releasing any shot, unlike recycleAll.
        clearList();
    }

    public BitmapData getLatestShotSource()
    {
        Shot shot = null;
        synchronized (this) {
            int size = size();
            if (size > 0) {
                shot = get(size - 1);
            }
        }
        // Null when the queue is empty or the newest shot has no pool.
        if (shot == null) {
            return null;
        }

        ShotPool pool = shot.getOwner();
        if (pool == null) {
            return null;
        }
        return pool.getFrame();
    }

    public synchronized void recycleAll()
    {
        recycleAndClear();
    }

    /**
     * Queued as addShot does, so the queue keeps its bound.
     */
    @Override
    public boolean add(Shot shot)
    {
        addShot(shot);
        return true;
    }

    public synchronized void addShot(Shot shot)
    {
        // Example: with capacity 3 and three shots held, adding a fourth removes the first and
        // recycles its pool before appending.
        if (size() >= capacity) {
            removeFirst().release();
        }
        addLast(shot);
    }

    private void clearList()
    {
        super.clear();
    }
}
