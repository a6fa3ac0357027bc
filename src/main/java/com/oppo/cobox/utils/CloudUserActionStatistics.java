package com.oppo.cobox.utils;

import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;

import com.oppo.cobox.dataset.Solution;
import com.oppo.photoeditor.PhotoEditor.EffectType;
import com.oppo.statistics.NearMeStatistics;

import app.log.AppLog;

import java.util.HashMap;
import java.util.Map;

public class CloudUserActionStatistics {
    //日志标签
    public static final String TAG = "NearMeStatistics";
    //拼图
    public static final String USER_KEY_COLLAGE_PHOTO_COUNT = "CollagePhotoCount";
    /**
     * USER_KEY_* strings are keys in the key-value maps sent with events. Collage photo count,
     * solution type and solution name together make up the map of the saved-collage event built in
     * onSaveCollage.
     */
    public static final String USER_KEY_COLLAGE_SOLUTION_NAME = "CollageSolutionName";
    public static final String USER_KEY_COLLAGE_SOLUTION_TYPE = "CollageSolutionType";
    //通用页面参数
    public static final String USER_KEY_PHOTOEDITOR_CLIP_PAGE_LOADED_COUNT = "PhotoeditorClipPageLoadedCount";
    public static final String USER_KEY_PHOTOEDITOR_DOODLE_PAGE_LOADED_COUNT = "PhotoeditorDoodlePageLoadedCount";
    public static final String USER_KEY_PHOTOEDITOR_DONE_PAGE_LOADED_COUNT = "PhotoeditorDonePageLoadedCount";
    //裁剪界面
    public static final String USER_KEY_PHOTOEDITOR_CLIP_PAGE_RATIO_FREE_COUNT = "PhotoeditorRatioFreeCount";//自由裁剪次数
    public static final String USER_KEY_PHOTOEDITOR_CLIP_PAGE_RATIO_1_1_COUNT = "PhotoeditorRatio1:1Count";//1:1裁剪次数
    public static final String USER_KEY_PHOTOEDITOR_CLIP_PAGE_RATIO_4_3_COUNT = "PhotoeditorRatio4:3Count";//4:3裁剪次数
    public static final String USER_KEY_PHOTOEDITOR_CLIP_PAGE_RATIO_16_9_COUNT = "PhotoeditorRatio16:9Count";//16:9裁剪次数
    public static final String USER_KEY_PHOTOEDITOR_CLIP_PAGE_ROTATE_COUNT = "PhotoeditorClipRotateCount";//旋转次数
    public static final String USER_KEY_PHOTOEDITOR_CLIP_PAGE_DO_FINISH = "PhotoeditorClipPageDoFinish";
    //涂鸦界面
    public static final String USER_KEY_PHOTOEDITOR_DOODLE_PAGE_COLOR_COUNT = "PhotoeditorDoodleColorCount";
    /**
     * The color index is appended in decimal, so color 2 gives the key
     * "PhotoeditorDoodleColorCount_#2".
     */
    public static final String USER_KEY_PHOTOEDITOR_DOODLE_PAGE_COLOR_COUNT_PREFIX = "PhotoeditorDoodleColorCount_#";//后接颜色序号
    public static final String USER_KEY_PHOTOEDITOR_DOODLE_PAGE_DO_FINISH = "PhotoeditorDoodlePageDoFinish";
    //滤镜界面
    public static final String USER_KEY_PHOTOEDITOR_FILTER_PAGE_DO_FINISH = "PhotoeditorFilterPageDoFinish";
    public static final String USER_KEY_PHOTOEDITOR_FILTER_PAGE_LOADED_COUNT = "PhotoeditorFilterPageLoadedCount";

