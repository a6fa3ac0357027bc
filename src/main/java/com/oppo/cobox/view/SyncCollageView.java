/*
 * Implements CollageView as a plain Android View that drives a SyncCoBox created for it and draws
 * synchronously inside onDraw. Measuring passes the chosen size and nav-bar height to the CoBox,
 * layout refreshes its canvas size, and each draw hands the frame's Canvas to the CoBox and asks
 * its renderer for a frame, invalidating again while the renderer reports more work. Loading a
 * solution inflates a new root Layout and adds it beside the old one, which is removed only after
 * the new one reports completion, on the main-thread handler. Touch events update the
 * user-operation flag before they are forwarded to the CoBox.
 */
package com.oppo.cobox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.oppo.cobox.dataset.Solution;
import com.oppo.cobox.render.CoBox;
import com.oppo.cobox.render.Layout;
import com.oppo.cobox.render.LayoutInflater;
import com.oppo.cobox.render.Page;
import com.oppo.cobox.render.Renderer;
import com.oppo.cobox.render.SyncCoBox;
import com.oppo.cobox.utils.Debugger;
import com.oppo.cobox.utils.ImageUtils;

public class SyncCollageView extends View implements CollageView {
    private static final String TAG = "SyncCollageView";
    private final RectF mInsets;
    /**
     * Set true on a move event and cleared on up, cancel or a refused down; read through
     * isUnderUserOperation.
     */
    private boolean mIsUnderOperation;
    /**
     * Solution whose layout was inflated last; compared by reference in isLoaded and locked while
     * its size or type is read.
     */
    private Solution mCurrSolution;
    private CoBox mCollageBox;
    private int mNavBarHeight;
    private OnContentChangedListener mOnContentChangedListener;
    private OnRootLayoutRemovedListener mOnRootLayoutRemovedListener;
    private OnSolutionLoadedCompletedListener mOnSolutionLoadedCompletedListener;
    private OnUserOperatedListener mOnUserOperatedListener;
    /**
     * Layout inflated from mCurrSolution by the most recent loadSolution; null until the first
     * load.
     */
    private Layout mRootLayout;
    private Renderer mRenderer;
    /**
     * Runs load-completion work on the thread that built the view; shutdown clears its queue.
     */
    private Handler mMainThreadHandler;
    /**
     * Solution replaced by the latest load; only read for logging in releaseSolution.
     */
    private Solution mLastSolution;

    public SyncCollageView(Context context) {
        this(context, null);
    }

