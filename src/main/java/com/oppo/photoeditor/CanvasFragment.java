/*
 * Hosts a CollageView inflated from the fragment's layout and acts as a thin bridge between that
 * view and a ControlLinker. Solutions are loaded through it, with the SaveBundle's current
 * solution cleared before the load and recorded after it. saveCollage renders supported solution
 * types into a new bitmap and reports the save to statistics. Size and page queries return 0 or
 * null until onCreateView has run. The lifecycle methods, saveCollage and isUnderUserOperation
 * dereference the view without a check, so they need onCreateView first.
 */
package com.oppo.photoeditor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.oppo.cobox.dataset.DataManager;
import com.oppo.cobox.dataset.SaveBundle;
import com.oppo.cobox.dataset.Solution;
import com.oppo.cobox.render.Page;
import com.oppo.cobox.utils.CloudUserActionStatistics;
import com.oppo.cobox.utils.Debugger;
import com.oppo.cobox.utils.ImageUtils;
import com.oppo.cobox.view.CollageView;
import com.oppo.photoeffects.Config;
import com.lanmenix.talnoren.R;

import app.log.AppLog;

public class CanvasFragment extends Fragment {

    /** TAG */
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("CanvasFragment");
    /** Navigation bar height */
    private int mNavBarHeight = 0;
    /** CollageView */
    private CollageView mCollageView = null;

    /**
     * Receives user-operation and load-completed notifications from the view; it may be set before
     * or after view creation because each callback reads the field when it fires, and onDestroy
     * clears it.
     */
    private ControlLinker mControlLinker = null;
    /**
     * Constructor
     */
    public CanvasFragment() {
        // Leaves mNavBarHeight at 0.
        Debugger.i(TAG, "new CanvasFragment");
    }