    //美颜界面
    public static final String USER_KEY_PHOTOEDITOR_FACEBEAUTY_PAGE_STRENGTH_SMOOTHING = "PhotoeditorFaceBeautyStrengthSmoothing";//美颜强度
    public static final String USER_KEY_PHOTOEDITOR_FACEBEAUTY_PAGE_STRENGTH_TONING = "PhotoeditorFaceBeautyStrengthToning";
    public static final String USER_KEY_PHOTOEDITOR_FACE_BEAUTY_PAGE_LOADED_COUNT = "PhotoeditorFaceBeautyPageLoadedCount";
    public static final String USER_KEY_PHOTOEDITOR_BEAUTY_PAGE_DO_FINISH = "PhotoeditorBeautyPageDoFinish";
    //马赛克界面
    public static final String USER_KEY_PHOTOEDITOR_MOSAIC_PAGE_MOSAIC_COUNT = "PhotoeditorValidMosaicCount";//马赛克有效次数
    public static final String USER_KEY_PHOTOEDITOR_MOSAIC_PAGE_LOADED_COUNT = "PhotoeditorMosaicPageLoadedCount";
    public static final String USER_KEY_PHOTOEDITOR_MOSAIC_PAGE_DO_FINISH = "PhotoeditorMosaicPageDoFinish";
    //模糊界面
    public static final String USER_KEY_PHOTOEDITOR_BLUR_PAGE_LOADED_COUNT = "PhotoeditorBlurPageLoadedCount";
    public static final String USER_KEY_PHOTOEDITOR_BLUR_PAGE_DO_FINISH = "PhotoeditorBlurPageDoFinish";
    //其他
    private static final int[] DONE_TYPE_STATISTIC_ID = {
            CloudUserActionStatistics.USER_ACTION_PHOTOEDITOR_DONE_PAGE_TYPE_DOUBLETAP,
            CloudUserActionStatistics.USER_ACTION_PHOTOEDITOR_DONE_PAGE_TYPE_FINGERS
    };
    /**
     * Slot i of mDoodlePageOperationCount is reported under DOODLE_TYPE_STATISTIC_ID[i]: slot 0
     * (undo) as event 87 and slot 1 (redo) as 88. These arrays can name constants declared further
     * down because those are compile-time int constants.
     */
    private static final int[] DOODLE_TYPE_STATISTIC_ID = {
            CloudUserActionStatistics.USER_ACTION_PHOTOEDITOR_DOODLE_PAGE_TYPE_UNDO,
            CloudUserActionStatistics.USER_ACTION_PHOTOEDITOR_DOODLE_PAGE_TYPE_REDO
    };
    /**
     * Slot i of mBlurPageTypeCount is reported under this id: slot 0 as 46 (circle) and slot 1 as
     * 47 (linear). The two arrays must keep the same order and length.
     */
    private static final int[] BLUR_TYPE_STATISTIC_ID = {
            CloudUserActionStatistics.USER_ACTION_PHOTOEDITOR_BLUR_PAGE_TYPE_CIRCLE,
            CloudUserActionStatistics.USER_ACTION_PHOTOEDITOR_BLUR_PAGE_TYPE_LINEAR
    };
    //动作列表
    public static final int USER_ACTION_COLLAGE_ENTRY_FROM_TIMER_SHAFT_PAGE = 1; //从记时轴进入
    /**
     * Each USER_ACTION_* id is sent as its decimal string, so 2 becomes event id "2". The ids run
     * from 1 to 88 with no repeats, so a new action needs the next unused number.
     */
    public static final int USER_ACTION_COLLAGE_ENTRY_FROM_ALBUM_PAGE = 2; //从相册界面进入
    public static final int USER_ACTION_COLLAGE_ENTRY_USER_PHOTO_COUNT = 3; //用户选择照片数
    public static final int USER_ACTION_COLLAGE_CLICK_TEMPLATE_TAB = 4; //点击模板界面
    public static final int USER_ACTION_COLLAGE_CLICK_POSTER_TAB = 5; //点击挂画界面
    public static final int USER_ACTION_COLLAGE_CLICK_JOINT_TAB = 6; //点击拼接界面
    public static final int USER_ACTION_COLLAGE_CLICK_FINISH_BUTTON = 7; //点击完成
    public static final int USER_ACTION_COLLAGE_CLICK_BACK_BUTTON = 8; //点击返回
    public static final int USER_ACTION_COLLAGE_SAVED_COLLAGE = 9; //保存成功
    public static final int USER_ACTION_COLLAGE_SWAPED_PHOTO = 10; //照片交换
    public static final int USER_ACTION_COLLAGE_ZOOM_IN_PHOTO = 11; //放大图片
    public static final int USER_ACTION_COLLAGE_ZOOM_OUT_PHOTO = 12;//缩小图片
    public static final int USER_ACTION_COLLAGE_ROTATE_PHOTO = 13;
    public static final int USER_ACTION_COLLAGE_DOUBLE_CLICK_PHOTO = 14;//双击图片
    public static final int USER_ACTION_COLLAGE_LONG_CLICK_PHOTO = 15;//长按图片
    public static final int USER_ACTION_COLLAGE_DRAG_PHOTO = 16;//拖拽图片
    public static final int USER_ACTION_COLLAGE_SAVED_PHOTO_COUNT = 17;//保存图片数目
    public static final int USER_ACTION_PHOTOEDITOR_LAUNCH = 18; //进入编辑器
    public static final int USER_ACTION_PHOTOEDITOR_CLICK_FINISH_BUTTON = 19; //保存
    public static final int USER_ACTION_PHOTOEDITOR_CLICK_BACK_BUTTON = 20; //取消
    public static final int USER_ACTION_PHOTOEDITOR_COMPARE_OPERATION = 21; //原图对比
    public static final int USER_ACTION_PHOTOEDITOR_LOAD_CLIP_PAGE = 22; //进入裁剪页面
    public static final int USER_ACTION_PHOTOEDITOR_LOAD_FILTER_PAGE = 23; //进入滤镜页
    public static final int USER_ACTION_PHOTOEDITOR_LOAD_BLUR_PAGE = 24; //进入模糊页
    public static final int USER_ACTION_PHOTOEDITOR_LOAD_MOSAIC_PAGE = 25; //进入马赛克页
    public static final int USER_ACTION_PHOTOEDITOR_CLICK_CLIP_REVERT = 26; //裁剪页还原
    public static final int USER_ACTION_PHOTOEDITOR_CLICK_BLUR_REVERT = 27; //模糊页还原
    public static final int USER_ACTION_PHOTOEDITOR_CLICK_MOSAIC_REVERT = 28; //马赛克页还原
    public static final int USER_ACTION_PHOTOEDITOR_CLIP_PAGE_ROTATE = 29; //旋转
    public static final int USER_ACTION_PHOTOEDITOR_CLIP_PAGE_RATIO_FREE = 30; //自由裁剪
    public static final int USER_ACTION_PHOTOEDITOR_CLIP_PAGE_RATIO_1_1 = 31; //1:1裁剪
    public static final int USER_ACTION_PHOTOEDITOR_CLIP_PAGE_RATIO_4_3 = 32; //4:3裁剪
    public static final int USER_ACTION_PHOTOEDITOR_CLIP_PAGE_RATIO_16_9 = 33; //16:9裁剪
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_NONE = 34; //滤镜页使用原图
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_MY_FAIR = 35; //我的最美
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_LOFI = 36; //老胶卷
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_NEW_POPSTAR = 37; //新潮星
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_BRANNAN = 38; //布兰南
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_NEW_NOSTRALGIA = 39; //新回忆
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_DESERT = 40; //大漠秋月
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_AMARO = 41; //布裸
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_VALENCIA = 42; //华伦天奴
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_XPRO = 43; //XPRO
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_EARLY_BIRD = 44; //早鸟
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_BLACKWHITE = 45; //黑白
    public static final int USER_ACTION_PHOTOEDITOR_BLUR_PAGE_TYPE_CIRCLE = 46; //圆形模糊
    public static final int USER_ACTION_PHOTOEDITOR_BLUR_PAGE_TYPE_LINEAR = 47; //线性模糊
    public static final int USER_ACTION_PHOTOEDITOR_MOSAIC_PAGE_DO_SAVE = 48; //马赛克保存
    public static final int USER_ACTION_PHOTOEDITOR_QUIT_DIALOG_SHOW = 49; //是否放弃对话框出现
    public static final int USER_ACTION_PHOTOEDITOR_QUIT_DIALOG_CONFIRM = 50; //是否放弃对话框确定放弃
    public static final int USER_ACTION_PHOTOEDITOR_QUIT_DIALOG_CANCEL = 51; //是否放弃对话框取消放弃
    public static final int USER_ACTION_PHOTOEDITOR_LOAD_DOODLE_PAGE = 52; //涂鸦页载入
    public static final int USER_ACTION_PHOTOEDITOR_DOODLE_PAGE_REVERT = 53; //涂鸦页还原
    public static final int USER_ACTION_PHOTOEDITOR_DOODLE_PAGE_COLOR_COUNT = 54; //涂鸦页颜色选择
    public static final int USER_ACTION_PHOTOEDITOR_FACEBEAUTY_PAGE = 55; //美颜页
    public static final int USER_ACTION_PHOTOEDITOR_FACEBEAUTY_PAGE_SAVED = 56; //美颜页保存
    public static final int USER_ACTION_PHOTOEDITOR_FACEBEAUTY_PAGE_SAVED_STRENGTH = 57; //美颜强度
    public static final int USER_ACTION_PHOTOEDITOR_FACEBEAUTY_PAGE_OPEN_INVALID = 58; //无效美颜
    public static final int USER_ACTION_PHOTOEDITOR_FACEBEAUTY_PAGE_OPERATE_SMOOTHING_COUNT = 59; //美颜平滑
    public static final int USER_ACTION_PHOTOEDITOR_FACEBEAUTY_PAGE_OPERATE_TONING_COUNT = 60; //美颜亮度
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_IVISION_AMARO = 61; //FILTER_IVISION_AMARO
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_IVISION_BRANNAN = 62; //FILTER_IVISION_BRANNAN
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_IVISION_CLARENDON = 63; //FILTER_IVISION_CLARENDON
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_IVISION_ETHEREAL = 64; //FILTER_IVISION_ETHEREAL
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_IVISION_GINGHAM = 65; //FILTER_IVISION_GINGHAM
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_IVISION_HEFE = 66; //FILTER_IVISION_HEFE
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_IVISION_HUDSON = 67; //FILTER_IVISION_HUDSON
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_IVISION_MAYFAIR = 68; //FILTER_IVISION_MAYFAIR
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_IVISION_MOON = 69; //FILTER_IVISION_MOON
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_IVISION_NASHVILLE = 70; //FILTER_IVISION_NASHVILLE
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_IVISION_RISE = 71; //FILTER_IVISION_RISE
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_IVISION_STERRA = 72; //FILTER_IVISION_STERRA
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_IVISION_SWEET = 73; //FILTER_IVISION_SWEET
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_IVISION_VALENCIA = 74; //FILTER_IVISION_VALENCIA
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_IVISION_WALDEN = 75; //FILTER_IVISION_WALDEN
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_IVISION_WILLOW = 76; //FILTER_IVISION_WILLOW
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_IVISION_XPROII = 77; //FILTER_IVISION_XPROII
    public static final int USER_ACTION_PHOTOEDITOR_CLIP_PAGE_DO_FINISH = 78; //裁切页完成
    public static final int USER_ACTION_PHOTOEDITOR_FILTER_PAGE_DO_FINISH = 79; //滤镜页完成
    public static final int USER_ACTION_PHOTOEDITOR_BEAUTY_PAGE_DO_FINISH = 80; //美颜页完成
    public static final int USER_ACTION_PHOTOEDITOR_DOODLE_PAGE_DO_FINISH = 81; //涂鸦页完成
    public static final int USER_ACTION_PHOTOEDITOR_MOSAIC_PAGE_DO_FINISH = 82; //马赛克页完成
    public static final int USER_ACTION_PHOTOEDITOR_BLUR_PAGE_DO_FINISH = 83; //模糊页完成
    public static final int USER_ACTION_PHOTOEDITOR_LOAD_DONE_PAGE = 84; //加载完成页面
    public static final int USER_ACTION_PHOTOEDITOR_DONE_PAGE_TYPE_DOUBLETAP = 85; //完成页双击
    public static final int USER_ACTION_PHOTOEDITOR_DONE_PAGE_TYPE_FINGERS = 86; //完成页手指操作
    public static final int USER_ACTION_PHOTOEDITOR_DOODLE_PAGE_TYPE_UNDO = 87; //涂鸦页撤销
    public static final int USER_ACTION_PHOTOEDITOR_DOODLE_PAGE_TYPE_REDO = 88; //涂鸦页重复
    /**
     * volatile lets the unlocked null check in createInstance see a fully built instance once
     * another thread has published it.
     */
    private static volatile CloudUserActionStatistics sInstance = null;
    /**
     * Indexed by EffectType.ordinal(), so it has one slot per enum constant. onPageLoaded only
     * counts Clip, Doodle and Done, so the other slots stay zero.
     */
    private int[] mPageLoadedCount = new int[EffectType.values().length];  //页面加载次数
    /**
     * Slots in order: free crop, 1:1, 4:3, 16:9, as filled by onClipPageClipOperation and read by
     * uploadClipPageData.
     */
    private int[] mClipPageRatioChangeCount = new int[4];//裁剪页面
    private int mMosaicOperationsCount = 0;//马赛克页
    /**
     * One counter per doodle color index, 0 through 5, filled by onDoodleColorChanged.
     */
    private int[] mDoodleColorChangeCount = new int[6];
    /**
     * Maps a filter effect id to the number of times commitFilterPageOperations reported it; keys
     * that are absent count as 0.
     */
    private SparseIntArray mFilterPageEffectsCount = new SparseIntArray(); //滤镜
    private int[] mBlurPageTypeCount = new int[2]; //模糊页
    private int mClipPageRotateCount = 0;
    private int mClipPageRevertCount = 0;//裁剪页还原操作次数
    private boolean mFaceBeautyUsed = false;
    /**
     * Holds only the level from the most recent commitFaceBeautyPageStrength call since the last
     * clear.
     */
    private int mFaceBeautyLevel;
    /**
     * Sized from the id arrays, so slot i always has a matching event id in DONE_TYPE_STATISTIC_ID
     * and DOODLE_TYPE_STATISTIC_ID.
     */
    private int[] mDonePageOperationCount = new int[DONE_TYPE_STATISTIC_ID.length];
    private int[] mDoodlePageOperationCount = new int[DOODLE_TYPE_STATISTIC_ID.length];
    /**
     * The context passed to the first createInstance call; it is kept and used for every library
     * call until the instance is destroyed.
     */
    private Context mContext = null;

