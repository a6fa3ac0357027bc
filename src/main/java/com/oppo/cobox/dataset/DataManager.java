package com.oppo.cobox.dataset;

import android.content.Context;

import com.oppo.cobox.dataset.loader.AsyncTaskManager;
import com.oppo.cobox.render.Picture;

import java.util.HashMap;
import java.util.Map;

/**
 * [!] the data manager have the multi instance,it can have multi data
 * set,so if destroy a data manager,please invoke method {destroyInstance(context)}
 */
public class DataManager {

    @SuppressWarnings("unused")
    private static final String TAG = "DataManager";

    /**
     * The current instance may be cleared by destroyInstance, so getInstance() can return null.
     */
    private static DataManager sCurrentDataManager = null;
    /**
     * Keyed by Context, with no synchronization, so access is expected from a single thread.
     */
    private static Map<Context, DataManager> sDataManagers = new HashMap<Context, DataManager>();

    /** photo dataset */
    private PhotoSet<Photo> mPhotoSet                   = null;
    /** result pictures */
    private PictureSet<Picture> mPictureSet             = null;
    /** Saved latest solutions */
    private SolutionSet<Solution> mSolutionSet          = null;
    /** context */
    private Context mContext                            = null;
    /** data saved area */
    private SaveBundle mSaveBundle                      = null;
    /** user defined data */
    private Map<String, Object> mUserDataSet            = null;
    /** async task manager */
    private AsyncTaskManager mAsyncTaskManager                = null;



    private DataManager(Context context) {
        mContext            = context;
        mSaveBundle         = new SaveBundle();
        mPictureSet        = new PictureSet<Picture>();
        mSolutionSet        = new SolutionSet<Solution>();
        mPhotoSet           = new PhotoSet<Photo>();
        mUserDataSet        = new HashMap<String, Object>();
        mAsyncTaskManager         = new AsyncTaskManager(context);
    }

    public static void destroyInstance(Context context) {
        if(sDataManagers.containsKey(context)) {
            // Clears the current pointer only if it belongs to the context being destroyed.
            if(sCurrentDataManager != null && context == sCurrentDataManager.mContext) {
                sCurrentDataManager = null;
            }

            // release all data
            DataManager data = sDataManagers.remove(context);
            if(data != null) {
                // Stops tasks before clearing the data sets, so running tasks do not keep filling
                // sets that are being released.
                data.getTaskManager().quit();
                data.getTaskManager().clearAllTaskListener();
                data.getPhotoSet().clear();
                data.getPictureSet().clear();
                data.getSolutionSet().clear();
            }
        }
    }

    /**
     * create new one data manager
     *
     * @param context   context
     *
     * @return data manager instance
     */
    public static DataManager newInstance(Context context) {
        // Repeated calls with the same context return the existing manager, and it also becomes
        // current.
        if(!sDataManagers.containsKey(context)) {
            DataManager mgr = new DataManager(context);
            sDataManagers.put(context, mgr);
            sCurrentDataManager = mgr;
        } else {
            sCurrentDataManager = sDataManagers.get(context);
        }
        return sCurrentDataManager;
    }

    /**
     * switch an old data manager
     *
     * @param context   context
     *
     * @return data manager instance
     */
    public static DataManager switchInstance(Context context) {
        // An unknown context leaves the current manager unchanged and returns it, which may be
        // null.
        if(sDataManagers.containsKey(context)) {
            sCurrentDataManager = sDataManagers.get(context);
        }

        return sCurrentDataManager;
    }

    /** quit the data manager */
    public void quit() {
        // Unlike destroyInstance, this keeps the manager registered and leaves task listeners and
        // user data in place.
        mAsyncTaskManager.quit();
        mPictureSet.clear();
        mSolutionSet.clear();
        mPhotoSet.clear();
    }

    /**
     * set the new photo data
     * if the old one is not empty,this method will release the old memory
     *
     * @param photoSet  new photo set
     */
    public void setPhotoSet(PhotoSet<Photo> photoSet) {
        if(mPhotoSet != null) {
            // The old set's photos are recycled even if the caller still holds that set.
            mPhotoSet.clear();
        }
        mPhotoSet = photoSet;
    }

    /**
     * set new picture set
     *
     * @param pictureSet    new picture set
     */
    public void setPictureSet(PictureSet<Picture> pictureSet) {
        if(mPictureSet != null) {
            mPictureSet.clear();
        }
        mPictureSet = pictureSet;
    }

    /** set solution set */
    public void setSolutionSet(SolutionSet<Solution> solutionSet) {
        if(mSolutionSet != null) {
            // release old solution set
            mSolutionSet.clear();
        }
        mSolutionSet = solutionSet;
    }

    /** setup configuration, clears the user defined data */
    public void setupConfiguration() {
        if(mUserDataSet != null) {
            mUserDataSet.clear();
        }

    }

    /** get current instance */
    public static DataManager getInstance() {
        return sCurrentDataManager;
    }

    /** get current context */
    protected Context getContext() {
        return mContext;
    }

    /** get photo data set */
    public PhotoSet<Photo> getPhotoSet() {
        return mPhotoSet;
    }

    /** get current picture set */
    public PictureSet<Picture> getPictureSet() {
        return mPictureSet;
    }

    /** get save bundle */
    public SaveBundle getSaveBundle() {
        return mSaveBundle;
    }

    /** get the current solution set */
    public synchronized SolutionSet<Solution> getSolutionSet() {
        return mSolutionSet;
    }

    /** get current TaskManager */
    public AsyncTaskManager getTaskManager() {
        return mAsyncTaskManager;
    }

    /** always returns 0 */
    public int getValidSolutionSize(int frameId) {
        // The frameId argument is ignored.
        return 0;
    }

    /** method that invoke by activity lifecycle */
    public void onResume() {
        mAsyncTaskManager.onResume();
    }

    /** method that is invoked when activity onstop() */
    public void onStop() {
        mAsyncTaskManager.onStop();
    }


    /** pick user data from the user data set */
    public Object peekUserDataSet(String key) {
        return mUserDataSet.get(key);
    }

    /**
     * pick user data and remove the the data frome
     * the data set
     * it is good for deleting the big data,so please
     * save the removeing data.
     */
    public Object popUserDataSet(String key) {
        // Removing the entry drops this map's reference to the value, which helps when the value
        // is large.
        return mUserDataSet.remove(key);
    }

    /** puch user data into the data set */
    public void putUserDataSet(String key, Object obj) {
        mUserDataSet.put(key, obj);
    }
} // end class
