/*
 * Runs background loading work on two thread pools and reports task completion on the main thread.
 * One pool has a single thread and keeps submission order; the other has four threads for parallel
 * work. Callers get the singleton and submit Task objects; each submit first calls start, which
 * rebuilds any pool that stop has shut down. Task fixes the lifecycle: onPrepare, then onRun only
 * if prepare returned true, then onRelease, then a completion post. ConcurrencyTask also waits for
 * subtasks it put on the parallel pool. ResourceFactory builds a task, lets the caller attach
 * listeners, then submits it.
 */
package com.oppo.cobox.dataset.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.oppo.cobox.dataset.Photo;
import com.oppo.cobox.dataset.Solution;
import com.oppo.cobox.utils.Debugger;
import com.oppo.photoeffects.ActivityKeeper;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class AsyncLoader {

    private static final String TAG = "ResourceLoader";

    private static AsyncLoader sResourceLoader = null;

    /**
     * Lazily creates the single instance under the class lock; Task code reads sResourceLoader
     * directly rather than through this method.
     */
    public static synchronized AsyncLoader getInstace() {
        if (sResourceLoader == null) {
            sResourceLoader = new AsyncLoader();
        }
        return sResourceLoader;
    }

    /**
     * Bound to the main looper in the constructor, so every completion callback posted through it
     * runs on the main thread.
     */
    private Handler mCallbackHandler = null;
    /**
     * Single-thread pool: tasks submitted here run one at a time in submission order. Null after
     * stop until start runs again.
     */
    private ExecutorService mQueueExecutor = null;
    /**
     * Four-thread pool for tasks that may run side by side. Null after stop until start runs
     * again.
     */
    private ExecutorService mConcurrencyExecutor = null;

    private AsyncLoader() {
        mCallbackHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates each pool that is null, shut down or terminated and leaves a live one alone, so
     * repeated calls are cheap and a pool cleared by stop is rebuilt on the next submit.
     */
    public void start() {
        if (null == mQueueExecutor || mQueueExecutor.isShutdown() || mQueueExecutor.isTerminated()) {
            final int launchThreadSize = 1;
            mQueueExecutor = Executors.newFixedThreadPool(launchThreadSize, new ResourceLoaderThreadFactory());
            Debugger.i(TAG, "Resource loading order executor is start, launch thread size is " + launchThreadSize);
        }

        if (null == mConcurrencyExecutor || mConcurrencyExecutor.isShutdown() || mConcurrencyExecutor.isTerminated()) {
            final int launchThreadSize = 4;
            mConcurrencyExecutor = Executors.newFixedThreadPool(launchThreadSize, new ResourceLoaderThreadFactory());
            Debugger.i(TAG, "Resource loading concurrency executor is start, launch thread size is " + launchThreadSize);
        }
    }

    /**
     * Refuses to stop while ActivityKeeper reports any foreground activity. Otherwise shutdownNow
     * interrupts running threads and drops queued tasks, and the fields are nulled in finally so
     * the next start builds new pools even if shutdown throws.
     */
    public void stop() {

        if (ActivityKeeper.getInstance()
                .getForegroundActivitySize() > 0) {
            Debugger.i(TAG, "reject to shutdown thread, because has activity in foreground.");
            return;
        }

        try {
            if (null != mQueueExecutor) {
                mQueueExecutor.shutdownNow();
            }
            Debugger.i(TAG, "All resource loading order thread have been requested to shutdown");
        } finally {
            mQueueExecutor = null;
        }

        try {
            if (null != mConcurrencyExecutor) {
                mConcurrencyExecutor.shutdownNow();
            }
            Debugger.i(TAG, "All resource loading concurrency thread have been requested to shutdown");
        } finally {
            mConcurrencyExecutor = null;
        }
    }

    public Future<?> submitConcurrencyTask(Task task) {
        start();
        // start has just built the pool, so the null branch matters only if stop clears the field
        // in between; the caller then receives a null Future.
        return ((null == mConcurrencyExecutor) ? (null) : (mConcurrencyExecutor.submit(task)));
    }

    public Future<?> submitOrderTask(Task task) {
        start();
        return ((null == mQueueExecutor) ? (null) : (mQueueExecutor.submit(task)));
    }

    private static class ResourceLoaderThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            // MIN_PRIORITY + 3 is 1 + 3 = 4, one below NORM_PRIORITY (5), so loader threads rank
            // below normal-priority threads. All threads share one name.
            thread.setPriority(Thread.MIN_PRIORITY + 3);
            thread.setName("ResourceLoadThread");
            return thread;
        }

    }

    /**
     * Subclasses supply the three hooks; run calls them in a fixed order and then posts the
     * completion listener to the main thread.
     */
    public static abstract class Task implements Runnable {

        private static final String TAG = "Task";

        public static interface OnTaskCompletedListener extends TaskListener {

            void onTaskCompleted(Task task);

        }

        private OnTaskCompletedListener mListener = null;

        /**
         * Only ever set to true. run in this class never reads it, so any early exit depends on
         * subclass hooks checking isCanceled.
         */
        protected boolean mIsCanceledTask = false;

        /**
         * Reads the singleton's field directly, so it returns the main-thread handler created when
         * getInstace first ran.
         */
        protected Handler getCallbackHandler() {
            return sResourceLoader.mCallbackHandler;
        }

        protected OnTaskCompletedListener getOnTaskCompletedListener() {
            return mListener;
        }

        /**
         * Idempotent: a second call returns early.
         */
        public synchronized void cancel() {

            if (mIsCanceledTask) {
                return;
            }
            mIsCanceledTask = true;
        }

        /**
         * The inner catch logs a failure in onPrepare or onRun and still reaches onRelease. If
         * onPrepare returns false, onRun is skipped but onRelease and the listener post still
         * happen. An exception from onRelease reaches the outer catch, and the listener is then
         * not posted.
         */
        @Override
        public void run() {
            try {
                try {
                    if (onPrepare()) {
                        onRun();
                    }
                } catch (Exception e) {
                    Debugger.printException(TAG, "task run printException.", e);
                }
                onRelease();

                // The Runnable reads mListener again when it runs on the main thread, so a
                // listener replaced in between is the one called.
                if (mListener != null) {
                    sResourceLoader.mCallbackHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mListener.onTaskCompleted(Task.this);
                        }
                    });
                }

            } catch (Exception e) {
                Debugger.printException(TAG, "task run printException.", e);
            }
        }

        public abstract boolean onPrepare();

        public abstract void onRun();

        public abstract void onRelease();

        public void setOnTaskCompletedListener(OnTaskCompletedListener listener) {
            mListener = listener;
        }

        public final synchronized boolean isCanceled() {
            return mIsCanceledTask;
        }
    }

    /**
     * A Task whose hooks may fan work out through submitSubtask; run waits for all of those
     * subtasks before onRelease and the completion post.
     */
    public static abstract class ConcurrencyTask extends Task {

        private AsyncLoader mResourceLoader = null;
        /**
         * Futures of subtasks submitted via submitSubtask, awaited in order and cleared by run.
         */
        private List<Future<?>> mSubtaskFutureList = null;

        public ConcurrencyTask() {
            mResourceLoader = AsyncLoader.getInstace();
            mSubtaskFutureList = new LinkedList<Future<?>>();
        }

        /**
         * Unlike Task.run, this override catches nothing around the hooks, so an exception from
         * onPrepare or onRun leaves run before the waits, onRelease and the completion post. If
         * this task itself runs on the four-thread pool, it holds one thread while waiting,
         * leaving three for its subtasks.
         */
        @Override
        public void run() {

            if (onPrepare()) {
                onRun();
            }
            // Subtask failures and cancellation are swallowed so one bad subtask does not stop the
            // wait on the others; an interrupt is kept so the remaining waits end at once.
            for (Future<?> future : mSubtaskFutureList) {
                try {
                    future.get();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException
                        | CancellationException e) {
                }
            }
            // Clearing drops the finished Futures so a rerun of this task starts with an empty
            // list.
            mSubtaskFutureList.clear();

            onRelease();

            // The listener is captured once here, unlike Task.run, which rereads the field on the
            // main thread.
            final OnTaskCompletedListener listener = getOnTaskCompletedListener();

            if (listener != null) {
                sResourceLoader.mCallbackHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onTaskCompleted(ConcurrencyTask.this);
                    }
                });
            }
        }

        /**
         * Goes through submitConcurrencyTask, which calls start, so subtasks run on the
         * four-thread pool. Futures added during onPrepare or onRun are the ones run waits on.
         */
        public void submitSubtask(Task task) {
            Future<?> future = mResourceLoader.submitConcurrencyTask(task);
            mSubtaskFutureList.add(future);
        }

    }

    public static class ResourceFactory {

        public static interface OnPrepareTaskCallback<T extends Task> {

            void onPrepareTask(T task);

        }

        /**
         * The callback runs on the calling thread before submit, so listeners it attaches are in
         * place before the task can start; callback must not be null. Solution loads go to the
         * single-thread queue and so run one after another in call order.
         */
        public static SolutionLoadTask loadSolution(Context context, Solution solution, OnPrepareTaskCallback<SolutionLoadTask> callback) {
            Debugger.i(TAG, "loadSolution : create task");
            SolutionLoadTask task = new SolutionLoadTask(context, solution);

            Debugger.i(TAG, "loadSolution : prepare task start");
            callback.onPrepareTask(task);
            Debugger.i(TAG, "loadSolution : prepare task end");

            AsyncLoader.getInstace().submitOrderTask(task);

            return task;
        }

        /**
         * Scans go to the four-thread pool and run alongside other concurrent tasks.
         */
        public static SolutionScanTask loadSolutionResources(Context context, OnPrepareTaskCallback<SolutionScanTask> callback) {
            Debugger.i(TAG, "loadSolutionResources : create task");
            SolutionScanTask task = new SolutionScanTask(context);

            Debugger.i(TAG, "loadSolutionResources : prepare task start");
            callback.onPrepareTask(task);
            Debugger.i(TAG, "loadSolutionResources : prepare task end");

            AsyncLoader.getInstace().submitConcurrencyTask(task);

            return task;
        }

        public static PhotoLoadTask loadUserPhotos(Context context, List<Photo> photos,
                                                   OnPrepareTaskCallback<PhotoLoadTask> callback) {
            Debugger.i(TAG, "loadUserPhotos : create task");
            PhotoLoadTask task = new PhotoLoadTask(context, photos);

            Debugger.i(TAG, "loadUserPhotos : prepare task start");
            callback.onPrepareTask(task);
            Debugger.i(TAG, "loadUserPhotos : prepare task end");

            AsyncLoader.getInstace().submitConcurrencyTask(task);

            return task;
        }

        /**
         * Builds a task without the callback or the submit; the caller attaches listeners and
         * submits it.
         */
        public static SolutionLoadTask generateSolutionLoadTask(Context context, Solution solution) {
            return new SolutionLoadTask(context, solution);
        }
    }

}
