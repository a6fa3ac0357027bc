package statistics;

import android.content.Context;
import android.icu.util.Calendar;

import app.feature.FeatureFlag;
import app.log.AppLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Either buffers events until flush or reports each one at once, depending on
 * STATISTICS_COMMIT_ONCE.
 */
public class EventRecorder {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("EventSession");

    private final Context context;
    /**
     * Keyed by type, so a repeated type replaces the earlier one. Insertion order is kept for
     * flush.
     */
    private final Map<EventType, EventParams> events = new LinkedHashMap<>();
    /**
     * SimpleDateFormat is not thread-safe, and currentTimestamp runs outside the events lock.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS", Locale.US);

    public EventRecorder(Context context) {
        this.context = context;
    }

    /**
     * Gives a timestamp such as "2000-01-01 12:00:00.05"; SS prints milliseconds padded to at
     * least two digits.
     */
    private String currentTimestamp() {
        long timeMillis = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        return dateFormat.format(cal.getTime());
    }


    /**
     * In buffered mode the params map is changed in place: a null map is replaced and EventTime is
     * added.
     */
    public void addEvent(EventType type, EventParams params) {
        AppLog.logInfo(AppLog.LogCategory.EVENT, TAG, "addEvent : " + type);
        if (FeatureFlag.STATISTICS_COMMIT_ONCE.isEnabled()) {
            if (params == null) {
                params = new EventParams();
            }
            params.put("EventTime", currentTimestamp());
            synchronized (events) {
                events.put(type, params);
            }
        } else {
            // In direct mode the params are passed on unchanged and may be null.
            StatisticsReporter.reportCommon(context, type.name(), params);
        }
    }


    /**
     * Reports under the lock, then clears. Does nothing in direct mode.
     */
    public void flush() {
        AppLog.logInfo(AppLog.LogCategory.EVENT, TAG, "flush");
        if (FeatureFlag.STATISTICS_COMMIT_ONCE.isEnabled()) {
            synchronized (events) {
                for (Map.Entry<EventType, EventParams> entry : events.entrySet()) {
                    StatisticsReporter.reportCommon(context, entry.getKey().name(), entry.getValue());
                }
                events.clear();
            }
        }
    }


    /**
     * Drops buffered events without reporting them.
     */
    public void reset() {
        AppLog.logInfo(AppLog.LogCategory.EVENT, TAG, "reset");
        synchronized (events) {
            events.clear();
        }
    }

    public void updateStaticEvent(EventType type, EventParams eventParams) {
        StatisticsReporter.reportStaticData(context, type.name(), eventParams);
    }
}
