/*
 * Drives the load sequence and relays task events to registered listeners. onResume starts the
 * loader pools and submits a solution scan. The scan's completion reports that the solution list
 * is finished and then launches the user photo load, whose completion reports that photo loading
 * and all loading are finished. Each task gets wrapper listeners that fan its events out to the
 * per-interface lists filled by registerTaskListener, and completion wrappers run on the main
 * thread through AsyncLoader's handler. launchSolutionLoader submits single solution loads outside
 * this status sequence.
 */
package com.oppo.cobox.dataset.loader;

import android.content.Context;

import com.oppo.cobox.dataset.DataManager;
import com.oppo.cobox.dataset.Photo;
import com.oppo.cobox.dataset.Solution;
import com.oppo.cobox.dataset.loader.AsyncLoader.Task;
import com.oppo.cobox.dataset.loader.AsyncLoader.Task.OnTaskCompletedListener;
import com.oppo.cobox.dataset.loader.PhotoLoadTask.OnPhotoLoadListener;
import com.oppo.cobox.dataset.loader.SolutionScanTask.OnSolutionScanListener;
import com.oppo.cobox.render.Picture;
import com.oppo.cobox.utils.Debugger;

import java.util.LinkedList;
import java.util.List;

public class AsyncTaskManager {

    private static final String TAG = "AsyncTaskManager";

    /**
     * Passed to every task this class creates; quit sets it to null, so launches after quit hand
     * tasks a null context.
     */
    private Context mContext;

    /**
     * One list per listener interface, filled by registerTaskListener. Completed-listener loops
     * lock this list; the other lists are iterated without a lock.
     */
    private final List<Task.OnTaskCompletedListener> mOnTaskCompletedListeners;
    private final List<OnSolutionLoadListener> mOnSolutionLoadListeners;
    private final List<SolutionScanTask.OnSolutionScanListener> mOnSolutionScanListeners;
    private final List<PhotoLoadTask.OnPhotoLoadListener> mOnPhotoLoadListeners;

    private final AsyncLoader mAsynLoader;

    public AsyncTaskManager(Context context) {
        mContext = context;

        mOnTaskCompletedListeners = new LinkedList<Task.OnTaskCompletedListener>();
        mOnSolutionLoadListeners = new LinkedList<OnSolutionLoadListener>();
        mOnSolutionScanListeners = new LinkedList<SolutionScanTask.OnSolutionScanListener>();
        mOnPhotoLoadListeners = new LinkedList<PhotoLoadTask.OnPhotoLoadListener>();

        mAsynLoader = AsyncLoader.getInstace();
    }

    /**
     * Unlike quit, this leaves the context, the status listener and the loader pools in place.
     */
    public void clearAllTaskListener() {
        mOnTaskCompletedListeners.clear();
        mOnSolutionLoadListeners.clear();
        mOnSolutionScanListeners.clear();
        mOnPhotoLoadListeners.clear();
    }

    /**
     * Passing null makes the two-argument overload substitute a no-op solution listener.
     */
    public void launchSolutionLoader(Solution solution) {
        launchSolutionLoader(solution, null);
    }


