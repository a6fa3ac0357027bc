/*
 * Drives the menu panel under a photo editing canvas. It waits for a solution-scan task to finish,
 * caches the clip, done and doodle solution lists, and then loads the first solution of the chosen
 * type through the ControlLinker. It also sizes the canvas around the menu. The panel switches
 * between the main options menu and a finish menu paired with a clip or doodle picture menu: a
 * user operation on a clip page enters clip editing, changePage(DOODLE) enters doodle editing, and
 * resetMenu restores the options menu. Finish clicks either render and save the edited image or
 * cancel. The edit flags that back-key handling relies on are tracked only while CANCEL_EXIT_EDIT
 * is off, and setControlLinker should run before onCreateView so the busy listener gets attached.
 */
package com.oppo.photoeditor;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;

import app.feature.FeatureFlag;
import app.log.AppLog;
import app.talnoren.ui.PreviewBoundsCalculator;

import com.coloros.screenshot.ui.widget.BaseMenu;
import com.coloros.screenshot.ui.widget.FinishMenu;
import com.coloros.screenshot.ui.widget.MenuLayout;
import com.coloros.screenshot.ui.widget.OptionsMenu;
import com.coloros.screenshot.ui.widget.PictureMenu;
import com.oppo.cobox.dataset.DataManager;
import com.oppo.cobox.dataset.Solution;
import com.oppo.cobox.dataset.SolutionSet;
import com.oppo.cobox.dataset.loader.AsyncLoader;
import com.oppo.cobox.dataset.loader.AsyncTaskManager;
import com.oppo.cobox.dataset.loader.SolutionScanTask;
import com.oppo.cobox.filter.EffectManager;
import com.oppo.cobox.render.Page;
import com.oppo.cobox.render.view.DoodleSelectorPicture;
import com.oppo.cobox.utils.CloudUserActionStatistics;
import com.oppo.cobox.utils.Debugger;
import com.oppo.cobox.view.CollageView;
import com.oppo.photoeditor.process.PhotoBitmap;
import com.oppo.photoeditor.process.ProcessCommander;
import com.oppo.photoeditor.state.StateController;
import com.oppo.photoeditor.view.ClipPage;
import com.oppo.photoeditor.view.DoodlePage;
import com.lanmenix.talnoren.R;

import java.util.List;

/**
 * Receives user-operation callbacks from collage pages and undo/redo availability from doodle
 * pages, and turns them into menu changes.
 */
