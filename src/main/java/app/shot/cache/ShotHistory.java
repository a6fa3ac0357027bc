/*
 * A thread-safe, ordered history of shots in which each add, remove and clear is logged with the
 * resulting size under the cache category. Shots go in through addLast, or through tryAddShot,
 * which adds only when the context's advanceShot check passes. recycleAll releases every shot's
 * pool before emptying the list.
 */
package app.shot.cache;

import app.log.AppLog;
import app.longshot.LongshotContext;

import java.util.Iterator;
import java.util.LinkedList;

public class ShotHistory extends LinkedList<Shot>
{
    private static final long serialVersionUID = 1L;

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ShotCache");

    /**
     * Transient, so a serialized history carries no context.
     */
    private final transient LongshotContext settings;

    public ShotHistory(LongshotContext settings)
    {
        this.settings = settings;
    }

    /**
     * Not synchronized itself; both of its callers already hold the list's monitor.
     */
    private void addWithLog(Shot shot, String method) {
        super.addLast(shot);
        AppLog.logVerbose(AppLog.LogCategory.CACHE, TAG, method + " : size=" + size());
    }

    @Override
    public synchronized void addLast(Shot shot) {
        addWithLog(shot, "addLast");
    }

    @Override
    public synchronized void clear()
    {
        AppLog.logVerbose(AppLog.LogCategory.CACHE, TAG, "clear");

        clearList();
    }

    public synchronized void recycleAll() {
        AppLog.logVerbose(AppLog.LogCategory.CACHE, TAG, "recycle");

        Iterator<Shot> it = iterator();
        while (it.hasNext()) {
            Shot shot = it.next();
            shot.release();
        }
        // Uses clearList rather than clear, so recycling logs once as "recycle" and not also as
        // "clear".
        clearList();
    }

    @Override
    public synchronized Shot removeFirst() {
        Shot shot = removeFirstSuper();
        AppLog.logVerbose(AppLog.LogCategory.CACHE, TAG, "removeFirst : size=" + size());
        return shot;
    }

    @Override
    public synchronized Shot removeLast()
    {
        Shot shot = removeLastSuper();
        AppLog.logVerbose(AppLog.LogCategory.CACHE, TAG, "removeLast : size=" + size());
        return shot;
    }

    public synchronized void tryAddShot(Shot shot)
    {
        if (settings.advanceShot()) {
            addWithLog(shot, "tryAddLast");
        }
    }

    private void clearList()
    {
        super.clear();
    }

    /**
     * Unlike removeFirst and removeLast, these skip both the lock and the log.
     */
    public Shot removeFirstSuper()
    {
        return super.removeFirst();
    }

    public Shot removeLastSuper()
    {
        return super.removeLast();
    }
}
