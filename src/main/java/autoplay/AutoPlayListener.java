package autoplay;

/**
 * Lets a guide page in auto-play mode ask whether it may play and report that its repeats are done.
 */
public interface AutoPlayListener {
    boolean isAutoPlay();

    boolean isCurrentPosition(int position);

    void onRepeatFinished();
}
