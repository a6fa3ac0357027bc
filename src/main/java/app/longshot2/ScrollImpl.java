package app.longshot2;

import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import app.longshot.LongshotContext;
import scale.ProcessMonitor;

/**
 * Scrolls the page under the long shot by injecting a vertical drag: down at fromY, moves of
 * step pixels up to toY, keepCount still moves at toY so the list does not fling, then up. The
 * drag stops early when the task is cancelled or the system reports an overscroll.
 */
public class ScrollImpl {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ImplScroll");
    private static final long MOVE_INTERVAL = 8L;

    /** Tells the drag to stop. */
    public interface CancelChecker {
        boolean isCancelled();
    }

    private final LongshotContext context;
    private final CancelChecker checker;
    private final List<String> records = new ArrayList<>();

    public ScrollImpl(LongshotContext context, CancelChecker checker) {
        this.context = context;
        this.checker = checker;
    }

    private boolean inject(MotionEvent event) {
        try {
            return InputManagerGlobal.getInstance().injectInputEvent(event,
                    InputManager.INJECT_INPUT_EVENT_MODE_WAIT_FOR_FINISH);
        } catch (RuntimeException e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, "inject ERROR : " + e);
            return false;
        } finally {
            event.recycle();
        }
    }

    private boolean send(long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        return inject(event);
    }

    private boolean isStopped() {
        return (checker != null && checker.isCancelled()) || context.isOverscrollNotified();
    }

    /**
     * Drags from fromY up to toY in the middle of the screen width. Returns the rows the finger
     * travelled.
     */
    public int swipe(boolean skipFound, int shotCount, int scrollY, int fromY, int toY, int step, int keepCount,
            int screenW, int screenH, boolean bothFound, ConcurrentBundle signal) {
        long begin = SystemClock.uptimeMillis();
        float x = screenW / 2.0F;
        int from = Math.max(0, Math.min(fromY, screenH - 1));
        int to = Math.max(0, Math.min(toY, screenH - 1));
        int delta = Math.max(1, Math.abs(step));
        if (from <= to) {
            AppLog.logDebug(AppLog.LogCategory.SCROLL, TAG, "swipe : invalid range " + from + "->" + to);
            return 0;
        }
        context.clearOverscrollNotified();
        context.beginInputInjection();
        int y = from;
        try {
            long downTime = SystemClock.uptimeMillis();
            if (!send(downTime, MotionEvent.ACTION_DOWN, x, y)) {
                return 0;
            }
            while (y > to && !isStopped()) {
                y = Math.max(to, y - delta);
                ShotUtils.sleepQuietly(MOVE_INTERVAL, false);
                send(downTime, MotionEvent.ACTION_MOVE, x, y);
            }
            for (int i = 0; i < keepCount && !(checker != null && checker.isCancelled()); i++) {
                ShotUtils.sleepQuietly(MOVE_INTERVAL, false);
                send(downTime, MotionEvent.ACTION_MOVE, x, y);
            }
            send(downTime, MotionEvent.ACTION_UP, x, y);
        } finally {
            context.endInputInjection();
        }
        String record = "swipe[" + shotCount + "] : " + from + "->" + y + ", step=" + delta + ", keep=" + keepCount
                + ", scrollY=" + scrollY + ", skipFound=" + skipFound + ", bothFound=" + bothFound
                + ", overscroll=" + context.isOverscrollNotified() + ", spend=" + (SystemClock.uptimeMillis() - begin);
        AppLog.logVerbose(AppLog.LogCategory.SCROLL, TAG, record);
        synchronized (records) {
            records.add(record);
        }
        return from - y;
    }

    /** Hands this session's swipe records to the monitor and logs them. */
    public void replayRecord(ProcessMonitor monitor) {
        synchronized (records) {
            for (String record : records) {
                monitor.add(record);
                AppLog.logVerbose(AppLog.LogCategory.SCROLL, TAG, "replay " + record);
            }
            records.clear();
        }
    }
}