    /**
     * Turns on library debug mode and opens a session with onResume; dispose ends it with onPause.
     * A NoClassDefFoundError, which the JVM throws when a class it needs cannot be loaded at run
     * time, is swallowed so construction still succeeds.
     */
    private CloudUserActionStatistics(Context context) {
        mContext = context;
        try {
            NearMeStatistics.onDebug(mContext, true);
            NearMeStatistics.onResume(mContext);
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (NoClassDefFoundError err) {
        }
    }

    /**
     * mDonePageOperationCount and mDoodlePageOperationCount are reset here, so each commit sends
     * only the counts since the previous commit. mClipPageRevertCount is not reset here or in
     * clearEditRecords and keeps growing for the life of the instance.
     */
    private void clearAll() {
        for (int i = 0; i < mPageLoadedCount.length; ++i) {
            mPageLoadedCount[i] = 0;
        }
        for (int i = 0; i < mDonePageOperationCount.length; ++i) {
            mDonePageOperationCount[i] = 0;
        }
        for (int i = 0; i < mDoodlePageOperationCount.length; ++i) {
            mDoodlePageOperationCount[i] = 0;
        }
        // After clearEditRecords, every counter that commitPhotoEditorData reads is back to zero.
        clearEditRecords();
    }

    /**
     * Double-checked locking: only the first call builds the instance, and later calls return it
     * while ignoring their context argument. Called again after destoryInstance, it builds a new
     * instance with the new context.
     */
    public static CloudUserActionStatistics createInstance(Context context) {
        if (sInstance == null) {
            synchronized (CloudUserActionStatistics.class) {
                if (sInstance == null) {
                    sInstance = new CloudUserActionStatistics(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * Ends the library session, then drops the shared reference. After this, getInstance returns
     * null until createInstance runs again. Counters are not flushed, so call
     * commitPhotoEditorData first if pending counts matter.
     */
    public static void destoryInstance() {
        if (sInstance != null) {
            sInstance.dispose();
            sInstance = null;
        }
    }

    private void dispose() {
        try {
            NearMeStatistics.onPause(mContext);
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (NoClassDefFoundError err) {
        }
    }

    /**
     * Returns null before createInstance and after destoryInstance, so callers must check for null
     * or make sure the instance exists.
     */
    public static CloudUserActionStatistics getInstance() {
        return sInstance;
    }

    /**
     * Public so a caller can drop pending edit-page counts without sending them. Page-loaded
     * counts and done-page and doodle undo/redo counts are left untouched; only clearAll resets
     * those.
     */
    public void clearEditRecords() {
        for (int i = 0; i < mClipPageRatioChangeCount.length; ++i) {
            mClipPageRatioChangeCount[i] = 0;
        }

        for (int i = 0; i < mDoodleColorChangeCount.length; ++i) {
            mDoodleColorChangeCount[i] = 0;
        }

        mFilterPageEffectsCount.clear();

        for (int i = 0; i < mBlurPageTypeCount.length; ++i) {
            mBlurPageTypeCount[i] = 0;
        }

        mFaceBeautyLevel = 0;

        mMosaicOperationsCount = 0;

        mClipPageRotateCount = 0;

        mFaceBeautyUsed = false;
    }

    /**
     * Sent at once as one event (59) for each call, unlike most editor counters, which wait for
     * commitPhotoEditorData.
     */
    public void commitFaceBeautyPageOperation() {
        onUserAction(USER_ACTION_PHOTOEDITOR_FACEBEAUTY_PAGE_OPERATE_SMOOTHING_COUNT);
    }

    /**
     * Marks face beauty as used so uploadFaceBeautyPageData will report. Each call overwrites the
     * level; for example, levels 30 then 50 are reported as 50.
     */
    public void commitFaceBeautyPageStrength(int beautyLevel) {
        mFaceBeautyUsed = true;
        mFaceBeautyLevel = beautyLevel;
    }

    /**
     * Per-effect increment: calling with effect 7 twice leaves key 7 mapped to 2. The map is
     * emptied by clearEditRecords.
     */
    public void commitFilterPageOperations(int effect) {
        int curcount = mFilterPageEffectsCount.get(effect, 0);
        ++curcount;
        mFilterPageEffectsCount.put(effect, curcount);
    }

    public void commitMosaicPageOperations() {
        ++mMosaicOperationsCount;
    }

    /**
     * Flush order: page-loaded counts for Clip, Doodle and Done; then the edit-page uploads if
     * containEditOperation; then done-page counts; then clearAll. Each upload* method catches its
     * own failures, so one failing does not stop the rest.
     */
    public void commitPhotoEditorData(boolean containEditOperation) {
        try {
            int index = EffectType.Clip.ordinal();

            // Zero counts are not sent. For example, three Clip page loads send event "22" with
            // the key PhotoeditorClipPageLoadedCount set to "3".
            if (mPageLoadedCount[index] != 0) {
                Map<String, String> keyMap = new HashMap<String, String>();
                keyMap.put(USER_KEY_PHOTOEDITOR_CLIP_PAGE_LOADED_COUNT, String.valueOf(mPageLoadedCount[index]));
                NearMeStatistics.onKVEvent(mContext, String.valueOf(USER_ACTION_PHOTOEDITOR_LOAD_CLIP_PAGE), keyMap);
            }

            index = EffectType.Doodle.ordinal();

            if (mPageLoadedCount[index] != 0) {
                Map<String, String> keyMap = new HashMap<String, String>();
                keyMap.put(USER_KEY_PHOTOEDITOR_DOODLE_PAGE_LOADED_COUNT, String.valueOf(mPageLoadedCount[index]));
                NearMeStatistics.onKVEvent(mContext, String.valueOf(USER_ACTION_PHOTOEDITOR_LOAD_DOODLE_PAGE), keyMap);
            }

            index = EffectType.Done.ordinal();

            if (mPageLoadedCount[index] != 0) {
                Map<String, String> keyMap = new HashMap<String, String>();
                keyMap.put(USER_KEY_PHOTOEDITOR_DONE_PAGE_LOADED_COUNT, String.valueOf(mPageLoadedCount[index]));
                NearMeStatistics.onKVEvent(mContext, String.valueOf(USER_ACTION_PHOTOEDITOR_LOAD_DONE_PAGE), keyMap);
            }

            // Edit page details are sent only when the session made an edit. Their counters
            // are still cleared by clearAll either way, so counts from a session without edits are
            // dropped. Done-page operation counts are always sent.
            if (containEditOperation) {
                uploadClipPageData();

                uploadDoodlePageData();

                uploadFilterPageData();

                uploadFaceBeautyPageData();

                uploadMosaicPageData();

                uploadBlurPageData();
            }

            uploadDonePageData();

            // Runs inside the try, so an exception in the page-loaded section skips this reset and
            // the counts stay for the next commit.
            clearAll();
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (NoClassDefFoundError err) {
        }
    }

    /**
     * Matching uses exact float equality, so the caller must pass the same float value, for
     * example 4.f / 3 computed in float. Any other ratio is ignored and nothing is counted.
     */
    public void onClipPageClipOperation(float ratio) {
        if (ratio == 0) {//自由裁剪
            ++mClipPageRatioChangeCount[0];
        } else if (ratio == 1.f) {//1:1裁剪
            ++mClipPageRatioChangeCount[1];
        } else if (ratio == 4.f / 3) {//4:3裁剪
            ++mClipPageRatioChangeCount[2];
        } else if (ratio == 16.f / 9) {//16:9裁剪
            ++mClipPageRatioChangeCount[3];
        }
    }

    public void onClipPageRevertOperation() {
        ++mClipPageRevertCount;
    }

    public void onClipPageRotateOperation() {
        ++mClipPageRotateCount;
    }

    /**
     * true adds to slot 0, reported under DONE_TYPE_STATISTIC_ID[0] (85); false adds to slot 1,
     * reported under id 86.
     */
    public void onDonePageOperation(boolean isLongTap) {
        if (isLongTap) {
            ++mDonePageOperationCount[0];
        } else {
            ++mDonePageOperationCount[1];
        }
    }

    /**
     * Indexes that are negative or not below count are ignored. count is the caller's number of
     * colors, and the index goes straight into the six-slot array.
     */
    public void onDoodleColorChanged(int des, int count) {
        if (des >= 0 && des < count) {
            ++mDoodleColorChangeCount[des];
        }
    }

    /**
     * Slot 1 is reported as event 88 by uploadDoodlePageData.
     */
    public void onDoodleRedo() {
        ++mDoodlePageOperationCount[1];
    }

    /**
     * Sent at once as event 53 rather than counted.
     */
    public void onDoodleRevert() {
        onUserAction(USER_ACTION_PHOTOEDITOR_DOODLE_PAGE_REVERT);
    }

    /**
     * Slot 0 is reported as event 87 by uploadDoodlePageData.
     */
    public void onDoodleUndo() {
        ++mDoodlePageOperationCount[0];
    }

    public void onDoubleClickPhoto() {
        onUserAction(USER_ACTION_COLLAGE_DOUBLE_CLICK_PHOTO);
    }

    public void onLongClickPhoto() {
        onUserAction(USER_ACTION_COLLAGE_LONG_CLICK_PHOTO);
    }

    /**
     * Only Clip, Doodle and Done are counted, because commitPhotoEditorData only reports those
     * three slots. Switching on a null enum throws NullPointerException, which this method does
     * not catch.
     */
    public void onPageLoaded(EffectType type) {
        switch (type) {
            case Clip:
            case Doodle:
            case Done:
                ++mPageLoadedCount[type.ordinal()];
                break;

            default:
                break;
        }
    }

    /**
     * Sends two events: 17 with only the photo count, then 9 with the photo count, solution type
     * and solution name. A null type throws inside the try, so only the first event has been sent
     * when the error is logged.
     */
    public void onSaveCollage(int count, Solution.Type type, String name) {
        try {
            Map<String, String> keyMap = new HashMap<String, String>();
            keyMap.put(USER_KEY_COLLAGE_PHOTO_COUNT, String.valueOf(count));
            NearMeStatistics.onKVEvent(mContext, String.valueOf(USER_ACTION_COLLAGE_SAVED_PHOTO_COUNT), keyMap);
            // The same map is reused, so the saved-collage event carries the photo count key
            // together with these two.
            keyMap.put(USER_KEY_COLLAGE_SOLUTION_TYPE, type.toString());
            keyMap.put(USER_KEY_COLLAGE_SOLUTION_NAME, name);
            NearMeStatistics.onKVEvent(mContext, String.valueOf(USER_ACTION_COLLAGE_SAVED_COLLAGE), keyMap);
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (NoClassDefFoundError err) {
        }

    }

    /**
     * Sends event 10 with the current solution type. A null type throws NullPointerException,
     * which is caught and logged, and no event is sent.
     */
    public void onSwapPhoto(Solution.Type currentType) {
        try {
            Map<String, String> keyMap = new HashMap<String, String>();
            keyMap.put(USER_KEY_COLLAGE_SOLUTION_TYPE, currentType.toString());
            NearMeStatistics.onKVEvent(mContext, String.valueOf(USER_ACTION_COLLAGE_SWAPED_PHOTO), keyMap);
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (NoClassDefFoundError err) {
        }
    }


    /**
     * Finish events are sent at once through onCommon, apart from the batched
     * commitPhotoEditorData flush, so they are sent even if that flush never runs.
     */
    public void uploadBeautyPageFinishData() {
        try {
            NearMeStatistics.onCommon(mContext, USER_KEY_PHOTOEDITOR_BEAUTY_PAGE_DO_FINISH, String.valueOf(USER_ACTION_PHOTOEDITOR_BEAUTY_PAGE_DO_FINISH), null, true);
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (NoClassDefFoundError err) {
        }
    }

    /**
     * Sends one event for each nonzero slot, using the slot's count as the event count. For
     * example, slot 1 at 3 sends id "47" with count 3.
     */
    private void uploadBlurPageData() {
        try {
            for (int i = 0; i < mBlurPageTypeCount.length; ++i) {
                if (mBlurPageTypeCount[i] != 0) {
                    NearMeStatistics.onEvent(mContext, String.valueOf(BLUR_TYPE_STATISTIC_ID[i]), "", mBlurPageTypeCount[i], 0L);
                }
            }
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (NoClassDefFoundError err) {
        }
    }

    /**
     * Unlike most finish uploads, failures here are swallowed without logging.
     */
    public void uploadBlurPageFinishData() {
        try {
            NearMeStatistics.onCommon(mContext, USER_KEY_PHOTOEDITOR_BLUR_PAGE_DO_FINISH, String.valueOf(USER_ACTION_PHOTOEDITOR_BLUR_PAGE_DO_FINISH), null, true);
        } catch (Exception e) {
        } catch (NoClassDefFoundError err) {
        }
    }

    /**
     * Public, but it does not reset any counter. Calling it and then commitPhotoEditorData(true)
     * without a clearEditRecords in between sends the same ratio and rotate counts twice.
     */
    public void uploadClipPageData() {
        try {
            if (mClipPageRatioChangeCount[0] != 0) {
                Map<String, String> keyMap = new HashMap<String, String>();
                keyMap.put(USER_KEY_PHOTOEDITOR_CLIP_PAGE_RATIO_FREE_COUNT, String.valueOf(mClipPageRatioChangeCount[0]));
                NearMeStatistics.onKVEvent(mContext, String.valueOf(USER_ACTION_PHOTOEDITOR_CLIP_PAGE_RATIO_FREE), keyMap);
            }

            if (mClipPageRatioChangeCount[1] != 0) {
                Map<String, String> keyMap = new HashMap<String, String>();
                keyMap.put(USER_KEY_PHOTOEDITOR_CLIP_PAGE_RATIO_1_1_COUNT, String.valueOf(mClipPageRatioChangeCount[1]));
                NearMeStatistics.onKVEvent(mContext, String.valueOf(USER_ACTION_PHOTOEDITOR_CLIP_PAGE_RATIO_1_1), keyMap);
            }

            if (mClipPageRatioChangeCount[2] != 0) {
                Map<String, String> keyMap = new HashMap<String, String>();
                keyMap.put(USER_KEY_PHOTOEDITOR_CLIP_PAGE_RATIO_4_3_COUNT, String.valueOf(mClipPageRatioChangeCount[2]));
                NearMeStatistics.onKVEvent(mContext, String.valueOf(USER_ACTION_PHOTOEDITOR_CLIP_PAGE_RATIO_4_3), keyMap);
            }

            if (mClipPageRatioChangeCount[3] != 0) {
                Map<String, String> keyMap = new HashMap<String, String>();
                keyMap.put(USER_KEY_PHOTOEDITOR_CLIP_PAGE_RATIO_16_9_COUNT, String.valueOf(mClipPageRatioChangeCount[3]));
                NearMeStatistics.onKVEvent(mContext, String.valueOf(USER_ACTION_PHOTOEDITOR_CLIP_PAGE_RATIO_16_9), keyMap);
            }

            // The rotate count is sent as the value of a labeled event (29) rather than in a
            // key-value map.
            if (mClipPageRotateCount > 0) {
                NearMeStatistics.onEvent(mContext, String.valueOf(USER_ACTION_PHOTOEDITOR_CLIP_PAGE_ROTATE), USER_KEY_PHOTOEDITOR_CLIP_PAGE_ROTATE_COUNT, mClipPageRotateCount);
            }
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (NoClassDefFoundError err) {
        }
    }

    public void uploadClipPageFinishData() {
        try {
            NearMeStatistics.onCommon(mContext, USER_KEY_PHOTOEDITOR_CLIP_PAGE_DO_FINISH, String.valueOf(USER_ACTION_PHOTOEDITOR_CLIP_PAGE_DO_FINISH), null, true);
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (NoClassDefFoundError err) {
        }
    }

    /**
     * Same pattern as the blur upload: each nonzero slot i is sent under DONE_TYPE_STATISTIC_ID[i]
     * with its count.
     */
    private void uploadDonePageData() {
        try {
            for (int i = 0; i < mDonePageOperationCount.length; ++i) {
                if (mDonePageOperationCount[i] != 0) {
                    NearMeStatistics.onEvent(mContext, String.valueOf(DONE_TYPE_STATISTIC_ID[i]), "", mDonePageOperationCount[i], 0L);
                }
            }
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (NoClassDefFoundError err) {
        }
    }

    private void uploadDoodlePageData() {
        try {
            Map<String, String> keyMap = new HashMap<String, String>();
            // Builds one map holding only the colors that were used. For example, color 2 picked
            // three times adds "PhotoeditorDoodleColorCount_#2" with the value "3".
            for (int i = 0; i < mDoodleColorChangeCount.length; ++i) {
                if (mDoodleColorChangeCount[i] != 0) {
                    keyMap.put(USER_KEY_PHOTOEDITOR_DOODLE_PAGE_COLOR_COUNT_PREFIX + i, String.valueOf(mDoodleColorChangeCount[i]));
                }
            }
            // The color event (54) is skipped when no color was picked; undo and redo counts below
            // are still checked on their own.
            if (!keyMap.isEmpty()) {
                NearMeStatistics.onKVEvent(mContext, String.valueOf(USER_ACTION_PHOTOEDITOR_DOODLE_PAGE_COLOR_COUNT), keyMap);
            }
            for (int i = 0; i < mDoodlePageOperationCount.length; ++i) {
                if (mDoodlePageOperationCount[i] != 0) {
                    NearMeStatistics.onEvent(mContext, String.valueOf(DOODLE_TYPE_STATISTIC_ID[i]), "", mDoodlePageOperationCount[i], 0L);
                }
            }
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (NoClassDefFoundError err) {
        }
    }

    public void uploadDoodlePageFinishData() {
        try {
            NearMeStatistics.onCommon(mContext, USER_KEY_PHOTOEDITOR_DOODLE_PAGE_DO_FINISH, String.valueOf(USER_ACTION_PHOTOEDITOR_DOODLE_PAGE_DO_FINISH), null, true);
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (NoClassDefFoundError err) {
        }
    }

    /**
     * Reports only if commitFaceBeautyPageStrength ran since the last clear. It sends a saved
     * event (56) with count 1, then the last strength level under the smoothing key in event 57.
     */
    private void uploadFaceBeautyPageData() {
        try {
            if (mFaceBeautyUsed) {
                NearMeStatistics.onEvent(mContext, String.valueOf(USER_ACTION_PHOTOEDITOR_FACEBEAUTY_PAGE_SAVED), "", 1);
                Map<String, String> keyMap = new HashMap<String, String>();
                keyMap.put(USER_KEY_PHOTOEDITOR_FACEBEAUTY_PAGE_STRENGTH_SMOOTHING, String.valueOf(mFaceBeautyLevel));
                NearMeStatistics.onKVEvent(mContext, String.valueOf(USER_ACTION_PHOTOEDITOR_FACEBEAUTY_PAGE_SAVED_STRENGTH), keyMap);
            }
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (NoClassDefFoundError err) {
        }
    }

    private void uploadFilterPageData() {
    }

    public void uploadFilterPageFinishData() {
        try {
            NearMeStatistics.onCommon(mContext, USER_KEY_PHOTOEDITOR_FILTER_PAGE_DO_FINISH, String.valueOf(USER_ACTION_PHOTOEDITOR_FILTER_PAGE_DO_FINISH), null, true);
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (NoClassDefFoundError err) {
        }
    }

    /**
     * Sends the number of commitMosaicPageOperations calls as one key-value event (48); nothing is
     * sent when that number is zero.
     */
    private void uploadMosaicPageData() {
        try {
            if (mMosaicOperationsCount != 0) {
                Map<String, String> keyMap = new HashMap<String, String>();
                keyMap.put(USER_KEY_PHOTOEDITOR_MOSAIC_PAGE_MOSAIC_COUNT, String.valueOf(mMosaicOperationsCount));
                NearMeStatistics.onKVEvent(mContext, String.valueOf(USER_ACTION_PHOTOEDITOR_MOSAIC_PAGE_DO_SAVE), keyMap);
            }
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (NoClassDefFoundError err) {
        }
    }

    /**
     * Like uploadBlurPageFinishData, this swallows failures without logging.
     */
    public void uploadMosiacPageFinishData() {
        try {
            NearMeStatistics.onCommon(mContext, USER_KEY_PHOTOEDITOR_MOSAIC_PAGE_DO_FINISH, String.valueOf(USER_ACTION_PHOTOEDITOR_MOSAIC_PAGE_DO_FINISH), null, true);
        } catch (Exception e) {
        } catch (NoClassDefFoundError err) {
        }
    }

    /**
     * Can send up to three events per call. Zoom-in wins over zoom-out, so when both flags are
     * true only the zoom-in event (11) is sent.
     */
    public void onUserOperatePhoto(boolean moved, boolean zoomIn, boolean zoomOut, boolean rotated) {
        if (moved) {
            onUserAction(USER_ACTION_COLLAGE_DRAG_PHOTO);
        }
        if (zoomIn) {
            onUserAction(USER_ACTION_COLLAGE_ZOOM_IN_PHOTO);
        } else if (zoomOut) {
            onUserAction(USER_ACTION_COLLAGE_ZOOM_OUT_PHOTO);
        }

        if (rotated) {
            onUserAction(USER_ACTION_COLLAGE_ROTATE_PHOTO);
        }
    }

    /**
     * Sends the chosen photo count at once as event 3 under the collage photo count key.
     */
    public void onUserPhotoRecevied(int photoCount) {
        try {
            Map<String, String> keyMap = new HashMap<String, String>();
            keyMap.put(USER_KEY_COLLAGE_PHOTO_COUNT, String.valueOf(photoCount));
            NearMeStatistics.onKVEvent(mContext, String.valueOf(USER_ACTION_COLLAGE_ENTRY_USER_PHOTO_COUNT), keyMap);
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        }  catch (NoClassDefFoundError err) {
        }

    }

    /**
     * Sends one occurrence of the given id at once. This is the path for actions that are not
     * counted up in the instance.
     */
    public final void onUserAction(int userActionId) {

        try {
            NearMeStatistics.onEvent(mContext, String.valueOf(userActionId), "", 1, 0L);
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (NoClassDefFoundError err) {
        }
    }

    /**
     * Sends the caller's map as-is under the given id. The map's contents are up to the caller and
     * are not checked here.
     */
    public final void onUserAction(int userActionId, Map<String, String> keyMap) {
        try {
            NearMeStatistics.onKVEvent(mContext, String.valueOf(userActionId), keyMap, 0L);
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (NoClassDefFoundError err) {
        }
    }
}
