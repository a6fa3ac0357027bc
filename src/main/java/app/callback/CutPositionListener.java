package app.callback;

/**
 * Told when the user moves the cut line of a long-shot preview.
 */
public interface CutPositionListener {
    void onCutPositionChanged();
}
