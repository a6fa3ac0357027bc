package com.oppo.cobox.animation;

/**
 * This is an step animator's basic class,the main function
 * of this class is provide a fundamental animation logic
 * ---------------------------------------------------------------------------------------
 * support member methods:
 * <code>
 * <li>setDuration(long) set current animation duration,the time measured by millseconds
 * <li>getDuration() get current animation duration
 * <li>getFrames() get current animation frames
 * <li>start() start a new animation
 * <li>compute() implements next frame math computation.
 * <li>getCurrentFrames() get current frames
 * <li>nextFrames() switch to next frame
 * <li>hasNextFrames() whatever compute has next frame or not.
 * <pre>
 *     StepDiagram diagram = new StepDiagram();
 *     diagram.setDuration(800);
 *     diagram.start();
 *     do {
 *         diagram.getCurrentFrames();
 *         diagram.compute() return the result value.
 *     } while( diagram.nextFrames() && diagram.hasNextFrames());
 * </pre>
 *             <pre>
 *                       hasFrames   compute                   nextFrames            hasFrames
 *                          true       y                         true
 *                          true       y                         true
 *                          true       y                         ......
 *                          true       y                         true
 *                          true       y                         true
 *                          true       y                         true
 *                          true       y                         false            =  frames
 *                         false    Finish                        false              - 1
 *                         false                                 (frames + 1)  (frames + 1)
 *     </pre>
 * </code>
 *
 */
public abstract class StepAnimator {

    /** fixed step/second */
    protected static final long FRAME_PER_SECOND = 60L;

    /** current animation total time */
    private long mDuration = 0L;
    /**
     * the Algorithm that calculate the frames
     * duration/1000 * FRAME_PER_SECOND
     */
    private long mFrames = 0L;
    /** current frames,should be >= 0 */
    private long mCurrentFrame = 0L;

    /**
     * whether animation is bypassed
     */
    private boolean mIsBypassed = false;

    /**
     * set the animate duration, this duration can't be changed
     * during the algorithm is running
     *
     * @param duration  is measured by millseconds
     */
    public void setDuration(long duration) {
        mDuration = duration;
        // Frames are truncated, not rounded: 800 ms gives 0.8 * 60 = 48 frames, and 10 ms gives
        // 0.6, which becomes 0 frames.
        mFrames = (long) ((duration / 1000f) * FRAME_PER_SECOND);
    }

    /** start animation */
    public void start() {
        if(mIsBypassed) {
            // When bypassed, start jumps straight to the last frame, so a single compute pass sees
            // the final state.
            mCurrentFrame = mFrames;
        } else {
            mCurrentFrame = 0;
        }
    }

    /**
     * calculate next frame result
     *
     * @return whether compute has result
     */
    public abstract boolean compute();

    /** force animation stop */
    protected void forceFinish() {
        // Places the counter on the last frame; hasNextFrames() still reports true until
        // nextFrames() moves past it.
        mCurrentFrame = mFrames;
    }

    /** get the current frames */
    public long getCurrentFrames() {
        return mCurrentFrame;
    }

    /**
     * get the animation duration
     *
     * @return  animation duration
     */
    public long getDuration() {
        return mDuration;
    }

    /** Algorithm invoked method,get the current
     * algorithm duration result*/
    public long getFrames() {
        return mFrames;
    }

    /** check if frames has next */
    public boolean hasNextFrames() {
        // Inclusive bound: frames 0 through mFrames all count, so a run visits mFrames + 1 values,
        // and a zero-frame animation still has one.
        return mCurrentFrame <= mFrames;
    }

    /**
     * whether current diagram is bypassed
     *
     * @return  true if it is bypassed
     */
    public boolean isBypassed() {
        return mIsBypassed;
    }

    /**
     * tick to current frame, invoked before
     * @link compute() method. the begin frame is '1'
     *
     */
    public long nextFrames() {
        // Pre-increment returns the new frame number, so the first call after start() yields 1.
        return ++mCurrentFrame;
    }

    /**
     * Bypass the diagram animation
     *
     * @param bypass whether the animation is bypassed
     */
    public void setBypassed(boolean bypass) {
        mIsBypassed = bypass;
    }

} // end class
