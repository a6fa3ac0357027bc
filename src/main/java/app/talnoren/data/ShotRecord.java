/*
 * Plain holder for one shot's fields: path, hidden flag, width, title, label, start and end
 * values, raw bytes and a timestamp. Every field except index is set once by the constructor and
 * has no setter. Index starts at 0 and changes only through setIndex.
 */
package app.talnoren.data;

public class ShotRecord {
    private boolean hidden;
    private byte[] data;
    /**
     * Not set by the constructor, so it reads 0 until setIndex is called.
     */
    private int index;
    private long timestamp;
    private int width;
    private String path;
    private String title;
    private String label;
    private long start;
    private long end;

    /**
     * The parameter order differs from the field order: data comes between start and end, and
     * timestamp comes last.
     */
    public ShotRecord(String path, boolean hidden, int width, String title, String label, long start, byte[] data, long end, long timestamp) {
        this.path = path;
        this.hidden = hidden;
        this.width = width;
        this.title = title;
        this.label = label;
        this.start = start;
        this.data = data;
        this.end = end;
        this.timestamp = timestamp;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPath() {
        return this.path;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getLabel() {
        return label;
    }

    public long getStart() {
        return start;
    }

    public int getIndex() {
        return index;
    }

    public long getEnd() {
        return end;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it are seen by the record.
     */
    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public boolean isHidden() {
        return hidden;
    }
}
