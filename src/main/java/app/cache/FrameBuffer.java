package app.cache;

import app.log.NameProvider;

/**
 * The stitched long image as a list of frames: the total height, the rows trimmed off the top,
 * and the height of the newest frame.
 */
public interface FrameBuffer extends NameProvider {
    BitmapCollection getBitmaps();

    /** Height of the whole stitched image. */
    int getHeight();

    /** Height of the newest frame within the image. */
    int getCurrentHeight();

    int getTop();

    void trimHeight(int height);

    void trimTop(int top);

    void flush();

    void recycle();
}
