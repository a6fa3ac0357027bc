/*
 * Holds the result of stitching one shot: the frame kept for it, the start and end rows, the
 * source and output paths, and flags set by the stitcher. BaseStitcher creates one per shot, sets
 * the source path to the shot's label and passes in its shared EditList. When the frame is
 * replaced, the session clears the old frame's in-use mark.
 */
package app.longshot.stitch;

import app.cache.BitmapData;
import app.edit.EditList;
import app.log.AppLog;

public class StitchSession {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("LongshotResult");
    private BitmapData currentFrame = null;
    /**
     * The same EditList instance the stitcher passes in, so it holds edits from every earlier shot
     * too.
     */
    private final EditList context;
    /**
     * Start and end stay 0 until a stitcher sets them, as on the first frame.
     */
    private int end = 0;
    private String sourcePath = null;
    private int start = 0;
    private String outputPath = null;
    /**
     * stitched, rebound and compared only ever go to true through the mark methods; matched alone
     * can be set back to false.
     */
    private boolean matched = false;
    private boolean stitched = false;
    private boolean rebound = false;
    private boolean compared = false;

    public StitchSession(EditList context) {
        this.context = context;
    }

    public void setCurrentFrame(BitmapData bitmapData) {
        BitmapData currentFrame = this.currentFrame;
        // Frees the old frame only when a different one replaces it; setting the same frame again
        // keeps it in use, and setting null frees the old one.
        if (currentFrame != null && currentFrame != bitmapData) {
            currentFrame.setInUse(false);
        }
        this.currentFrame = bitmapData;
    }

    public void setEnd(int end) {
        this.end = end;
        AppLog.logVerbose(AppLog.LogCategory.STITCH, TAG, "setEnd : " + end);
    }

    public void setStart(int start) {
        this.start = start;
        AppLog.logVerbose(AppLog.LogCategory.STITCH, TAG, "setStart : " + start);
    }

    public BitmapData getCurrentFrame() {
        return this.currentFrame;
    }

    public int getEnd() {
        return this.end;
    }

    public String getOutputPath() {
        return this.outputPath;
    }

    public String getSourcePath() {
        return this.sourcePath;
    }

    public boolean isMatched() {
        return this.matched;
    }

    public EditList getContext() {
        return this.context;
    }

    public int getStart() {
        return this.start;
    }

    public boolean isStitched() {
        return this.stitched;
    }

    public boolean isCompared() {
        return this.compared;
    }

    public boolean isRebound() {
        return this.rebound;
    }

    public void markStitched() {
        this.stitched = true;
    }

    public void markCompared() {
        this.compared = true;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void markRebound() {
        this.rebound = true;
    }

    public void setMatched(boolean z) {
        this.matched = z;
    }
}
