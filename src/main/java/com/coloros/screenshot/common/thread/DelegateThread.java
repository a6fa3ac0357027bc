package com.coloros.screenshot.common.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Delegate class for thread.
 * <p>
 * Wraps a handler thread (or the main looper) and delegates the messages to the registered callbacks.
 */
public final class DelegateThread
        implements Handler.Callback {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("DelegateThread");

    /**
     * The list is also the lock for register, unregister and handleMessage, so the loop never sees
     * a concurrent add or remove.
     */
    private List<Handler.Callback> mCallbacks = new ArrayList<Handler.Callback>();
    private final boolean mIsMain;
    private final boolean mShowLog;
    /**
     * Set by destroy and cleared by init; while set, initHandler does nothing, so every send or
     * post after destroy is dropped until init is called again.
     */
    private boolean mIsDestroyed = false;

    private ThreadHandler mHandler = null;
    private HandlerThread mThread = null;
    /**
     * Used as the worker thread name and in log lines; init must run before the first send,
     * otherwise the thread is built with a null name.
     */
    private String mName = null;

    /**
     * The constructor of this class.
     *
     * @param isMain  true by main thread, false by worker thread
     * @param showLog show the debug log or not
     */
    public DelegateThread(final boolean isMain, final boolean showLog) {
        mIsMain = isMain;
        mShowLog = showLog;
    }

    /**
     * The private method for initialization of internal members.
     *
     * @return the internal handler
     */
    private ThreadHandler createHandler() {
        Looper looper = getLooper();
        // Only a started HandlerThread that has already quit gives a null looper; callers then see
        // a null handler and skip their call.
        if (looper == null) {
            return null;
        }

        return new ThreadHandler(looper, this, mName, mShowLog);
    }

    /**
     * Get looper object for {@link Handler}.
     *
     * @return looper object if it has, or null
     */
    private Looper getLooper() {
        // A null thread means main mode, so the handler runs on the main looper and no worker is
        // started.
        if (mThread == null) {
            return Looper.getMainLooper();
        }

        // HandlerThread.getLooper blocks until the new thread has prepared its looper, so the
        // handler is never built before the looper exists.
        return mThread.getLooper();
    }

    /**
     * Initialize handler object for message handling.
     */
    private synchronized void initHandler() {
        // Lazy and one-time: the thread and handler are made on the first send or post and are
        // reused until destroy.
        if (mIsDestroyed || mHandler != null) {
            return;
        }

        // The thread must be started before createHandler, because createHandler reads mThread to
        // pick the looper.
        mThread = startThread();
        mHandler = createHandler();

        AppLog.logVerbose(AppLog.LogCategory.THREAD, TAG, mName + " : start");
    }

    /**
     * Start this delegate's thread object.
     *
     * @return the delegate thread for message handling
     */
    private HandlerThread startThread() {
        HandlerThread thread = null;

        // Main mode creates no thread, so the returned null makes getLooper fall back to the main
        // looper.
        if (!mIsMain) {
            thread = new HandlerThread(mName, Process.THREAD_PRIORITY_FOREGROUND);
            thread.start();
        }

        return thread;
    }

    /**
     * Delay the callback message, use the same callback but modify the parameter.
     *
     * @param cb     the callback to handle the message
     * @param what   the definition of message
     * @param values the parameter for the message
     * @param time   the time to handle the message
     */
    public final void delayMessage(final ResultCallback cb, final int what,
                                   final ConcurrentBundle values,
                                   final long time) {
        initHandler();
        final ThreadHandler handler = mHandler;
        if (handler != null) {
            handler.delayMessage(cb, what, values, time);
        }
    }

    /**
     * Destroy this object and release the related objects.
     */
    public final synchronized void destroy() {
        // Set first so a send racing with destroy will not build a new thread after the old one is
        // released.
        mIsDestroyed = true;

        if (mHandler != null) {
            AppLog.logVerbose(AppLog.LogCategory.THREAD,
                    TAG, mHandler.getName() + " : quit");
            // Pending messages are cleared before the looper quits, so queued callbacks are
            // dropped rather than run.
            mHandler.clear();
            mHandler = null;
        }

        if (mThread != null) {
            mThread.quit();
            mThread = null;
        }
    }

    /**
     * Execute the callback in this thread, it is not like the posting method which puts
     * the message to the queue.
     *
     * @param cb     the callback to handle the message
     * @param what   the definition of message
     * @param values the parameter for the message
     * @see Handler#post(Runnable)
     * @see #postMessage(ResultCallback, int, ConcurrentBundle)
     */
    public final void execCallback(final ResultCallback cb, final int what,
                                   final ConcurrentBundle values) {
        initHandler();
        final ThreadHandler handler = mHandler;
        if (handler != null) {
            handler.execCallback(cb, what, values);
        }
    }

    /**
     * Get the internal handler object, do the initialization if necessary.
     *
     * @return the handler object for message handling
     */
    public final Handler getHandler() {
        // try to start the thread
        initHandler();
        // May return null after destroy or when the looper cannot be obtained.
        return mHandler;
    }

    /**
     * Implement interface {@link Handler.Callback} to delegate message for other libraries.
     *
     * @param msg the message for handling
     * @return true by the message has been handled, false by can not handle
     */
    @Override
    public boolean handleMessage(final Message msg) {
        // Callbacks are tried in registration order and the first one returning true ends the
        // search; later ones never see that message.
        synchronized (mCallbacks) {
            for (Handler.Callback cb : mCallbacks) {
                if (cb.handleMessage(msg)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Check the queue that it has message or not.
     *
     * @param what the definition of message
     * @return true by having message in queue, false by not having
     */
    public final boolean hasMessages(final int what) {
        // No initHandler here: asking before the first send returns false instead of starting a
        // thread.
        final ThreadHandler handler = mHandler;
        if (handler != null) {
            return handler.hasMessages(what);
        }

        return false;
    }

    /**
     * Initialize this delegate object.
     *
     * @param name the name of this delegate thread object
     */
    public final void init(final String name) {
        mName = name;
        mIsDestroyed = false;
    }

    /**
     * Post the callback to the message queue, use the same callback but modify the parameter.
     *
     * @param cb     the callback to handle the message
     * @param what   the definition of message
     * @param values the parameter for the message
     */
    public final void postMessage(final ResultCallback cb, final int what,
                                  final ConcurrentBundle values) {
        initHandler();
        final ThreadHandler handler = mHandler;
        if (handler != null) {
            handler.postMessage(cb, what, values);
        }
    }

    /**
     * Register the implementation of {@link Handler.Callback} interface.
     *
     * @param callback the callback
     */
    public final void register(final Handler.Callback callback) {
        if (callback == null) {
            return;
        }

        synchronized (mCallbacks) {
            // Duplicates are ignored, so one callback never gets the same message twice.
            if (mCallbacks.contains(callback)) {
                // already registered, exit directly
                return;
            }

            mCallbacks.add(callback);

            AppLog.logInfo(AppLog.LogCategory.THREAD, TAG, "register : " + callback);
        }
    }

    /**
     * Remove a specified message from queue.
     *
     * @param what the definition of message
     */
    public final void removeMessage(final int what) {
        // Before the first send there is no handler and so nothing queued to remove.
        final ThreadHandler handler = mHandler;
        if (handler != null) {
            handler.removeMessage(what);
        }
    }

    /**
     * Send a empty message to the queue.
     *
     * @param what the definition of message
     * @see Handler#obtainMessage(int)
     */
    public final void sendEmptyMessage(final int what) {
        initHandler();
        final ThreadHandler handler = mHandler;
        if (handler != null) {
            handler.sendDefaultEmptyMessage(what);
        }
    }

    /**
     * Send the message with default method, and be able to pass some additional information.
     *
     * @param cb     the callback to handle the message
     * @param what   the definition of message
     * @param values the parameter for the message
     */
    public final void sendMessage(final ResultCallback cb, final int what,
                                  final ConcurrentBundle values) {
        initHandler();
        final ThreadHandler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(cb, what, values);
        }
    }

    /**
     * Send the message with always delay method.
     *
     * @param msg  the message object
     * @param time the time to handle the message
     * @see Handler#sendMessage(Message)
     */
    public final void sendMessageDelayed(final Message msg, final long time) {
        initHandler();

        // Logged before the null check so a dropped message still leaves a trace with the handler
        // value.
        AppLog.logVerbose(AppLog.LogCategory.THREAD,
                TAG, mName + ", mHandler: " + mHandler);
        final ThreadHandler handler = mHandler;
        if (handler != null) {
            handler.sendDefaultMessage(msg, time);
        }
    }

    /**
     * Unregister the implementation of {@link Handler.Callback} interface.
     *
     * @param callback the callback
     */
    public final void unregister(final Handler.Callback callback) {
        if (callback == null) {
            return;
        }

        synchronized (mCallbacks) {
            mCallbacks.remove(callback);

            AppLog.logInfo(AppLog.LogCategory.THREAD, TAG, "unregister : " + callback);
        }
    }
}
