/*
 * Stitches one captured shot at a time onto a long screenshot, leaving the comparison itself to
 * subclasses. The constructor builds a StitchImpl writer from the context's top and second bitmaps
 * and reads the allowed height deviation from config. stitch() adds the shot's edits to one
 * EditList shared by every session, opens a StitchSession, and either takes the shot's frame as-is
 * when the frame cache has no height yet or hands off to doStitch. Subclasses fill the session
 * through setFrame, setStart and setEnd.
 */
package app.longshot.stitch;

import android.graphics.Bitmap;

import app.cache.BitmapData;
import app.cache.impl.LongshotCache;
import app.edit.EditList;
import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.NameProvider;
import app.longshot.LongshotContext;
import app.longshot2.StitchImpl;
import app.shot.cache.Shot;

public abstract class BaseStitcher implements NameProvider {
    protected final String tag;
    protected final EditList logger;
    protected final LongshotContext config;
    protected final String label;
    protected final int heightDeviation;
    protected final LongshotCache frames;
    protected final StitchImpl writer;

    public BaseStitcher(LongshotContext longshotContext, String label, LongshotCache longshotCache) {
        // Log tag for every stitch step: the fixed prefix plus this stitcher's padded class name
        // from NameProvider.
        this.tag = "[TalnoRen]" + AppLog.padTag(getClassName());
        this.logger = new EditList();
        this.config = longshotContext;
        this.label = label;
        this.frames = longshotCache;
        StitchImpl stitchImpl = new StitchImpl(longshotContext, "stitch", longshotContext.getTopBitmap(), longshotContext.getSecondBitmap());
        this.writer = stitchImpl;
        stitchImpl.setSkipStitch(canStitch());
        this.logger.setTag("Stitch");
        this.heightDeviation = LongShotConfig.TimingParams.HEIGHT_DEVIATION.getValue();
    }

    protected final void saveDebug(Bitmap last, Bitmap current, boolean force, String name) {
        // A forced dump ignores the writer's own dump setting; the shot count from the context
        // labels the dump, and both offsets are passed as zero.
        if (force || this.writer.isDumpEnabled()) {
            this.writer.dump(this.config.getShotCount(), 0, 0, last, current, name);
        }
    }

    public final StitchSession stitch(Shot shot) {
        AppLog.LogCategory logCategory = AppLog.LogCategory.STITCH;
        AppLog.logVerbose(logCategory, this.tag, AppLog.LINE_DASH);
        // The logger lives as long as the stitcher, so edits from every earlier shot stay in it,
        // and each session below holds this same instance.
        this.logger.append(shot.getEdits());
        shot.logShot(logCategory, this.tag, "startStitch");
        StitchSession stitchSession = new StitchSession(this.logger);
        stitchSession.setSourcePath(shot.getLabel());
        BitmapData frame = shot.getOwner().getFrame();
        // A zero cache height means nothing has been stitched yet, so the frame becomes the
        // session's current frame with start and end left at 0.
        if (this.frames.getHeight() == 0) {
            // First frame: nothing to stitch against yet
            stitchSession.setCurrentFrame(frame);
        } else {
            doStitch(stitchSession, shot);
            if (FeatureFlag.DEBUG_BMP_SCREEN.isEnabled()) {
                // Dumps the most recently cached bitmap beside the new frame, so each debug image
                // shows the pair that was just compared.
                saveDebug(this.frames.getBitmaps().peekLast().getBitmap(), frame.getBitmap(), true, "Screen");
            }
        }
        return stitchSession;
    }

    protected final void setFrame(StitchSession stitchSession, BitmapData bitmapData) {
        stitchSession.setCurrentFrame(bitmapData);
    }

    protected final void setEnd(StitchSession stitchSession, int end) {
        stitchSession.setEnd(end);
    }

    protected final void setStart(StitchSession stitchSession, int start) {
        stitchSession.setStart(start);
    }

    protected abstract boolean canStitch();

    protected abstract void doStitch(StitchSession stitchSession, Shot shot);
}
