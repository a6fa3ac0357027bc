/*
 * Declares what a collage display view must offer: loading a Solution into a root Layout managed
 * by a CoBox, reading canvas, screen and solution sizes, rendering the result into a Bitmap,
 * pausing, resuming and shutting down, and registering callbacks for content changes, root layout
 * removal, load completion and user operation. Insets arrive through the inherited applyInsets.
 */
package com.oppo.cobox.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.oppo.cobox.dataset.Solution;
import com.oppo.cobox.render.CoBox;
import com.oppo.cobox.render.Layout;
import com.oppo.cobox.render.Page;

import app.talnoren.ui.InsetsListener;

public interface CollageView extends InsetsListener {
    @Override
    void applyInsets(Rect insets);

    float getCanvasHeight();

    float getCanvasWidth();

    CoBox getCoBox();

    Page getCurrentPage();

    int getHeight();

    Layout getRootLayout();

    float getScreenHeight();

    float getScreenWidth();

    float getSolutionHeight();

    String getSolutionID();

    Solution.Type getSolutionType();

    float getSolutionWidth();

    int getWidth();

    boolean isLoaded(Solution solution);

    boolean isUnderUserOperation();

    void loadSolution(Solution solution);

    void loadSolution(Solution solution, OnSolutionLoadedCompletedListener onSolutionLoadedCompletedListener);

    void onPause();

    void onResume();

    boolean renderToBitmap(Bitmap bitmap);

    void releaseSolution();

    void setNavBarHeight(int i);

    void setOnContentChangedListener(OnContentChangedListener onContentChangedListener);

    void setOnRootLayoutRemovedListener(OnRootLayoutRemovedListener onRootLayoutRemovedListener);

    void setOnSolutionLoadedCompletedListener(OnSolutionLoadedCompletedListener onSolutionLoadedCompletedListener);

    void setOnUserOperatedListener(OnUserOperatedListener onUserOperatedListener);

    void setScreenPadding(float left, float top, float right, float bottom, float effectWidth, float effectHeight, float cropRatioWidth, float cropRatioHeight, float maxEffectScale, float minEffectScale, float maxCropEffectScale, float minCropEffectScale);

    void shutdown();

    /**
     * Callback types used by the setters above; each has a single abstract method, so a lambda or
     * anonymous class can implement it.
     */
    public interface OnContentChangedListener {
        void onContentChangedListener();
    }

    public interface OnRootLayoutRemovedListener {
        void onRootLayoutRemoved(Layout layout);
    }

    public interface OnSolutionLoadedCompletedListener {
        void onSolutionLoadedCompleted();
    }

    public interface OnUserOperatedListener {
        void onUserOperated();
    }
}
