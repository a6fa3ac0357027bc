/*
 * Runs a full-screen window with three views over the shared MovieShotSelection. The first is a
 * three-column grid of captured shots for picking. The second is a manual stitch screen where top
 * and bottom handles are set on the first selected shot. The third is a one-column preview of the
 * selected shots, cropped to those handles. onUIUpdate chooses the view from the bundle's
 * "TalnoRenScreen" value and stores it in mCurrentViewScreen, which onBackPressed and
 * onPrimaryButtonPressed then read to decide which message to send to the service. Images are
 * decoded off the main thread by TalnoRenImageLoader and cached on each MovieShotFile, so both
 * adapters and the stitch view reuse them.
 */
package com.lanmenix.talnoren.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ColorRecyclerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.support.widget.ColorLoadingView;
import com.coloros.screenshot.common.core.ScreenshotUiEvent;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.drag.anim.CaptureFloatUtils;
import com.coloros.screenshot.ui.widget.CaptureLayoutFloat;
import com.coloros.screenshot.ui.widget.guide.GuideTipsBaseLayout;
import com.lanmenix.talnoren.R;
import com.lanmenix.talnoren.widgets.CheckableRoundImageView;
import com.lanmenix.talnoren.widgets.DragSelector;
import com.lanmenix.talnoren.widgets.ManuelStitchView;

import app.log.ConcurrentBundle;
import app.log.AppLog;
import app.log.Logger2;
import app.log.ShotUtils;
import app.feature.FeatureFlag;
import hypnus.HypnusAction;
import app.talnoren.DisplayUtils;
import data.MovieShotFile;
import data.MovieShotSelection;
import service.TalnorenService;
import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance handles its own button clicks, long presses, grid check changes and drag-selection
 * callbacks, so it is passed as the listener to the dialog views and to every grid holder.
 */