    /**
     * Last stage of the chain begun in orderLaunchSolutionListAndUserPhotoLoader. With no
     * DataManager there is nothing to load, so photo-finished and all-finished are reported at
     * once and the sequence still closes.
     */
    public void launchUserPhotoLoader() {
        if (DataManager.getInstance() == null) {
            Debugger.w(TAG, "launchUserPhotoLoader DataManager.getInstance() is null.");
            if (mOnLoadingStatusChangedListener != null) {
                mOnLoadingStatusChangedListener.onUserPhotoLoadFinished();
                mOnLoadingStatusChangedListener.onAllLoadFinished();
            }
            return;
        }
        Debugger.i(TAG, "launchUserPhotoLoader : loadUserPhotos");
        // The photo list is read from DataManager on the calling thread when the task is created.
        AsyncLoader.ResourceFactory.loadUserPhotos(mContext,
                DataManager.getInstance().getPhotoSet().getPhotoList(),
                new AsyncLoader.ResourceFactory.OnPrepareTaskCallback<PhotoLoadTask>() {

                    @Override
                    public void onPrepareTask(PhotoLoadTask task) {
                        Debugger.i(TAG, "launchUserPhotoLoader : add listener to PhotoLoadTask");
                        task.setOnTaskCompletedListener(new Task.OnTaskCompletedListener() {

                            @Override
                            public void onTaskCompleted(Task task) {
                                Debugger.i(TAG, "PhotoLoadTask : onTaskCompleted");
                                synchronized (mOnTaskCompletedListeners) {
                                    for (Task.OnTaskCompletedListener listener : mOnTaskCompletedListeners) {
                                        listener.onTaskCompleted(task);
                                    }
                                }
                                // Reported after the fan-out, so registered completion listeners
                                // see the task before the status listener hears that loading has
                                // ended.
                                if (mOnLoadingStatusChangedListener != null) {
                                    mOnLoadingStatusChangedListener.onUserPhotoLoadFinished();
                                    mOnLoadingStatusChangedListener.onAllLoadFinished();
                                }
                            }
                        });

                        task.setOnPhotoLoadListener(new OnPhotoLoadListener() {

                            @Override
                            public void onPhotoLoaded(Photo photo) {
                                Debugger.i(TAG, "PhotoLoadTask : onPhotoLoaded : photo=" + photo);
                                // A null photo is logged but not forwarded to registered
                                // listeners.
                                if (null != photo) {
                                    Debugger.i(TAG, "PhotoLoadTask : onPhotoLoaded : mOnPhotoLoadListeners=" + mOnPhotoLoadListeners);
                                    for (PhotoLoadTask.OnPhotoLoadListener listener : mOnPhotoLoadListeners) {
                                        listener.onPhotoLoaded(photo);
                                    }
                                }
                            }
                        });
                    }
                });

    }

    public void onResume() {
        // start is called explicitly first, though each submit would also call it.
        mAsynLoader.start();
        orderLaunchSolutionListAndUserPhotoLoader();
    }

    /**
     * stop may decline while an activity is in the foreground, yet the listener lists, the status
     * listener and the context are cleared either way, so tasks still running post completions to
     * empty lists.
     */
    public void quit() {
        if (mAsynLoader != null) {
            mAsynLoader.stop();
        }

        mContext = null;
        mOnTaskCompletedListeners.clear();
        mOnSolutionLoadListeners.clear();
        mOnSolutionScanListeners.clear();
        mOnPhotoLoadListeners.clear();
        mOnLoadingStatusChangedListener = null;
    }

    /**
     * Checks the interfaces in a fixed order and files the listener under the first match only, so
     * an object implementing two of them gets one kind of event. Other TaskListener types are
     * ignored. Adding the same listener twice makes it called twice.
     */
    public void registerTaskListener(TaskListener listener) {
        if (listener instanceof OnTaskCompletedListener) {
            mOnTaskCompletedListeners.add((OnTaskCompletedListener) listener);
        } else if (listener instanceof OnSolutionLoadListener) {
            mOnSolutionLoadListeners.add((OnSolutionLoadListener) listener);
        } else if (listener instanceof SolutionScanTask.OnSolutionScanListener) {
            mOnSolutionScanListeners.add((SolutionScanTask.OnSolutionScanListener) listener);
        } else if (listener instanceof OnPhotoLoadListener) {
            mOnPhotoLoadListeners.add((OnPhotoLoadListener) listener);
        }
    }

    /**
     * Uses the same first-match order as registration; remove drops one occurrence, matched by
     * equals.
     */
    public void unregisterTaskListener(TaskListener listener) {
        if (listener instanceof OnTaskCompletedListener) {
            mOnTaskCompletedListeners.remove((OnTaskCompletedListener) listener);
        } else if (listener instanceof OnSolutionLoadListener) {
            mOnSolutionLoadListeners.remove((OnSolutionLoadListener) listener);
        } else if (listener instanceof SolutionScanTask.OnSolutionScanListener) {
            mOnSolutionScanListeners.remove((SolutionScanTask.OnSolutionScanListener) listener);
        } else if (listener instanceof OnPhotoLoadListener) {
            mOnPhotoLoadListeners.remove((OnPhotoLoadListener) listener);
        }
    }

