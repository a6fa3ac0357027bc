package scale;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what a long-shot session did (one line per swipe), so it can be logged at the end.
 */
public class ProcessMonitor {
    private final List<String> records = new ArrayList<>();

    public synchronized void add(String record) {
        records.add(record);
    }

    public synchronized List<String> getRecords() {
        return new ArrayList<>(records);
    }

    public synchronized void clear() {
        records.clear();
    }
}
