/*
 * Receives solution and picture load results; as a TaskListener it can be passed to
 * AsyncTaskManager.registerTaskListener.
 */
package com.oppo.cobox.dataset.loader;

import com.oppo.cobox.dataset.Solution;
import com.oppo.cobox.render.Picture;

public interface OnSolutionLoadListener extends TaskListener {

    void onSolutionLoadCompleted(Solution solution);

    void onPictureLoadCompleted(Solution solution, Picture picture);
}