public class UITalnorenEditScreen extends TalnorenUI implements View.OnClickListener,
        View.OnLongClickListener, CompoundButton.OnCheckedChangeListener, DragSelector.DragSelectListener {
    /**
     * Shows the first selected shot with movable top and bottom handles; its alpha and visibility
     * are driven by all three screen animators.
     */
    ManuelStitchView mManuelStitchView;
    /**
     * Hint overlay that only the lines preview shows, and only while the "talnoRenLineHint" flag
     * is true.
     */
    View mTalnoRenHint;
    /**
     * Looked up with the same view id as mMenuPanel, so both fields refer to one view; this one is
     * used to reach the save and stitch buttons.
     */
    ViewGroup mOptionsMenu;
    /**
     * Shared by the capture grid and the lines preview; each show method swaps in its own adapter
     * and span count.
     */
    ColorRecyclerView mTalnorenList;
    View mMenuPanel;
    ColorLoadingView mLoadingView;
    TextView mPrimaryBtn;
    /**
     * Last screen id passed to onUIUpdate, stored even if no case handled it; it stays zero until
     * the first update, and neither back nor primary button reacts to zero.
     */
    private int mCurrentViewScreen;
    /**
     * The three screen animators are built on first use and kept, so later visits replay the same
     * set rather than building a new one.
     */
    private AnimatorSet mStitchPreviewAnimator;
    private AnimatorSet mResultScreenAnimator;
    private AnimatorSet mManuelStitchAnimator;
    TextView mTitle;
    /**
     * Each adapter is created once and then reused whenever its screen is shown again.
     */
    CaptureResultAdapter mCaptureResultAdapter;
    TalnorenLinesPreviewListAdapter mLinesAdapter;

    /**
     * Created in onInitDialog; onLongClick skips drag selection while this is still null.
     */
    DragSelector mDragSelector;
    /**
     * Guards releaseCapture in onDialogDismiss so it runs at most once per time the flag is set.
     */
    private boolean mIsCaptureSet = false;
    private boolean mIsDeviceProvisioned = true;
    private boolean mUITimerStop = false;
    private boolean mIsRtl;
    /**
     * Set by startExit and cleared by onUIShow; while it is set, onClick ignores every button.
     */
    private boolean mClickLocked = false;
    private boolean mStartCommit = false;

    private int mScreenWidth;
    private int mOptionsMarginMain;
    private List<String> mDepends = new ArrayList<String>();
    /**
     * Filled by loadWindowInsets in onInitDialog, then used for the grid's side margins and the
     * float layout.
     */
    private Rect mInsets = new Rect();

    /**
     * Read once in the constructor and applied to the decor view only when DEBUG_GUI_CAP is
     * enabled.
     */
    private float mDebugAlpha;


    /**
     * self factory constructor with {@link TalnorenService} and window object
     * name
     *
     * @param context    {@link TalnorenService}
     * @param name       window object name
     */
    public UITalnorenEditScreen(TalnorenService context, String name) {
        super(context, name);
        // Resources are read here from the service's context, before any dialog or view exists.
        Context c = context.getContext();
        mOptionsMarginMain = c.getResources()
                .getDimensionPixelSize(R.dimen.options_margin_main);
        mDebugAlpha = ShotUtils.getFloatResource(c, R.dimen.debug_alpha);
    }

    /**
     * Stores itself as the image view's tag, so listeners that receive only the view can recover
     * the holder and its adapter position.
     */
    static class CaptureViewHolder extends RecyclerView.ViewHolder {
        public CaptureViewHolder(View view) {
            super(view);
            image =
                    (CheckableRoundImageView) view
                            .findViewById(R.id.movie_shot);
            image.setTag(this);
        }

        CheckableRoundImageView image;
    }

    /**
     * Same tag trick as CaptureViewHolder, used by the lines adapter's own check listener.
     */
    static class LinesPreviewViewHolder extends RecyclerView.ViewHolder {

        public LinesPreviewViewHolder(View view) {
            super(view);
            image =
                    (CheckableRoundImageView) view
                            .findViewById(R.id.movie_shot);
            image.setTag(this);
        }

        CheckableRoundImageView image;
    }

    /**
     * Decodes one MovieShotFile from its path on a background thread. Back on the main thread it
     * caches the result on the file and reports it with the caller's id.
     */
    static class TalnoRenImageLoader extends AsyncTask<Void, Void, Bitmap> {

        private long mId;
        BitmapFactory.Options mOption;
        ImageLoadedListener mOnPostExecuteCallback;
        private MovieShotFile mFileData;

        public TalnoRenImageLoader(long id, int sample, ImageLoadedListener callback,
                                    MovieShotFile file) {
            mOption = new BitmapFactory.Options();
            mId = id;
            mFileData = file;
            mOnPostExecuteCallback = callback;
            // A sample of 4 keeps every fourth pixel in each dimension, so a 1080x2400 shot
            // decodes to 270x600. Scaling is turned on only when subsampling.
            mOption.inSampleSize = sample;
            mOption.inScaled = sample > 1;
            mOption.outConfig = Bitmap.Config.RGB_565;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = BitmapFactory.decodeFile(mFileData.getFilePath(), mOption);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Sample 1 counts as a full-size decode, and any larger sample fills the thumbnail
            // slot. A thumb decoded at 4 by the grid is therefore reused later by the lines
            // preview, and the reverse also holds.
            if (mOption.inSampleSize == 1) {
                mFileData.setFullBitmap(result);
            } else {
                mFileData.setThumbBitmap(result);
            }
            // The callback runs even when decoding returned null; each listener decides how to
            // handle that.
            mOnPostExecuteCallback.onImageLoaded(mId, result);
        }

        /**
         * The id given to the loader comes back here, so a listener can ignore results meant for a
         * position its holder no longer shows.
         */
        interface ImageLoadedListener {
            void onImageLoaded(long postion, Bitmap bitmap);
        }
    }

    /**
     * Backs the three-column grid with the list of all files. Check state is read from the
     * selection on every bind and is not kept in the adapter.
     */
    private static class CaptureResultAdapter extends RecyclerView.Adapter<CaptureViewHolder> {
        List<MovieShotFile> items;
        /**
         * The screen is reached through a SoftReference, and each bind sets the holder's listeners
         * from whatever get() returns at that moment.
         */
        SoftReference<UITalnorenEditScreen> screenRef;

        public CaptureResultAdapter(UITalnorenEditScreen screen,
                                    List<MovieShotFile> files) {
            items = files;
            screenRef = new SoftReference<>(screen);
        }

        @Override
        public void onBindViewHolder(final CaptureViewHolder holder, final int position) {
            final MovieShotFile file = items.get(position);
            final Bitmap thumb = file.getThumbBitmap();
            TalnoRenImageLoader.ImageLoadedListener listener = new TalnoRenImageLoader
                    .ImageLoadedListener() {

                @Override
                public void onImageLoaded(long postion, Bitmap bitmap) {
                    // The loader id is getItemId(position), which equals position. A decoded
                    // bitmap is applied only if the holder still shows that position when decoding
                    // ends, so a recycled holder is not given another row's image.
                    if (holder.getLayoutPosition() == postion) {
                        holder.image.setBackground(new BitmapDrawable(
                                holder.image.getResources(),
                                bitmap));
                    }
                }

            };
            // Without a cached thumb, a placeholder is shown and the file is decoded at a quarter
            // size on the thread pool, so several rows can load at once.
            if (thumb == null) {
                holder.image.setBackgroundResource(R.drawable.movie_shot_icon);
                TalnoRenImageLoader loader = new TalnoRenImageLoader(getItemId(position), 4,
                        listener, file);
                loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // A cached thumb is applied at once through the same listener; the position
                // matches, so the check above passes.
                listener.onImageLoaded(position, thumb);
            }
            // The listener is removed before setChecked, so restoring the saved state does not
            // fire onCheckedChanged and rewrite the selection.
            holder.image.setOnCheckedChangeListener(null);
            holder.image.setChecked(MovieShotSelection.getInstance().isSelected(file));
            holder.image.setOnCheckedChangeListener(screenRef.get());
            holder.image.setOnLongClickListener(screenRef.get());
        }

        @Override
        public CaptureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.movie_shot_capture_list_item,
                    null);
            CaptureViewHolder h = new CaptureViewHolder(v);
            return h;
        }

        @Override
        public void onViewRecycled(CaptureViewHolder holder) {
            super.onViewRecycled(holder);
            // Clears the bitmap background so a reused holder does not briefly show an earlier
            // shot.
            holder.image.setBackground(null);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, which is what the image listener compares against
            // getLayoutPosition.
            return position;
        }

    }

    /**
     * Backs the one-column preview with the selected-files list. Each row's checked flag is kept
     * on its MovieShotFile, and the adapter listens to its own check boxes rather than to the
     * screen.
     */
    private static class TalnorenLinesPreviewListAdapter extends
            RecyclerView.Adapter<LinesPreviewViewHolder>
            implements android.widget.CompoundButton.OnCheckedChangeListener {

        List<MovieShotFile> mTalnorenFile;
        private static final int DEFAULT_CHCHE_SIZE = 1024 * 4;
        public static final int ONE_KB = 1024;
        protected static final int SPAN_COUNT = 1;
        RecyclerView.LayoutManager layoutManager;

        public TalnorenLinesPreviewListAdapter(List<MovieShotFile> talnorenFile) {
            mTalnorenFile = talnorenFile;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
            LinesPreviewViewHolder holder = (LinesPreviewViewHolder) buttonView.getTag();

            // Stores the new flag on the file, then rebinds every row so the crop bounds in
            // onBindViewHolder are recomputed from it.
            mTalnorenFile.get(holder.getLayoutPosition()).setChecked(isCheck);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final LinesPreviewViewHolder holder, final int position) {

            final MovieShotFile file = mTalnorenFile.get(position);
            final Bitmap thumb = file.getThumbBitmap();
            TalnoRenImageLoader.ImageLoadedListener listener = new TalnoRenImageLoader
                    .ImageLoadedListener() {

                @Override
                public void onImageLoaded(long postion, Bitmap bitmap) {
                    // A null bitmap from a failed decode is ignored here, leaving the placeholder
                    // in place.
                    if (holder.getLayoutPosition() == postion && bitmap != null) {
                        BitmapDrawable draw = new BitmapDrawable(
                                holder.image.getResources(),
                                bitmap);
                        Rect bound = new Rect();
                        // Rows after the first that are unchecked are clipped to the shared handle
                        // rect. The first row and any checked row use the default rect.
                        if (postion != 0 && !file.isChecked()) {
                            bound.set(MovieShotSelection.getInstance().getHandleRect());
                        } else {
                            bound.set(MovieShotSelection.getInstance().getDefaultRect());
                        }
                        // The first row is never clickable, so it can't be toggled and always
                        // keeps the default rect.
                        holder.image.setClickable(postion > 0);
                        // The rect is in full-size coordinates, so it is scaled by bitmap width
                        // over rect width. For example, a rect 0..1080 wide with top 800 and
                        // bottom 1200, on a 540-wide thumb, scales by 0.5 to 0..540 and 400..600.
                        bound.scale((float) draw.getBitmap().getWidth() / bound.width());
                        draw.setBounds(bound);
                        holder.image.updateClipRect(bound);
                        holder.image.setBackground(draw);
                    }
                }

            };
            if (thumb == null) {
                holder.image.setBackgroundResource(R.drawable.movie_shot_icon);
                // Decodes at half size on the thread pool when no thumb is cached yet; if the grid
                // already cached a quarter-size thumb, that one is used instead.
                TalnoRenImageLoader loader = new TalnoRenImageLoader(getItemId(position), 2,
                        listener, file);
                loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                listener.onImageLoaded(position, thumb);
            }
            holder.image.setOnCheckedChangeListener(null);
            holder.image.setChecked(file.isChecked());
            // Reattached only after setChecked, for the same reason as in the grid adapter.
            holder.image.setOnCheckedChangeListener(TalnorenLinesPreviewListAdapter.this);
        }

        @Override
        public LinesPreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.movie_shot_lines_preview_item,
                    null);
            LinesPreviewViewHolder h = new LinesPreviewViewHolder(v);
            return h;
        }

        @Override
        public void onViewRecycled(LinesPreviewViewHolder holder) {
            super.onViewRecycled(holder);
            holder.image.setBackground(null);
        }

        @Override
        public int getItemCount() {
            return mTalnorenFile.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Copies only the left and right insets into the view's margins. The view's layout params must
     * be RelativeLayout ones or the cast throws.
     */
    private void adaptScreenInset(View menu, Rect inset) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) menu.getLayoutParams();
        lp.leftMargin = inset.left;
        lp.rightMargin = inset.right;
        menu.setLayoutParams(lp);
    }

    /**
     * When user press line/flow stitch button, start process
     *
     * @param message       stitch mode passed as arg1 of the message
     * @param v             the view to handle
     */
    private void handleStitchPress(int message, View v) {
        // updateMenuState activates the stitch buttons only when 2 to 20 shots are selected. On an
        // active button, the mode goes to the service as arg1 of a message with what 33.
        if (v.isActivated()) {
            Message msg = Message.obtain();
            msg.arg1 = message;
            msg.what = 33;
            mContext.sendMessage(msg);
        } else {
            // An inactive button prompts only when more than one shot is selected; with 0 or 1
            // selected, the press does nothing.
            if (MovieShotSelection.getInstance().getSelectedFiles().size() > 1) {
                mContext.showPrompt(mContext.getResources().getString(
                        R.string.movie_shot_stitch_prompt));
            }
        }
    }

    /**
     * Records which side the float starts on, caches the screen width and RTL state, and installs
     * a three-column GridLayoutManager. The show methods cast the list's layout manager to
     * GridLayoutManager, so this must run before them.
     */
    private void layoutFloatViews() {
        Point p = CaptureFloatUtils.getRealScreenSize(mContext.getContext());
        boolean lp = CaptureFloatUtils.isLeftPosition(mContext.getContext());
        mIsRtl = CaptureFloatUtils.isRtl();

        EventRecorder reporter = mContext.getEventSession();
        if (reporter != null) {
            EventParams data = new EventParams();
            data.put("Position", lp ? "Left" : "Right");
            reporter.addEvent(EventType.FLOATSTARTPOSTION, data);
        }

        mScreenWidth = p.x;
        GridLayoutManager layoutManager = new GridLayoutManager(mContext.getContext(), 3);
        mTalnorenList.setLayoutManager(layoutManager);
    }

    /**
     * Also hides any prompt still showing, since no further button can act on it.
     */
    private void lockClick() {
        mClickLocked = true;
        hidePrompt();
    }

    /**
     * Positions index the selection's full file list, the same list the grid adapter shows, so
     * grid positions map straight onto files.
     */
    private void selectItem(int position, boolean isChecked) {
        MovieShotSelection selection = MovieShotSelection.getInstance();

        MovieShotFile file = selection.getAllFiles().get(position);
        if (file != null) {
            selection.setSelected(isChecked, file);
        }
    }

    /**
     * Fades the menu and grid in and the stitch view out over 300 ms. It then rebinds the grid to
     * all files and syncs the select-all button with the current selection.
     */
    private void showCaptureResultScreen() {
        if (mResultScreenAnimator == null) {

            ObjectAnimator optionsAlphaInOut = ObjectAnimator.ofFloat(mMenuPanel, View.ALPHA,
                    0F, 1F);
            ObjectAnimator result = ObjectAnimator.ofFloat(mTalnorenList, View.ALPHA, 0F, 1F);
            ObjectAnimator manueStitch = ObjectAnimator.ofFloat(mManuelStitchView, View.ALPHA, 1F,
                    0F);

            mResultScreenAnimator = new AnimatorSet();
            mResultScreenAnimator.setDuration(300);
            mResultScreenAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // The panel and list are made visible when the fade starts so their alpha rise
                    // can be seen; the stitch view is hidden only once it has faded out.
                    mMenuPanel.setVisibility(View.VISIBLE);
                    mTalnorenList.setVisibility(View.VISIBLE);
                    mTalnoRenHint.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mManuelStitchView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            mResultScreenAnimator.playTogether(optionsAlphaInOut, result, manueStitch);

        }
        mResultScreenAnimator.start();

        if (mCaptureResultAdapter == null) {
            mCaptureResultAdapter = new CaptureResultAdapter(this, MovieShotSelection
                    .getInstance()
                    .getAllFiles());
        }
        mTalnorenList.setAdapter(mCaptureResultAdapter);
        ((GridLayoutManager) mTalnorenList.getLayoutManager()).setSpanCount(3);
        mCaptureResultAdapter.notifyDataSetChanged();
        // Drops attached views and pooled holders, so holders built by the preview adapter, which
        // also uses view type 0, are not handed to the grid adapter.
        mTalnorenList.getLayoutManager().removeAllViews();
        mTalnorenList.getRecycledViewPool().clear();
        mTalnorenList.addOnItemTouchListener(mDragSelector);
        // All-selected is judged by equal list sizes; for example, 5 of 5 selected sets the button
        // to unselect-all.
        boolean isAllSelected = MovieShotSelection.getInstance().getSelectedFiles().size() == MovieShotSelection
                .getInstance().getAllFiles().size();
        mPrimaryBtn.setSelected(isAllSelected);
        mPrimaryBtn.setText(isAllSelected
                ? R.string.menu_unselect_all
                : R.string.menu_select_all);
        mTitle.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mTalnorenList
                .getLayoutParams();
        int defaultMargin = Math.round(mContext.getResources().getDimension(
                R.dimen.movie_shot_content_margin_horizontal));
        // Each side margin is the larger of the window inset and the default margin, so the grid
        // clears an inset without going below the default.
        lp.rightMargin = Math.max(mInsets.right, defaultMargin);
        lp.leftMargin = Math.max(mInsets.left, defaultMargin);
        mTalnorenList.setLayoutParams(lp);
    }

    /**
     * Fades the one-column preview in and the stitch view out, hides the menu panel, and binds the
     * list to the selected files.
     */
    private void showLinesStitchPreview() {
        if (mStitchPreviewAnimator == null) {
            ObjectAnimator result = ObjectAnimator.ofFloat(mTalnorenList, View.ALPHA, 0F, 1F);
            ObjectAnimator manueStitch = ObjectAnimator.ofFloat(mManuelStitchView, View.ALPHA, 1F,
                    0F);
            ObjectAnimator optionsAlphaInOut = null;
            // The hint fade is added only if the flag was set when the animator was first built,
            // while the start listener rechecks the flag on every run to set the hint's
            // visibility.
            if (mContext.getReporter().readFlag("talnoRenLineHint")) {
                optionsAlphaInOut = ObjectAnimator.ofFloat(mTalnoRenHint, View.ALPHA, 0F, 1F);
            }

            mStitchPreviewAnimator = new AnimatorSet();
            mStitchPreviewAnimator.setDuration(300);
            mStitchPreviewAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mMenuPanel.setVisibility(View.GONE);
                    mTalnorenList.setVisibility(View.VISIBLE);
                    if (mContext.getReporter().readFlag("talnoRenLineHint")) {
                        mTalnoRenHint.setVisibility(View.VISIBLE);
                    } else {
                        mTalnoRenHint.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mManuelStitchView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            mStitchPreviewAnimator.playTogether(result, manueStitch);
            if (optionsAlphaInOut != null) {
                // Adds the hint fade to the same set, so it starts together with the other two
                // fades.
                mStitchPreviewAnimator.playTogether(optionsAlphaInOut);
            }
        }
        mStitchPreviewAnimator.start();

        // Built once over the selected-files list that the selection returns at that moment.
        if (mLinesAdapter == null) {
            mLinesAdapter = new TalnorenLinesPreviewListAdapter(MovieShotSelection.getInstance()
                    .getSelectedFiles());
        }
        mTitle.setVisibility(View.GONE);
        mTalnorenList.setAdapter(mLinesAdapter);
        ((GridLayoutManager) mTalnorenList.getLayoutManager()).setSpanCount(1);
        mLinesAdapter.notifyDataSetChanged();
        mPrimaryBtn.setText(R.string.done);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mTalnorenList
                .getLayoutParams();
        int defaultMargin = Math.round(mContext.getResources().getDimension(
                R.dimen.movie_shot_preview_margin));
        // Both sides get the fixed preview margin; unlike the grid, the window insets are not
        // considered here.
        lp.leftMargin = lp.rightMargin = defaultMargin;
        mTalnorenList.setLayoutParams(lp);
    }

    /**
     * Fades the stitch view in and the rest out, shows the first selected shot behind the handles,
     * and restores the handle position from the shared rect.
     */
    private void showManuelStitchScreen() {
        if (mManuelStitchAnimator == null) {
            ObjectAnimator optionsAlphaInOut = ObjectAnimator.ofFloat(mMenuPanel, View.ALPHA, 1F,
                    0F);
            ObjectAnimator result = ObjectAnimator.ofFloat(mTalnorenList, View.ALPHA, 1F,
                    0F);
            ObjectAnimator hintAlpha = ObjectAnimator.ofFloat(mTalnoRenHint,
                    View.ALPHA, 1F, 0F);
            ObjectAnimator manueStitch = ObjectAnimator.ofFloat(mManuelStitchView, View.ALPHA, 0F,
                    1F);

            mManuelStitchAnimator = new AnimatorSet();
            mManuelStitchAnimator.setDuration(300);
            mManuelStitchAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mManuelStitchView.setVisibility(View.VISIBLE);
                    // Alpha is reset to 0 as the view is shown, so the fade-in starts from
                    // transparent even if the view was left opaque.
                    mManuelStitchView.setAlpha(0F);
                    mTalnoRenHint.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mMenuPanel.setVisibility(View.GONE);
                    mTalnorenList.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            mManuelStitchAnimator.playTogether(optionsAlphaInOut, result, hintAlpha, manueStitch);
        }
        mManuelStitchAnimator.start();

        // At least one file must be selected here; the first one is the shot whose handles are
        // edited.
        MovieShotFile file = MovieShotSelection.getInstance().getSelectedFiles().get(0);

        TalnoRenImageLoader.ImageLoadedListener listener = new TalnoRenImageLoader
                .ImageLoadedListener() {

            @Override
            public void onImageLoaded(long postion, Bitmap bitmap) {
                // The loader runs with sample 1, so onPostExecute stores the result as the full
                // bitmap before calling this. That is why getFullBitmap is read rather than the
                // argument.
                mManuelStitchView.setBackground(new BitmapDrawable(mContext.getResources(), file
                        .getFullBitmap()));
            }

        };
        if (file.getFullBitmap() == null) {
            // execute uses AsyncTask's serial executor rather than the thread pool. Meanwhile the
            // cached thumb, if there is one, is shown.
            TalnoRenImageLoader loader = new TalnoRenImageLoader(0, 1, listener, file);
            loader.execute();
            if (file.getThumbBitmap() != null) {
                mManuelStitchView.setBackground(new BitmapDrawable(file.getThumbBitmap()));
            }
        } else {
            listener.onImageLoaded(0, file.getFullBitmap());
        }
        // The same handle rect later crops unchecked rows in the lines preview.
        mManuelStitchView.setHandlePosition(MovieShotSelection.getInstance().getHandleRect());
        mPrimaryBtn.setText(R.string.done);
        mTitle.setVisibility(View.VISIBLE);
        mTalnorenList.getRecycledViewPool().clear();
    }

    /**
     * Locks clicks, stops the UI timer, records an exit event, and dismisses with no extra data.
     */
    private void startExit() {
        lockClick();
        AppLog.logInfo(AppLog.LogCategory.UI, TAG, "startExit");
        cancelTimer();
        EventRecorder reporter = mContext.getEventSession();
        if (reporter != null) {
            EventParams data = new EventParams();
            reporter.addEvent(EventType.EXIT, data);
        }
        startDismiss(null);
    }

    /**
     * Save needs at least one selection, and both stitch modes need 2 to 20; for example, 1 or 21
     * selected leaves them inactive.
     */
    private void updateMenuState() {
        int selected = MovieShotSelection.getInstance().getSelectedFiles().size();
        mOptionsMenu.findViewById(R.id.save).setActivated(selected > 0);
        mOptionsMenu.findViewById(R.id.flow_stitch).setActivated(selected > 1 && selected < 21);
        mOptionsMenu.findViewById(R.id.line_stitch).setActivated(selected > 1 && selected < 21);
        mPrimaryBtn.setSelected(MovieShotSelection.getInstance().isAllSelected());
        mPrimaryBtn.setText(mPrimaryBtn.isSelected()
                ? R.string.menu_unselect_all
                : R.string.menu_select_all);
    }

    /**
     * From 65 it asks for screen 66, from 67 it asks for 65, and from 66 it sends 3 and exits. The
     * base class result is returned in every case.
     */
    @Override
    public boolean onBackPressed() {
        switch (mCurrentViewScreen) {
            case 65:
                mContext.sendEmptyMessage(66);
                break;
            case 66:
                mContext.sendEmptyMessage(3);
                startExit();
                break;
            case 67:
                mContext.sendEmptyMessage(65);
                break;
            default:
                break;
        }

        return super.onBackPressed();
    }

    /**
     * Fires only for grid items, since the screen is set as the checked-change listener only in
     * CaptureResultAdapter.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CaptureViewHolder holder = (CaptureViewHolder) buttonView.getTag();
        selectItem(holder.getAdapterPosition(), isChecked);
        updateMenuState();
    }

    @Override
    public void onClick(View v) {
        // Ignores every button once startExit has run, until onUIShow unlocks clicks again.
        if (mClickLocked) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.hint_confim_btn:
                // Clearing the stored flag hides the hint now and stops later preview visits from
                // showing it.
                mContext.getReporter().writeFlag("talnoRenLineHint", false);
                mTalnoRenHint.setVisibility(View.GONE);
                break;
            case R.id.flow_stitch:
                // The spinner appears only when the press will really start a stitch; line stitch
                // shows no spinner here.
                if (v.isActivated()) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                handleStitchPress(1, v);
                break;
            case R.id.line_stitch:
                handleStitchPress(2, v);
                break;
            case R.id.save:
                if (v.isActivated()) {
                    // Sends what 34 only when at least one shot is selected, since updateMenuState
                    // activates save only then.
                    mContext.sendEmptyMessage(34);
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.primary_button:
                onPrimaryButtonPressed(v);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the list only on the main thread, where RecyclerView changes must happen, and
     * releases the capture at most once through mIsCaptureSet.
     */
    @Override
    public void onDialogDismiss() {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onDialogDismiss");
        mContext.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mTalnorenList.getLayoutManager().removeAllViews();
            mTalnorenList.getRecycledViewPool().clear();
        }

        if (mIsCaptureSet) {
            mIsCaptureSet = false;
            mContext.releaseCapture();
        }
    }

    @Override
    protected void onInitDecorView(View v) {
        super.onInitDecorView(v);
        // The debug alpha is applied before the flags, and only when the debug feature is enabled.
        if (FeatureFlag.DEBUG_GUI_CAP.isEnabled()) {
            v.setAlpha(mDebugAlpha);
        }

        // Hides the status and navigation bars and lays content out behind them; sticky immersive
        // mode lets a swipe show the bars briefly.
        int uiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        v.setSystemUiVisibility(uiVisibility);
    }

    /**
     * Binds every view and listener, then replays any pending extra data. onUIUpdate needs the
     * grid layout manager that layoutFloatViews installs, so layoutFloatViews must run before it.
     */
    @Override
    protected void onInitDialog(Dialog2 d) {
        super.onInitDialog(d);
        // Dismisses a dialog named "Edit" if one is found, so it is not left showing under this
        // window.
        Dialog2 editModule = findDialogByName("Edit");
        if (editModule != null) {
            editModule.dismiss();
        }
        mIsDeviceProvisioned = mContext.isDeviceProvisioned();
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "mIsDeviceProvisioned=" + mIsDeviceProvisioned);
        loadWindowInsets(mInsets);

        mTalnorenList = (ColorRecyclerView) d.onFindViewById(R.id.movie_shot_list);
        mLoadingView = (ColorLoadingView) d.onFindViewById(R.id.loading_view);
        mMenuPanel = d.onFindViewById(R.id.menu_panel);
        mManuelStitchView = (ManuelStitchView) d.onFindViewById(R.id.stitch_content);
        d.onFindViewById(R.id.back_button).setOnClickListener(this);
        mTalnoRenHint = d.onFindViewById(R.id.movie_shot_hint);
        d.onFindViewById(R.id.hint_confim_btn).setOnClickListener(this);
        mPrimaryBtn = (TextView) d.onFindViewById(R.id.primary_button);
        mPrimaryBtn.setOnClickListener(this);
        mPrimaryBtn.setText(R.string.menu_select_all);
        mTitle = (TextView) d.onFindViewById(R.id.title);
        mDragSelector = new DragSelector().setListener(this).setAutoScroll(true)
                .setSelectOnDrag(true);

        boolean isNavigationBarHide = mContext.isNavigationBarHide();
        boolean isNavigationBarNone = mContext.isNavigationBarNone();
        mContext.isNavigationBarVisible();
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onInitDialog :" + " isNavigationBarHide="
                + isNavigationBarHide
                + ", isNavigationBarNone=" + isNavigationBarNone
                + ", mInsets=" + mInsets);
        GuideTipsBaseLayout guideBaseLayout = (GuideTipsBaseLayout) d.onFindViewById(
                R.id.guide_base_layout);
        if (guideBaseLayout != null) {
            FrameLayout.LayoutParams contentLp = (FrameLayout.LayoutParams) guideBaseLayout.getLayoutParams();
            int offset = DisplayUtils.getInstance().getNavBarHeightDefault();
            int rotation = DisplayUtils.getInstance().getScreenRotation();
            // At 90 degrees the guide layout's right margin grows by the default nav bar height,
            // and at 270 the left margin does. Other rotations leave it unchanged.
            if (rotation == Surface.ROTATION_90) {
                contentLp.rightMargin += offset;
            } else if (rotation == Surface.ROTATION_270) {
                contentLp.leftMargin += offset;
            }
            guideBaseLayout.setLayoutParams(contentLp);
        }
        // Insets are applied unless the bar is reported hidden while a bar exists.
        if (!isNavigationBarHide || isNavigationBarNone) {
            CaptureLayoutFloat clf = (CaptureLayoutFloat) d.onFindViewById(R.id.layout);
            if (clf != null) {
                clf.applyInsets(mInsets);
            }
        }

        mOptionsMenu = (ViewGroup) d.onFindViewById(R.id.menu_panel);
        mOptionsMenu.findViewById(R.id.flow_stitch).setOnClickListener(this);
        mOptionsMenu.findViewById(R.id.line_stitch).setOnClickListener(this);
        mOptionsMenu.findViewById(R.id.save).setOnClickListener(this);

        // Must run before onUIUpdate below, because the show methods cast the list's layout
        // manager to GridLayoutManager.
        layoutFloatViews();

        if (getExtraData() != null) {
            onUIUpdate(getExtraData());
        }
    }

    /**
     * Checks the pressed item, refreshes the menu, and starts drag selection from that position.
     * Returning false leaves the long press unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (mDragSelector != null) {
            CaptureViewHolder holder = (CaptureViewHolder) v.getTag();
            selectItem(holder.getAdapterPosition(), true);
            updateMenuState();
            mDragSelector.startDragSelect(holder.getAdapterPosition());
        }
        return false;
    }

    /**
     * On 65 it saves the handles and asks for 67, on 66 it toggles select-all, and on 67 it sends
     * the stitch request and dismisses. It always returns true.
     */
    protected boolean onPrimaryButtonPressed(View v) {
        switch (mCurrentViewScreen) {
            case 65:
                // Copies the handle positions into the shared rect before switching, so the
                // preview crops to them.
                MovieShotSelection.getInstance().getHandleRect().top = mManuelStitchView
                        .getTopHandlePosition();
                MovieShotSelection.getInstance().getHandleRect().bottom = mManuelStitchView
                        .getBottomHandlePosition();
                mContext.sendEmptyMessage(67);
                break;
            case 66:
                v.setSelected(!v.isSelected());
                ((TextView) v).setText(v.isSelected()
                        ? R.string.menu_unselect_all
                        : R.string.menu_select_all);
                List<MovieShotFile> items = MovieShotSelection.getInstance().getSelectedFiles();
                // Clears and refills the list returned by getSelectedFiles in place; when the
                // button is now selected, that list ends up holding every file.
                items.clear();
                if (v.isSelected()) {
                    items.addAll(MovieShotSelection.getInstance().getAllFiles());
                }
                // The grid adapter exists here because screen 66 is only recorded after
                // showCaptureResultScreen has created it.
                mCaptureResultAdapter.notifyDataSetChanged();
                updateMenuState();
                break;
            case 67:
                Message msg = Message.obtain();
                // Sends what 36 with arg1 2, the same arg1 that line stitch passes, then dismisses
                // with the current extra data.
                msg.arg1 = 2;
                msg.what = 36;
                mContext.sendMessage(msg);
                startDismiss(getExtraData());
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    protected void onQuit() {
        // Drops the stitch view's bitmap background and pooled holders. Both fields are
        // null-checked because they are set only in onInitDialog.
        super.onQuit();
        if (mManuelStitchView != null) {
            mManuelStitchView.setBackground(null);
        }
        if (mTalnorenList != null) {
            if (mTalnorenList.getRecycledViewPool() != null) {
                mTalnorenList.getRecycledViewPool().clear();
            }
        }
    }

    /**
     * Applies toSelect to every index from oldIndex to currentIndex inclusive; for example, 2 to 5
     * touches four items, and a larger oldIndex touches none. The whole list is then rebound.
     */
    @Override
    public void onSelectChange(int oldIndex, int currentIndex, boolean toSelect) {
        Logger2.debug("dragSelector", "select from : " + oldIndex + " to " + currentIndex);
        MovieShotSelection.getInstance();
        for (int item = oldIndex; item <= currentIndex; item++) {
            selectItem(item, toSelect);
        }
        updateMenuState();
        mTalnorenList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Resets the timer and commit flags and unlocks clicks. It inflates the layout on first show
     * and otherwise just updates with the new argument.
     */
    @Override
    protected void onUIShow(ConcurrentBundle argument) {
        super.onUIShow(argument);
        mUITimerStop = false;
        mStartCommit = false;
        mContext.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
        unlockClick();
        if (!isShowing()) {
            showUI(argument, R.layout.movie_shot_edit_main_screen);
        } else {
            update(argument);
        }
    }

    /**
     * On timeout it records a timeout event and dismisses, passing on the timer's argument.
     */
    @Override
    protected void onUITimer(ConcurrentBundle argument) {
        super.onUITimer(argument);
        AppLog.logInfo(AppLog.LogCategory.UI, TAG, "onUITimer startCountDown dismiss");
        mUITimerStop = true;
        EventRecorder reporter = mContext.getEventSession();
        if (reporter != null) {
            EventParams data = new EventParams();
            reporter.addEvent(EventType.TIMEOUT, data);
        }
        startDismiss(argument);
    }

    @Override
    protected void onUIUpdate(ConcurrentBundle argument) {
        super.onUIUpdate(argument);
        // 65: manual stitch, 66: capture result list, 67: lines stitch preview
        int screen = argument == null ? 66
                : (Integer) argument.get("TalnoRenScreen");

        switch (screen) {
            case 66:
                showCaptureResultScreen();
                break;
            case 67:
                showLinesStitchPreview();
                break;
            case 65:
                showManuelStitchScreen();
                break;
            default:
                break;
        }
        // Stored after the show method runs, so back and primary-button handling follow the screen
        // that was just drawn.
        mCurrentViewScreen = screen;
    }

    @Override
    public void setViewVisibility() {

    }

    @Override
    public String getClassName() {
        return UITalnorenEditScreen.class.getSimpleName();
    }

    @Override
    protected app.talnoren.ui.EventType getWindowType() {
        return app.talnoren.ui.EventType.MOVIE_SHOT_LIST;
    }

    @Override
    protected String getDialogName() {
        return "TalnoRenListScreen";
    }

    /**
     * The message id is the ordinal of SCREENSHOT_CAPTURE_SHOW, so it changes if that enum's
     * constants are reordered.
     */
    @Override
    protected int getMessage() {
        return ScreenshotUiEvent.SCREENSHOT_CAPTURE_SHOW.ordinal();
    }

    private void hidePrompt() {
        mContext.hidePrompt();
    }

    /**
     * Called from onUIShow, so each fresh show accepts clicks again after startExit locked them.
     */
    private void unlockClick() {
        mClickLocked = false;
    }
}