    public SyncCollageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. The CoBox receives this view and supplies the renderer, so both
     * exist before any measure, draw or touch call that uses mCollageBox without a null check. The
     * no-argument Handler binds to the looper of the constructing thread.
     */
    public SyncCollageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInsets = new RectF();
        mIsUnderOperation = false;
        mCurrSolution = null;
        mCollageBox = null;
        mRootLayout = null;
        mRenderer = null;
        mOnContentChangedListener = null;
        mOnSolutionLoadedCompletedListener = null;
        mOnRootLayoutRemovedListener = null;
        mOnUserOperatedListener = null;
        mNavBarHeight = 0;
        mCollageBox = new SyncCoBox(context, this);
        mRenderer = mCollageBox.getRenderer();
        mMainThreadHandler = new Handler();
    }

    @Override
    public void applyInsets(Rect insets) {
        if (insets == null) {
            mInsets.setEmpty();
        } else {
            mInsets.set(insets);
        }
    }

    @Override
    public CoBox getCoBox() {
        return mCollageBox;
    }

    @Override
    public float getCanvasWidth() {
        return mCollageBox.getEnvironment().getCanvasWidth();
    }

    @Override
    public float getCanvasHeight() {
        return mCollageBox.getEnvironment().getCanvasHeight();
    }

    @Override
    public Page getCurrentPage() {
        // Returns null when nothing has been loaded or the root layout is another kind of Layout.
        if (mRootLayout instanceof Page) {
            return (Page) mRootLayout;
        }
        return null;
    }

    @Override
    public Layout getRootLayout() {
        return mRootLayout;
    }

    /**
     * Defaults to 1 with no root layout, so renderToBitmap divides by one rather than zero.
     */
    public float getRootLayoutScale() {
        if (mRootLayout != null) {
            return mRootLayout.getTransform().mScale;
        }
        return 1.0f;
    }

    /**
     * With no root layout an empty RectF is returned, giving a zero translation in renderToBitmap.
     */
    public RectF getRootLayoutTranslate() {
        if (mRootLayout != null) {
            return mRootLayout.getTransform().mTranslate;
        }
        return new RectF();
    }

    @Override
    public float getScreenHeight() {
        return mCollageBox.getEnvironment().getScreenHeight();
    }

    @Override
    public float getScreenWidth() {
        return mCollageBox.getEnvironment().getScreenWidth();
    }

    @Override
    public float getSolutionHeight() {
        if (mCurrSolution != null) {
            // The Solution is locked while its size is read, matching other code that synchronizes
            // on the same object; with no solution the size is 0.
            synchronized (mCurrSolution) {
                return (float) mCurrSolution.getHeight();
            }
        }
        return 0.0f;
    }

    @Override
    public String getSolutionID() {
        if (mCurrSolution != null) {
            return mCurrSolution.getID();
        }
        return null;
    }

    @Override
    public Solution.Type getSolutionType() {
        Solution.Type rc = Solution.Type.UNDEFINE;
        if (mCurrSolution != null) {
            synchronized (mCurrSolution) {
                rc = mCurrSolution.getType();
            }
        }
        return rc;
    }

    @Override
    public float getSolutionWidth() {
        if (mCurrSolution != null) {
            synchronized (mCurrSolution) {
                return (float) mCurrSolution.getWidth();
            }
        }
        return 0.0f;
    }

    @Override
    public boolean isLoaded(Solution solution) {
        // Identity comparison: an equal but distinct Solution instance counts as not loaded.
        return solution == mCurrSolution;
    }

    @Override
    public final boolean isUnderUserOperation() {
        return mIsUnderOperation;
    }

    @Override
    public void loadSolution(Solution solution) {
        loadSolution(solution, null);
    }

    @Override
    public void loadSolution(Solution solution, final OnSolutionLoadedCompletedListener listener) {
        Debugger.i(TAG, "loadSolution : solution=" + solution + ", mCollageBox=" + mCollageBox);
        // The previous root is captured before mRootLayout is replaced, so the completion callback
        // releases that old layout and not the new one; until then both layouts stay added to the
        // CoBox.
        final Layout rootLayout = this.mRootLayout;
        if (mCollageBox != null) {
            mLastSolution = this.mCurrSolution;
            this.mCurrSolution = solution;
            mRootLayout = LayoutInflater.inflater(mCollageBox, this.mCurrSolution);
            mRootLayout.setMainThreadHandler(mMainThreadHandler);
            mCollageBox.addLayout(this.mRootLayout);
            mCollageBox.invaliate();
            mRootLayout.setOnSolutionLoadedCompletedListener(new OnSolutionLoadedCompletedListener() {
                @Override
                public void onSolutionLoadedCompleted() {
                    Debugger.i(SyncCollageView.TAG, "loadSolution [onSolutionLoadedCompleted] : mCollageBox=" + mCollageBox);
                    // Completion may be reported off the main thread, so the listeners and the
                    // release are posted to the main-thread handler; the per-call listener fires
                    // before the view-wide one, and the old layout is released last.
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Debugger.i(SyncCollageView.TAG, "loadSolution [onSolutionLoadedCompleted.run] : mCollageBox=" + mCollageBox);
                            if (listener != null) {
                                listener.onSolutionLoadedCompleted();
                            }
                            if (mOnSolutionLoadedCompletedListener != null) {
                                mOnSolutionLoadedCompletedListener.onSolutionLoadedCompleted();
                            }
                            // On the first load rootLayout is null and releaseSolution does
                            // nothing.
                            releaseSolution(rootLayout);
                        }
                    });
                }
            });
            // Listeners are copied onto the layout here, so setting them after a load takes effect
            // only from the next load.
            mRootLayout.setOnContentChangedListener(mOnContentChangedListener);
            mRootLayout.setOnUserOperatedListener(mOnUserOperatedListener);
        }
    }

    @Override
    public void setNavBarHeight(int height) {
        mNavBarHeight = height;
    }

    @Override
    public void setOnContentChangedListener(OnContentChangedListener listener) {
        mOnContentChangedListener = listener;
    }

    @Override
    public void setOnRootLayoutRemovedListener(OnRootLayoutRemovedListener listener) {
        mOnRootLayoutRemovedListener = listener;
    }

    @Override
    public void setOnSolutionLoadedCompletedListener(OnSolutionLoadedCompletedListener listener) {
        mOnSolutionLoadedCompletedListener = listener;
    }

    @Override
    public void setOnUserOperatedListener(OnUserOperatedListener listener) {
        mOnUserOperatedListener = listener;
    }

    @Override
    public void setScreenPadding(float left, float top, float right, float bottom, float effectWidth, float effectHeight, float cropRatioWidth, float cropRatioHeight, float maxEffectScale, float minEffectScale, float maxCropEffectScale, float minCropEffectScale) {
        // New padding and scale limits go to the CoBox, and the current root layout is asked to
        // lay out again so it adopts them.
        mCollageBox.setScreenPadding(left, top, right, bottom, effectWidth, effectHeight, cropRatioWidth, cropRatioHeight, maxEffectScale, minEffectScale, maxCropEffectScale, minCropEffectScale);
        if (mRootLayout != null) {
            mRootLayout.requestLayout();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRenderer != null) {
            // The renderer's surface follows window attachment: created on attach, destroyed
            // before the superclass handles detach.
            mRenderer.onSurfaceCreate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mRenderer != null) {
            mRenderer.onSurfaceDestoryed();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The CoBox draws into the canvas the framework passes for this frame, so it is set on
        // every draw. When onDrawFrame returns true, another invalidate schedules the next frame,
        // and drawing repeats until it returns false.
        mCollageBox.setCanvas(canvas);
        if (mRenderer != null && mRenderer.onDrawFrame()) {
            this.invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int buttom) {
        super.onLayout(changed, left, top, right, buttom);
        if (this.mCollageBox != null) {
            // After a layout pass the canvas size is recomputed, a redraw is requested and the
            // root layout is asked to lay out again so content matches the new bounds.
            this.mCollageBox.getEnvironment().refreshCanvasSize();
            this.mCollageBox.invaliate();
        }
        if (this.mRootLayout != null) {
            this.mRootLayout.requestLayout();
        }
        Debugger.i(TAG, String.format("[onLayout] layoutSize = (%d, %d), screenSize = (%d, %d), canvasSize = (%d, %d)",
                new Object[]{Integer.valueOf(right - left), Integer.valueOf(buttom - top), Integer.valueOf(mCollageBox != null ? (int) mCollageBox.getEnvironment().mScreenSize.mCurrent.getWidth() : 0), Integer.valueOf(mCollageBox != null? (int) mCollageBox.getEnvironment().mScreenSize.mCurrent.getHeight() : 0), Integer.valueOf(mCollageBox != null ? (int) mCollageBox.getEnvironment().mCanvasSize.mCurrent.getWidth() : 0), Integer.valueOf(mCollageBox !=  null ? (int) mCollageBox.getEnvironment().mCanvasSize.mCurrent.getHeight() : 0)}));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int resizedWidth = 0;
        int resizedHeight = 0;
        Drawable background = getBackground();
        int intrinsicHeight = 0;
        int intrinsicWidth = 0;
        if (background != null) {
            intrinsicWidth = background.getIntrinsicWidth();
            intrinsicHeight = background.getIntrinsicHeight();
        }
        // Mode 0 is UNSPECIFIED and takes the background's intrinsic size, 1073741824 is EXACTLY
        // and takes the given size, Integer.MIN_VALUE is AT_MOST and takes the smaller of the two.
        // Example: AT_MOST 1080 with a 720-wide background gives 720; with no background the
        // intrinsic size stays 0, so UNSPECIFIED or AT_MOST measure to 0.
        switch (widthMode) {
            case 0:
            resizedWidth = intrinsicWidth;
            break;
            case 1073741824:
            resizedWidth = widthSize;
            break;
            case Integer.MIN_VALUE:
            resizedWidth = intrinsicWidth < widthSize ? intrinsicWidth : widthSize;
            break;
        }
        switch (heightMode) {
            case 0:
            resizedHeight = intrinsicHeight;
            break;
            case 1073741824:
            resizedHeight = heightSize;
            break;
            case Integer.MIN_VALUE:
            resizedHeight = intrinsicHeight < heightSize ? intrinsicHeight : heightSize;
            break;
        }
        setMeasuredDimension(resizedWidth, resizedHeight);
        // The CoBox is set up with the measured size and the stored nav-bar height, so
        // setNavBarHeight must be called before measuring for that height to apply.
        mCollageBox.setup(0, resizedWidth, resizedHeight, mNavBarHeight);
    }

    @Override
    public void onPause() {
        Debugger.i("RenderLaunch", "[CollageView][onPause]");
        mCollageBox.onPause();
    }

    @Override
    public void onResume() {
        Debugger.i("RenderLaunch", "[CollageView][onResume]");
        mCollageBox.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motion) {
        // Actions follow MotionEvent codes: 0 down, 1 up, 2 move, 3 cancel.
        int action = motion.getAction();
        float pointY = motion.getY();
        float screenHeight = mCollageBox.getEnvironment().getScreenHeight();
        // A down whose event time differs from its down time is refused at once and leaves the
        // operation flag unchanged.
        if (motion.getAction() == 0 && motion.getEventTime() != motion.getDownTime()) {
            return false;
        }
        if (action == 2) {
            mIsUnderOperation = true;
        } else if (action == 3 || action == 1) {
            mIsUnderOperation = false;
        } else if (action == 0 && pointY > screenHeight) {
            mIsUnderOperation = false;
            return false;
        }
        // Every other event, including downs inside the screen and pointer events, triggers a
        // redraw and is consumed only if the CoBox handles it.
        mCollageBox.invaliate();
        return mCollageBox.onTouchEvent(motion);
    }

    @Override
    public void releaseSolution() {
        // Releases the current root layout through the same path used for an old layout after a
        // load.
        releaseSolution(mRootLayout);
    }

    public void releaseSolution(Layout oldLayout) {
        Debugger.i(TAG, "releaseSolution : solution=" + mLastSolution);
        if (oldLayout != null) {
            // The removal listener sees the layout before it leaves the CoBox and is recycled.
            if (mOnRootLayoutRemovedListener != null) {
                mOnRootLayoutRemovedListener.onRootLayoutRemoved(oldLayout);
            }
            mCollageBox.removeLayout(oldLayout);
            oldLayout.recycle();
        }
    }

    @Override
    public boolean renderToBitmap(Bitmap outBitmap) {
        // Returns false, with an error logged, for a null or empty bitmap, no current solution, no
        // CoBox, or an offscreen render that fails.
        boolean rc = false;
        if (outBitmap == null) {
            Debugger.e(TAG, "[renderToBitmap] Cannot render to bitmap because outBitmap is null");
            return false;
        } else if (outBitmap.getWidth() <= 0 || outBitmap.getHeight() <= 0) {
            Debugger.e(TAG, "[renderToBitmap] Cannot render to bitmap because this size of outBitmap is empty");
            return false;
        } else if (mCurrSolution == null) {
            Debugger.e(TAG, "[renderToBitmap] Cannot render to bitmap because current solution is null");
            return false;
        } else {
            float dstWidth = (float) outBitmap.getWidth();
            float dstHeight = (float) outBitmap.getHeight();
            float puzzleScale = ImageUtils.fitLimitScale((float) mCurrSolution.getWidth(), (float) mCurrSolution.getHeight(), dstWidth, dstHeight);
            Canvas outCanvas = new Canvas(outBitmap);
            if (mCollageBox != null) {
                RectF canvasTranslate = getRootLayoutTranslate();
                float pageScale = getRootLayoutScale();
                outCanvas.save();
                // The scale applied is puzzleScale divided by the root layout's current scale, and
                // the root translation is then subtracted; for example puzzleScale 2 and page
                // scale 0.5 give a factor of 4.
                outCanvas.scale(puzzleScale / pageScale, puzzleScale / pageScale);
                outCanvas.translate(-canvasTranslate.left, -canvasTranslate.top);
                rc = mCollageBox.renderOffscreen(outCanvas);
                // A redraw of the view is posted after the offscreen pass, and restore undoes the
                // scale and translation on the bitmap's canvas.
                mCollageBox.postInvalidate();
                outCanvas.restore();
                if (!rc) {
                    Debugger.e(TAG, "[renderToBitmap] Cannot render to bitmap because Renderer is not ready!");
                }
                return rc;
            }
            Debugger.e(TAG, "[renderToBitmap] Cannot render to bitmap because Collage Box is null");
            return rc;
        }
    }

    @Override
    public void shutdown() {
        Debugger.i("RenderLaunch", "[CollageView][shutdown]");
        // Pending posts are dropped first, so a load completion that has not yet run never calls
        // its listeners or releases the old layout.
        mMainThreadHandler.removeCallbacksAndMessages(null);
        mCollageBox.terminate();
    }
}
