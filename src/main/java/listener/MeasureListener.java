package listener;

/**
 * Told when a view has been measured, so its size can be read.
 */
public interface MeasureListener {
    void onMeasured();
}
