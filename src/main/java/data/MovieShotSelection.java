package data;

import android.graphics.Point;
import android.graphics.Rect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The shots of the current movie-shot session, which of them are selected, and the rects the
 * stitch uses: the default rect is a whole shot, the handle rect the strip chosen on the manual
 * stitch screen, both in shot pixels.
 */
public class MovieShotSelection {
    private static MovieShotSelection instance = null;

    private final List<MovieShotFile> allFiles = new ArrayList<>();
    private final List<MovieShotFile> selectedFiles = new ArrayList<>();
    private final Rect defaultRect = new Rect();
    private final Rect handleRect = new Rect();

    public static synchronized MovieShotSelection getInstance() {
        if (instance == null) {
            instance = new MovieShotSelection();
        }
        return instance;
    }

    /**
     * The selection of the session running now, without starting one: once the session has released
     * it, an empty selection that is not kept.
     */
    public static synchronized MovieShotSelection getCurrent() {
        return instance != null ? instance : new MovieShotSelection();
    }

    /**
     * Ends the session: the cached captures still held (the saved ones were moved out) are
     * deleted and the next getInstance starts empty.
     */
    public static synchronized void release() {
        if (instance != null) {
            for (MovieShotFile file : instance.allFiles) {
                if (file.getFilePath() != null) {
                    new File(file.getFilePath()).delete();
                }
            }
            instance = null;
        }
    }

    /**
     * The first shot sets the rects; the handle strip starts over the lower part of the shot, where
     * subtitles sit.
     */
    public void add(MovieShotFile file) {
        if (file == null) {
            return;
        }
        Point size = file.getSize();
        defaultRect.set(0, 0, size.x, size.y);
        if (handleRect.isEmpty()) {
            handleRect.set(0, size.y * 3 / 4, size.x, size.y * 15 / 16);
        }
        allFiles.add(file);
    }

    /**
     * Unselects the given file, or every file when it is null.
     */
    public void clear(MovieShotFile file) {
        if (file == null) {
            selectedFiles.clear();
        } else {
            selectedFiles.remove(file);
        }
    }

    public List<MovieShotFile> getAllFiles() {
        return allFiles;
    }

    public List<MovieShotFile> getSelectedFiles() {
        return selectedFiles;
    }

    public boolean isSelected(MovieShotFile file) {
        return selectedFiles.contains(file);
    }

    public void setSelected(boolean selected, MovieShotFile file) {
        if (!selected) {
            selectedFiles.remove(file);
        } else if (!selectedFiles.contains(file)) {
            // kept in capture order, which is the order the stitch draws them in
            int order = allFiles.indexOf(file);
            int index = 0;
            while (index < selectedFiles.size() && allFiles.indexOf(selectedFiles.get(index)) < order) {
                index++;
            }
            selectedFiles.add(index, file);
        }
    }

    public boolean isAllSelected() {
        return selectedFiles.size() == allFiles.size();
    }

    public Rect getDefaultRect() {
        return defaultRect;
    }

    public Rect getHandleRect() {
        return handleRect;
    }

    /**
     * The part drawn of each later shot: the handle strip for a line stitch (2), the whole shot for
     * a flow stitch (1). A copy, since the stitcher scales it.
     */
    public Rect getRestRect(int stitchType) {
        return new Rect(stitchType == 2 ? handleRect : defaultRect);
    }
}