    /**
     * Unlike the scan and photo paths, this sends no status callbacks. The solution listener goes
     * straight to the task instead of through the registered list, and null is replaced by a no-op
     * so the task always gets a non-null one.
     */
    public void launchSolutionLoader(Solution solution, final OnSolutionLoadListener listener) {
        Debugger.i(TAG, "launchSolutionLoader : loadSolution, OnSolutionLoadListener="
            + listener);
        AsyncLoader.ResourceFactory.loadSolution(mContext, solution,
                new AsyncLoader.ResourceFactory.OnPrepareTaskCallback<SolutionLoadTask>() {

                    @Override
                    public void onPrepareTask(SolutionLoadTask task) {
                        Debugger.i(TAG, "launchSolutionLoader : add listener to SolutionLoadTask");
                        task.setOnTaskCompletedListener(new OnTaskCompletedListener() {

                            @Override
                            public void onTaskCompleted(Task task) {
                                Debugger.i(TAG, "SolutionLoadTask : onTaskCompleted");
                                synchronized (mOnTaskCompletedListeners) {
                                    // This loop variable shadows the listener parameter; inside
                                    // the loop it is each registered completion listener.
                                    for (Task.OnTaskCompletedListener listener : mOnTaskCompletedListeners) {
                                        listener.onTaskCompleted(task);
                                    }
                                }
                            }
                        });
                        task.setOnSolutionLoadListener((listener != null) ? (listener)
                                : (new OnSolutionLoadListener() {

                                    @Override
                                    public void onSolutionLoadCompleted(Solution solution) {
                                    }

                                    @Override
                                    public void onPictureLoadCompleted(Solution solution, Picture picture) {
                                    }
                                }));
                    }
                });
    }

    public AsyncLoader getAsynLoader() {
        return mAsynLoader;
    }

    /**
     * Same refusal rule as quit: stop does nothing while an activity is in the foreground.
     * Listeners are kept.
     */
    public void onStop() {
        mAsynLoader.stop();
    }

    /**
     * A single status listener; setting a new one replaces it, and null silences status reports.
     */
    private OnLoadingStatusChangedListener mOnLoadingStatusChangedListener = null;

    /**
     * Within one onResume sequence, calls come in this order: all start, solution list start,
     * solution list finished, user photo start, user photo finished, all finished.
     */
    public interface OnLoadingStatusChangedListener {

        void onSolutionListLoadStart();

        void onSolutionListLoadFinished();

        void onUserPhotoLoadStart();

        void onUserPhotoLoadFinished();

        void onAllLoadStart();

        void onAllLoadFinished();
    }

    public void setOnLoadingStatusChangedListener(OnLoadingStatusChangedListener listener) {
        mOnLoadingStatusChangedListener = listener;
    }


    /**
     * Only the scan is submitted here. The photo load waits for the scan's completion callback, so
     * on this path photos are never loaded alongside the scan.
     */
    private void orderLaunchSolutionListAndUserPhotoLoader() {

        if (mOnLoadingStatusChangedListener != null) {
            mOnLoadingStatusChangedListener.onAllLoadStart();
            mOnLoadingStatusChangedListener.onSolutionListLoadStart();
        }

        Debugger.i(TAG, "orderLaunchSolutionListAndUserPhotoLoader : loadSolutionResources");
        AsyncLoader.ResourceFactory.loadSolutionResources(mContext,
                new AsyncLoader.ResourceFactory.OnPrepareTaskCallback<SolutionScanTask>() {

                    @Override
                    public void onPrepareTask(SolutionScanTask task) {
                        Debugger.i(TAG, "orderLaunchSolutionListAndUserPhotoLoader : add listener to SolutionScanTask");
                        task.setOnTaskCompletedListener(new OnTaskCompletedListener() {

                            @Override
                            public void onTaskCompleted(Task task) {
                                Debugger.i(TAG, "SolutionScanTask : onTaskCompleted");
                                synchronized (mOnTaskCompletedListeners) {
                                    for (Task.OnTaskCompletedListener listener : mOnTaskCompletedListeners) {
                                        listener.onTaskCompleted(task);
                                    }
                                }
                                if (mOnLoadingStatusChangedListener != null) {
                                    mOnLoadingStatusChangedListener.onSolutionListLoadFinished();
                                }
                                if (mOnLoadingStatusChangedListener != null) {
                                    mOnLoadingStatusChangedListener.onUserPhotoLoadStart();
                                }
                                // the user photos are loaded only after the solution list is scanned
                                launchUserPhotoLoader();
                            }
                        });

                        task.setOnSolutionScanListener(new OnSolutionScanListener() {

                            @Override
                            public void onSolutionScaned(Solution solution) {
                                Debugger.i(TAG, "SolutionScanTask : onSolutionScaned: solution=" + solution);
                                // Unlike the completion fan-outs, this loop takes no lock on its
                                // list.
                                for (SolutionScanTask.OnSolutionScanListener listener : mOnSolutionScanListeners) {
                                    listener.onSolutionScaned(solution);
                                }
                            }
                        });
                    }
                });
    }

}
