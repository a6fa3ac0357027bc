package statistics;

import java.util.HashMap;

/**
 * Event parameters as string pairs; EventRecorder adds an "EventTime" entry to them.
 */
public class EventParams extends HashMap<String, String> {
}