public class MenuPanelFragment extends Fragment implements CollageView.OnUserOperatedListener,
        DoodleSelectorPicture.OnDoodleChangedListener {

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("MenuPanelFragment");

    /**
     * Created once per fragment, so the unregister calls in setupListeners and onDestroy remove
     * the same instance that was registered.
     */
    private final TaskCompletedListener mTaskCompletedListener = new TaskCompletedListener();

    /**
     * The finish and item listeners for clip and doodle modes share the same finish and picture
     * menus; entering a mode attaches that mode's listener in place of the other.
     */
    private final ClipFinishClickListener mClipFinishClickListener = new ClipFinishClickListener();

    private final ClipItemClickListener mClipItemClickListener = new ClipItemClickListener();

    private final DoodleFinishClickListener mDoodleFinishClickListener = new DoodleFinishClickListener();

    private final DoodleItemClickListener mDoodleItemClickListener = new DoodleItemClickListener();

    /**
     * The cast null selects the RectF copy constructor and yields an empty rectangle; updateCanvas
     * uses it as the output buffer of computeBounds.
     */
    private final RectF mPaddingSize = new RectF((RectF) null);
    /**
     * Integer copy of the window insets, handed to the MenuLayout in initializeView.
     */
    private final Rect mScreenInsets = new Rect();
    /**
     * Created in initializeRes, so updateCanvas can only work after onCreateView has run.
     */
    private PreviewBoundsCalculator mPreviewPadding = null;

    /**
     * Solution type loaded when the scan completes and again when a doodle edit is cancelled;
     * defaults to CLIP unless initPage changes it.
     */
    private Solution.Type mFirstSolution = Solution.Type.CLIP;
    /**
     * Solution lists stay null until the scan task completes; in that case changePage still
     * adjusts the menus but loads nothing.
     */
    private SolutionSet<Solution> mPathListSolutionSet = null;

    private List<Solution> mClipSolutions = null;
    private List<Solution> mDoneSolutions = null;
    private List<Solution> mDoodleSolutions = null;

    /**
     * Last solution handed to loadSolution.
     */
    private Solution mCurrentSolution = null;

    private static final long INVALID_POSITION = -1;
    private ControlLinker mControlLinker = null;
    private Page.OnBusyListener mOnPageBusyListener = null;
    private View mRootView = null;
    private Handler mHandler = new Handler();

    /**
     * While this still equals INVALID_POSITION, a completed scan triggers the first page load.
     */
    private long mCurrentTab = INVALID_POSITION;
    private MenuLayout mMenuLayout = null;
    /**
     * Pixel value of options_margin_main, used both as the menu's top padding and as its margin
     * offset.
     */
    private int mOptionsMarginMain = 0;
    /**
     * Set once the first operation on a clip page has swapped in the clip menus, so later
     * operations only re-enable revert and done; resetMenu clears it.
     */
    private boolean mMenuChanged = false;
    /**
     * Read by executeBackKey; both flags stay false while CANCEL_EXIT_EDIT is enabled.
     */
    private boolean isClipEdit = false;
    private boolean isDoodleEdit = false;
    /**
     * Optional; addEvent drops every event while it is null.
     */
    private EventRecorder mSession;

    public MenuPanelFragment() {
        Debugger.i(TAG, "new MenuPanelFragment");
    }

    /**
     * Records an event whose parameters carry a single ActionType entry such as enter, done or
     * cancel.
     */
    private void addEvent(EventType key, String value) {
        if (mSession != null) {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "addEvent key:" + key + ";;value:" + value);
            EventParams eventParams = new EventParams();
            eventParams.put("ActionType", value);
            mSession.addEvent(key, eventParams);
        }
    }
    /**
     * Handles the finish menu in clip mode: cancel goes through cancelClip, and done saves the
     * page, renders the processed image and gives it to the linker in place of the original.
     */
    private class ClipFinishClickListener implements BaseMenu.ItemClickListener {

        @Override
        public void onItemClick(MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                case R.id.cancel:
                    cancelClip();
                    break;
                case R.id.done:
                    // Rendering and saving need a loaded page, but the done event and leaving
                    // clip-edit state happen even without one.
                    Page page = mControlLinker.getCurrentPage();
                    if (page != null) {
                        CloudUserActionStatistics.getInstance().uploadClipPageFinishData();
                        page.triggerSaveOperation();

                        // Measures only the renderToBitmap call for the log line.
                        long start = System.currentTimeMillis();
                        EffectManager instance = EffectManager.getInstance();
                        if (instance != null) {
                            ProcessCommander processCommander = instance.getProcessCommander();
                            PhotoBitmap bitmaps = processCommander.renderToBitmap();
                            Debugger.i(TAG,
                                    "[OnActionBarCompletedClicked], " + "render to bitmap time: "
                                            + (System.currentTimeMillis() - start));
                            mControlLinker.saveBitmap(bitmaps.getBitmaps());
                            mControlLinker.deleteOriginBitmap();
                        }
                    }
                    addEvent(EventType.CLIPACTION, "done");
                    // Only the edit flag changes here, and the menus are left as they are.
                    setClipEditStatus(false);
                    break;
            }
        }
    }

    /**
     * Handles the clip picture menu: revert undoes clipping and rotation and then disables revert
     * and done, which stay disabled until onUserOperated enables them again.
     */
    private class ClipItemClickListener implements BaseMenu.ItemClickListener {

        @Override
        public void onItemClick(MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                case R.id.revert:
                    CloudUserActionStatistics.getInstance().onClipPageRevertOperation();
                    EffectManager instance = EffectManager.getInstance();
                    if (instance != null) {
                        ProcessCommander processCommander = instance.getProcessCommander();
                        if (processCommander != null) {
                            processCommander.doClipAndRotateRevert();
                        }
                    }

                    // Both menus are looked up by id inside the shared MenuLayout, and a missing
                    // menu or button is skipped.
                    PictureMenu pm = (PictureMenu) mMenuLayout.findViewById(R.id.clip);
                    if (pm != null) {
                        View revertViews = pm.findViewById(R.id.revert);
                        if (revertViews != null) {
                            revertViews.setEnabled(false);
                        }
                    }
                    FinishMenu finishMenu = (FinishMenu) mMenuLayout.findViewById(R.id.finish);
                    if (finishMenu != null) {
                        View finishViews = finishMenu.findViewById(R.id.done);
                        if (finishViews != null) {
                            finishViews.setEnabled(false);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Same flow as the clip finish listener, but it uploads doodle statistics, records a
     * MARKPENACTION event and leaves doodle-edit state.
     */
    private class DoodleFinishClickListener implements BaseMenu.ItemClickListener {

        @Override
        public void onItemClick(MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                case R.id.cancel:
                    cancelDoodle();
                    break;
                case R.id.done:
                    Page page = mControlLinker.getCurrentPage();
                    if (page != null) {
                        CloudUserActionStatistics.getInstance().uploadDoodlePageFinishData();
                        page.triggerSaveOperation();
                        long start = System.currentTimeMillis();
                        EffectManager instance = EffectManager.getInstance();
                        if (instance != null) {
                            ProcessCommander processCommander = instance.getProcessCommander();
                            PhotoBitmap bitmaps = processCommander.renderToBitmap();

                            Debugger.i(TAG,
                                    "[OnActionBarCompletedClicked], " + "render to bitmap time: "
                                            + (System.currentTimeMillis() - start));
                            mControlLinker.saveBitmap(bitmaps.getBitmaps());
                            mControlLinker.deleteOriginBitmap();
                        }
                    }
                    // Recorded whether or not a page was present to save.
                    addEvent(EventType.MARKPENACTION, "done");
                    setDoodleEditStatus(false);
                    break;
            }
        }
    }

    /**
     * Forwards undo and redo to the current page. That page is cast to StateController, so in
     * doodle mode it must implement that interface; a null page is skipped.
     */
    private class DoodleItemClickListener implements BaseMenu.ItemClickListener {

        @Override
        public void onItemClick(MenuItem item) {
            int id = item.getItemId();
            StateController controller;
            switch (id) {
                case R.id.undo:
                    controller = (StateController) mControlLinker.getCurrentPage();
                    if (controller != null) {
                        controller.undo();
                    }
                    break;
                case R.id.redo:
                    controller = (StateController) mControlLinker.getCurrentPage();
                    if (controller != null) {
                        controller.redo();
                    }
                    break;
            }
        }
    }
    
    public void setEventSession(EventRecorder ses) {
        mSession = ses;
    }

    /**
     * With CANCEL_EXIT_EDIT on, cancelling stops the linker entirely. Otherwise it reverts
     * clipping and rotation, restores the options menu and leaves clip-edit state.
     */
    private void cancelClip() {
        addEvent(EventType.CLIPACTION, "cancel");
        if (FeatureFlag.CANCEL_EXIT_EDIT.isEnabled()) {
            mControlLinker.stop();
        } else {
            EffectManager instance = EffectManager.getInstance();
            if (instance != null) {
                ProcessCommander processCommander = instance.getProcessCommander();
                if (processCommander != null) {
                    processCommander.doClipAndRotateRevert();
                }
            }
            resetMenu();
            setClipEditStatus(false);
        }
    }

    /**
     * With CANCEL_EXIT_EDIT on, cancelling stops the linker. Otherwise it clears the page's effect
     * and reloads the first solution type.
     */
    private void cancelDoodle() {
        addEvent(EventType.MARKPENACTION, "cancel");
        if (FeatureFlag.CANCEL_EXIT_EDIT.isEnabled()) {
            mControlLinker.stop();
        } else {
            Page page = mControlLinker.getCurrentPage();
            if (page != null) {
                page.clearEffect();
            }
            // Reloads the first solution so the page is rebuilt without marks; for CLIP or DONE
            // this also runs resetMenu.
            changePage(mFirstSolution);
            setDoodleEditStatus(false);
        }
    }

    /**
     * When a SolutionScanTask completes, it pulls the three lists from the DataManager's solution
     * set; other task types are ignored.
     */
    private class TaskCompletedListener implements AsyncLoader.Task.OnTaskCompletedListener {

        @Override
        public void onTaskCompleted(AsyncLoader.Task task) {
            if (task instanceof SolutionScanTask) {
                mPathListSolutionSet = DataManager.getInstance().getSolutionSet();

                mClipSolutions = mPathListSolutionSet.getClipSolitions();
                mDoneSolutions = mPathListSolutionSet.getDoneSolutions();
                mDoodleSolutions = mPathListSolutionSet.getDoodleSolutions();

                if (mCurrentTab == INVALID_POSITION) {
                    // changePage and updateCanvas touch views, so they run as a runnable posted to
                    // mHandler rather than inside the task callback; onDestroy removes it if it is
                    // still pending.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            changePage(mFirstSolution);
                            updateCanvas();
                        }
                    });
                }
            }
        }
    }

    /**
     * Space the menu takes from the bottom of the screen: its height minus top padding plus
     * vertical margins. For example, height 300, paddingTop 24, topMargin 0 and bottomMargin 16
     * give 292.
     */
    private float getMenuOffset() {
        // Gets the height of menu panel and minus the padding top
        float offsetMenu = mMenuLayout.getHeight() - mMenuLayout.getPaddingTop();
        ViewGroup.LayoutParams lp = mMenuLayout.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
            final int margin = mlp.topMargin + mlp.bottomMargin;
            offsetMenu += margin;
            Debugger.d(TAG, "offset=" + offsetMenu + ", topMargin=" + mlp.topMargin + ", bottomMargin=" + mlp.bottomMargin);
        }
        return offsetMenu;
    }

    /**
     * Falls back to an empty rectangle when no linker is set.
     */
    private RectF getWindowGroove() {
        if (mControlLinker != null) {
            return mControlLinker.getWindowGroove();
        }
        return new RectF((RectF) null);
    }

    /**
     * Copies the linker's insets so that updateCanvas can add the groove into the result without
     * changing the linker's own rectangle; without a linker it returns an empty rectangle.
     */
    private RectF getWindowInsets() {
        if (mControlLinker != null) {
            return new RectF(mControlLinker.getWindowInsets());
        }
        return new RectF((RectF) null);
    }

    /**
     * Takes the values grouped per side and passes them to the linker grouped per kind: the four
     * percents, then the four pixel sizes, then the four margins. Does nothing without a linker.
     */
    private void resizeCanvas (float sizeLeftPercent, float sizeLeftPixel,
                               float marginLeftPixel, float sizeTopPercent,
                               float sizeTopPixel, float marginTopPixel,
                               float sizeRightPercent, float sizeRightPixel,
                               float marginRightPixel, float sizeBottomPercent,
                               float sizeBottomPixel, float marginBottomPixel) {
        if (mControlLinker != null) {
            mControlLinker.setScreenPadding(
                    sizeLeftPercent, sizeTopPercent, sizeRightPercent, sizeBottomPercent,
                    sizeLeftPixel, sizeTopPixel, sizeRightPixel, sizeBottomPixel,
                    marginLeftPixel, marginTopPixel, marginRightPixel, marginBottomPixel);
        }
    }

    /**
     * Adds the groove to the window insets side by side, for example top 80 plus groove 40 giving
     * 120, then lets the calculator fill mPaddingSize from those insets and the menu offset.
     */
    private void updateCanvas() {
        float offsetMenu = getMenuOffset();
        RectF screenInsets = getWindowInsets();
        RectF windowGroove = getWindowGroove();
        screenInsets.left += windowGroove.left;
        screenInsets.top += windowGroove.top;
        screenInsets.right += windowGroove.right;
        screenInsets.bottom += windowGroove.bottom;
        Debugger.d(TAG, "onTaskCompleted : offsetMenu=" + offsetMenu + ", screenInsets=" + screenInsets);

        PreviewBoundsCalculator helper = mPreviewPadding;
        helper.computeBounds(mPaddingSize, screenInsets,
                             offsetMenu);
        float paddingLeftSize = mPaddingSize.left;
        float paddingTopSize = mPaddingSize.top;
        float paddingRightSize = mPaddingSize.right;
        float paddingBottomSize = mPaddingSize.bottom;
        // Every percent term is zero, so the padding is in pixels only, and each side's value
        // serves as both its pixel size and its margin.
        resizeCanvas(0.0f, paddingLeftSize, paddingLeftSize,
                     0.0f, paddingTopSize, paddingTopSize,
                     0.0f, paddingRightSize, paddingRightSize,
                     0.0f, paddingBottomSize, paddingBottomSize);
    }

    /**
     * Picks the list for the type and sets the menus: CLIP and DONE restore the options menu,
     * while DOODLE shows the finish and doodle menus and enters doodle editing. It then loads the
     * first solution of the list.
     */
    public void changePage(Solution.Type type) {
        List<Solution> solutions = null;
        Debugger.d(TAG, "changePage=" + type);

        switch (type) {
            case CLIP:
                solutions = mClipSolutions;
                resetMenu();
                break;
            case DOODLE:
                solutions = mDoodleSolutions;
                MenuLayout menuPanel = mMenuLayout;
                OptionsMenu mainMenu = (OptionsMenu)menuPanel.findViewById(R.id.options);
                if (mainMenu != null) {
                    mainMenu.setVisibility(View.GONE);
                }

                FinishMenu finishMenu = (FinishMenu)menuPanel.findViewById(R.id.finish);
                if (finishMenu != null) {
                    finishMenu.setVisibility(View.VISIBLE);
                    finishMenu.setOnItemClickListener(mDoodleFinishClickListener);
                    finishMenu.update(R.menu.finish);
                    // Doodle-edit state and the enter event depend on the finish menu being found.
                    setDoodleEditStatus(true);
                    addEvent(EventType.MARKPENACTION, "enter");
                }

                PictureMenu clipMenu = (PictureMenu)menuPanel.findViewById(R.id.clip);
                if (clipMenu != null) {
                    clipMenu.setVisibility(View.GONE);
                }

                PictureMenu doodleMenu = (PictureMenu)menuPanel.findViewById(R.id.doodle);
                if (doodleMenu != null) {
                    doodleMenu.setVisibility(View.VISIBLE);
                    doodleMenu.setOnItemClickListener(mDoodleItemClickListener);
                    doodleMenu.update(R.menu.mark);
                }

                break;
            case DONE:
                solutions = mDoneSolutions;
                resetMenu();
                break;
        }
        final ControlLinker linker = mControlLinker;
        // A null list (scan not finished) or an empty one skips loading, even though the menus
        // have already changed.
        if (linker != null && solutions != null && !solutions.isEmpty()) {
            final Solution solution = solutions.get(0);
            mCurrentSolution = solution;
            // After loading, the page is enabled and reports user operations to this fragment; a
            // DoodlePage also reports undo/redo availability through setUndoEnable and
            // setRedoEnable.
            linker.loadSolution(solution, new CollageView.OnSolutionLoadedCompletedListener() {
                @Override
                public void onSolutionLoadedCompleted() {
                    Debugger.i(TAG, "loadSolution [onSolutionLoadedCompleted] : MenuPanelFragment");
                    final Page page = mControlLinker.getCurrentPage();
                    if (page != null) {
                        page.setPageEnabled(true);
                        page.setOnUserOperatedListener(MenuPanelFragment.this);
                        if (page instanceof DoodlePage) {
                            ((DoodlePage) page).setOnDoodlePageChangedListener(MenuPanelFragment.this);
                        }
                    }
                }
            });
            // mOnPageBusyListener stays null until setupListeners has run.
            linker.setOnPageBusyListener(mOnPageBusyListener);
        }
    }

    public void setControlLinker(ControlLinker linker) {
        mControlLinker = linker;
    }

    public void setCancelButtonEnable(boolean enable) {}

    /**
     * Returns true when the back press is used up by cancelling an edit, checking clip before
     * doodle; false leaves the press to the caller.
     */
    public boolean executeBackKey() {
        if (isClipEdit) {
            cancelClip();
            return true;
        } else if (isDoodleEdit) {
            cancelDoodle();
            return true;
        }
        return false;
    }

    /**
     * Only records the type; it takes effect on the next scan completion or doodle cancel.
     */
    public void initPage(Solution.Type type) {
        Debugger.d(TAG, "initPage=" + type);
        this.mFirstSolution = type;
    }

    /**
     * A fragment recreated by the framework uses the no-argument constructor, so its type falls
     * back to CLIP.
     */
    public MenuPanelFragment(Solution.Type type) {
        Debugger.i(TAG, "new MenuPanelFragment : type=" + type);
        initPage(type);
    }

    @Override
    public void onDoodleBitmapReady(PhotoBitmap bitmaps) {}

    private void resetFirstSolution() {
        this.mFirstSolution = Solution.Type.CLIP;
    }

    /**
     * The root view is inflated once and reused, while resources, view setup and listeners run on
     * every call. initializeRes must come first because initializeView reads mOptionsMarginMain.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_photoeditor_menu_pannel, container, false);
        }

        Debugger.d(TAG, "onCreateView : mRootView=" + mRootView);

        initializeRes();
        initializeView();
        setupListeners();

        return mRootView;
    }

    private void initializeRes() {
        mPreviewPadding = new PreviewBoundsCalculator(mRootView.getContext());
        mOptionsMarginMain = mRootView.getResources().getDimensionPixelSize(R.dimen.options_margin_main);
    }

    /**
     * Window insets are rounded to whole pixels for the menu layout; without a linker they are all
     * zero.
     */
    private void initializeView() {
        MenuLayout menuPanel = mMenuLayout = (MenuLayout)mRootView.findViewById(R.id.menu);
        if (menuPanel != null) {
            getWindowInsets().round(mScreenInsets);
            menuPanel.setUserInsets(mScreenInsets);
            menuPanel.setMarginOffset(mOptionsMarginMain);
            menuPanel.setPadding(0, mOptionsMarginMain, 0, 0);
            Debugger.d(TAG, "initializeView : mScreenInsets=" + mScreenInsets);
        }
    }

    /**
     * The busy listener disables the panel while a page is busy. Unregistering before registering
     * keeps repeated onCreateView calls from adding the task listener twice.
     */
    private void setupListeners() {
        mOnPageBusyListener = new Page.OnBusyListener() {
            @Override
            public void onBusyStateChanged(Page who, boolean busy) {
                setEnable(!busy);
            }
        };

        final ControlLinker linker = mControlLinker;
        if (linker != null) {
            linker.setOnPageBusyListener(mOnPageBusyListener);
        }

        AsyncTaskManager manager = DataManager.getInstance().getTaskManager();
        manager.unregisterTaskListener(mTaskCompletedListener);
        manager.registerTaskListener(mTaskCompletedListener);
    }

    /**
     * Removing pending handler messages keeps a posted page change from running after destruction.
     */
    @Override
    public void onDestroy() {
        DataManager.getInstance().getTaskManager().unregisterTaskListener(mTaskCompletedListener);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void setEnable(boolean enable) {}

    /**
     * On a clip page each operation re-enables revert and done, and the first one since the last
     * reset also swaps in the clip menus and enters clip-edit state.
     */
    @Override
    public void onUserOperated() {
        final ControlLinker linker = mControlLinker;
        Page page = linker.getCurrentPage();
        if (page instanceof ClipPage) {
            View revert = mMenuLayout.findViewById(R.id.revert);
            if (revert != null) {
                revert.setEnabled(true);
            }
            View done = mMenuLayout.findViewById(R.id.done);
            if (done != null) {
                done.setEnabled(true);
            }
            // The menus are swapped only once until resetMenu clears mMenuChanged.
            if (mMenuChanged) {
                return;
            }
            mMenuChanged = true;

            MenuLayout menuPanel = mMenuLayout;
            OptionsMenu mainMenu = (OptionsMenu)menuPanel.findViewById(R.id.options);
            if (mainMenu != null) {
                mainMenu.setVisibility(View.GONE);
            }

            FinishMenu finishMenu = (FinishMenu)menuPanel.findViewById(R.id.finish);
            if (finishMenu != null) {
                finishMenu.setVisibility(View.VISIBLE);
                finishMenu.setOnItemClickListener(mClipFinishClickListener);
                finishMenu.update(R.menu.finish);
                setClipEditStatus(true);
            }

            PictureMenu doodleMenu = (PictureMenu)menuPanel.findViewById(R.id.doodle);
            if (doodleMenu != null) {
                doodleMenu.setVisibility(View.GONE);
            }

            PictureMenu clipMenu = (PictureMenu)menuPanel.findViewById(R.id.clip);
            if (clipMenu != null) {
                clipMenu.setVisibility(View.VISIBLE);
                clipMenu.setOnItemClickListener(mClipItemClickListener);
                clipMenu.update(R.menu.clip);
                addEvent(EventType.CLIPACTION, "enter");
            }
        } else if (page instanceof DoodlePage) {
        }
    }

    /**
     * Shows only the options menu and clears mMenuChanged, so the next clip operation swaps the
     * menus in again.
     */
    protected void resetMenu() {
        MenuLayout menuPanel = mMenuLayout;
        OptionsMenu mainMenu = (OptionsMenu)menuPanel.findViewById(R.id.options);
        if (mainMenu != null) {
            mainMenu.setVisibility(View.VISIBLE);
        }

        FinishMenu finishMenu = (FinishMenu)menuPanel.findViewById(R.id.finish);
        if (finishMenu != null) {
            finishMenu.setVisibility(View.GONE);
        }

        PictureMenu doodleMenu = (PictureMenu)menuPanel.findViewById(R.id.doodle);
        if (doodleMenu != null) {
            doodleMenu.setVisibility(View.GONE);
        }

        PictureMenu clipMenu = (PictureMenu)menuPanel.findViewById(R.id.clip);
        if (clipMenu != null) {
            clipMenu.setVisibility(View.GONE);
        }
        mMenuChanged = false;
    }

    @Override
    public void setRedoEnable(boolean enable) {
        View redoView = mMenuLayout.findViewById(R.id.redo);
        if (redoView != null) {
            redoView.setEnabled(enable);
        }
    }

    /**
     * Done is tied to undo, so a doodle can be finished only while there is a stroke to undo.
     */
    @Override
    public void setUndoEnable(boolean enable) {
        View undoView = mMenuLayout.findViewById(R.id.undo);
        if (undoView != null) {
            undoView.setEnabled(enable);
        }
        View doneView = mMenuLayout.findViewById(R.id.done);
        if (doneView != null) {
            doneView.setEnabled(enable);
        }
    }

    /**
     * While CANCEL_EXIT_EDIT is enabled the flag keeps its value, so executeBackKey returns false
     * and cancelling goes through linker.stop instead.
     */
    private void setClipEditStatus(boolean status) {
        if (FeatureFlag.CANCEL_EXIT_EDIT.isEnabled()) {
            return;
        } else {
            isClipEdit = status;
        }
    }

    private void setDoodleEditStatus(boolean status) {
        if (FeatureFlag.CANCEL_EXIT_EDIT.isEnabled()) {
            return;
        } else {
            isDoodleEdit = status;
        }
    }
}