    /**
     * 加载数据集
     * @param solution 数据集
     * @param listener 监听器
     */
    public void loadSolution(Solution solution, CollageView.OnSolutionLoadedCompletedListener listener) {
        // Does nothing before onCreateView or when the view reports this solution as already
        // loaded, so repeated calls with the same solution are cheap.
        if (mCollageView != null && !mCollageView.isLoaded(solution)) {
            DataManager dataManager = DataManager.getInstance();
            // With no DataManager instance the solution is not loaded at all, not just left
            // unrecorded.
            if (dataManager != null) {
                SaveBundle saveBundle = dataManager.getSaveBundle();
                if (saveBundle != null) {
                    // The bundle holds no current solution while the view's load call runs; if
                    // that call throws, the bundle stays cleared instead of naming a half-loaded
                    // solution.
                    saveBundle.saveCurrentSolution(null);
                }
                mCollageView.loadSolution(solution, listener);
                if (saveBundle != null) {
                    saveBundle.saveCurrentSolution(solution);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photoeditor_canvas, container, false);
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "onCreateView : rootView=" + rootView);
        mCollageView = (CollageView) rootView.findViewById(R.id.CollageView);
        if (mCollageView != null) {
            mCollageView.setOnUserOperatedListener(new CollageView.OnUserOperatedListener() {
                @Override
                public void onUserOperated() {
                    if (mControlLinker != null) {
                        mControlLinker.onUserOperated();
                    }
                }
            });
            // The height is copied once at view creation; later changes to the field do not reach
            // the view.
            mCollageView.setNavBarHeight(mNavBarHeight);
            mCollageView.setOnContentChangedListener(new CollageView.OnContentChangedListener() {
                @Override
                public void onContentChangedListener() {

                }
            });

        }
        // initializeListeners uses mCollageView unchecked, so the layout must contain the
        // CollageView id.
        initializeListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Assumes onCreateView ran; dropping the linker stops later view callbacks from reaching
        // the controller.
        mCollageView.shutdown();
        mControlLinker = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCollageView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCollageView.onResume();
    }
    /**
     * 保存View生成的图形
     * @return bitmap 返回生成的图形
     */
    public Bitmap saveCollage() {
        float solutionWidth = mCollageView.getSolutionWidth();
        float solutionHeight = mCollageView.getSolutionHeight();
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Solution.Type type = mCollageView.getSolutionType();
        if (type == Solution.Type.FREE ||
                type == Solution.Type.JOIN ||
                type == Solution.Type.POSTER ||
                type == Solution.Type.TEMPLATE) {
            int maxSize = 2;
            // Integer-truncated solution sizes and 4096 bounds feed the scale, and the same factor
            // is then applied to the float sizes.
            float scale = ImageUtils.scaleImage((int) solutionWidth,
                    (int) solutionHeight,
                    4096.0F,
                    4096.0F,
                    maxSize);
            // Bitmap.createBitmap throws if a scaled side truncates to 0; for example a width of
            // 0.4 with scale 2 gives (int) 0.8 = 0.
            Bitmap collageBitmap = Bitmap.createBitmap((int) (solutionWidth * scale), (int) (solutionHeight * scale),
                    Config.TemplateCollage.SAVE_COLLAGE_COLOR_CONFIG);
            mCollageView.renderToBitmap(collageBitmap);
            CloudUserActionStatistics statistics = CloudUserActionStatistics.getInstance();
            // Chains through DataManager, photo set and list without null checks, so all must
            // exist when saving.
            int photoNum = DataManager.getInstance().getPhotoSet().getPhotoList().size();
            statistics.onSaveCollage(photoNum, type, mCollageView.getSolutionID());
            return collageBitmap;
        }
        // Any other solution type yields null with no rendering and no statistics event.
        return null;
    }

    /**
     * @param contentWidth 图像的宽度
     * @param contentHeight 图像的高度
     * @param leftHotspot 左区域
     * @param topHotspot 上区域
     * @param rightHotspot 右区域
     * @param bottomHotspot 下区域
     * @param leftPadding 左内边距
     * @param topPadding 上内边距
     * @param rightPadding 右内边距
     * @param bottomPadding 下内边距
     * @param horzShift 水平偏移量
     * @param vertShift 垂直偏移量
     */
    public void setScreenPadding(float contentWidth, float contentHeight,
                                 float leftHotspot, float topHotspot, float rightHotspot, float bottomHotspot,
                                 float leftPadding, float topPadding, float rightPadding, float bottomPadding,
                                 float horzShift, float vertShift) {
        if (mCollageView != null) {
            // Calls made before onCreateView are dropped, not stored for later.
            mCollageView.setScreenPadding(contentWidth, contentHeight,
                    leftHotspot, topHotspot, rightHotspot, bottomHotspot,
                    leftPadding, topPadding, rightPadding, bottomPadding,
                    horzShift, vertShift);
        }
    }

    /**
     * Constructor
     * @param navBarHeight navigation bar height
     */
    public CanvasFragment(int navBarHeight) {
        // The height lives only in this field, so an instance rebuilt by the framework through the
        // no-argument constructor starts with 0.
        Debugger.i(TAG, "new CanvasFragment : navBarHeight=" + navBarHeight);
        mNavBarHeight = navBarHeight;
    }

    /**
     * 监听器 - 监听数据集是否加载完成
     */
    private void initializeListeners() {
        // This listener is installed once per view creation and is separate from the listener
        // passed to loadSolution.
        mCollageView.setOnSolutionLoadedCompletedListener(new CollageView.OnSolutionLoadedCompletedListener() {
            @Override
            public void onSolutionLoadedCompleted() {
                Debugger.i(TAG, "loadSolution [onSolutionLoadedCompleted] : CanvasFragment");
                if (mControlLinker != null) {
                    // Re-enables the menu panel once the view finishes loading a solution.
                    mControlLinker.setMenuPannelEnable(true);
                }
            }
        });
    }

    /**
     * 获取画布的高度
     * @return 高度
     */
    public int getCanvasHeight() {
        // The float height is truncated, for example 1919.7 becomes 1919; before the view exists
        // the result is 0.
        return (mCollageView == null) ? 0 : (int) mCollageView.getCanvasHeight();
    }

    /**
     * 获取画布的宽度
     * @return 宽度
     */
    public int getCanvasWidth() {
        return (mCollageView == null) ? 0 : (int) mCollageView.getCanvasWidth();
    }

    /**
     * 获取CollageView
     * @return CollageView
     */
    public CollageView getCollageView() {
        return mCollageView;
    }

    /**
     * 获取CollageView的高度
     * @return 高度
     */
    public int getCollageViewHeight() {
        // Unlike getCanvasHeight, this is the view's own laid-out pixel height, which is 0 until
        // layout.
        return (mCollageView == null) ? 0 : mCollageView.getHeight();
    }

    /**
     * 获取CollageView的宽度
     * @return 宽度
     */
    public int getCollageViewWidth() {
        return (mCollageView == null) ? 0 : mCollageView.getWidth();
    }

    /**
     * 获取当前页面
     * @return Page
     */
    public Page getCurrentPage() {
        // Returns null before onCreateView, so callers must handle a missing page.
        return (mCollageView == null) ? null : mCollageView.getCurrentPage();
    }

    /**
     * 获取屏幕的高度
     * @return 高度
     */
    public int getScreenHeight() {
        // Truncated to int like the canvas getters; 0 before the view exists.
        return (mCollageView == null) ? 0 : (int)mCollageView.getScreenHeight();
    }

    /**
     * 获取屏幕的宽度
     * @return 宽度
     */
    public int getScreenWidth() {
        return (mCollageView == null) ? 0 : (int)mCollageView.getScreenWidth();
    }

    /**
     * 判断用户是否正在操作
     * @return boolean,true表示用户正在操作,false表示没有操作
     */
    public final boolean isUnderUserOperation() {
        // No null check, so calling this before onCreateView throws NullPointerException.
        return mCollageView.isUnderUserOperation();
    }

    /**
     * 设置控制者
     * @param controlLinker 控制者
     */
    public void setControlLinker(ControlLinker controlLinker){
        // Passing null detaches the controller; the view callbacks already skip a null linker.
        mControlLinker = controlLinker;
    }
}
