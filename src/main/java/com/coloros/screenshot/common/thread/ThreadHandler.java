package com.coloros.screenshot.common.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.thread.ReusableRequest;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.Logger2;
import app.log.ResultCallback;
import app.log.ShotUtils;

public final class ThreadHandler extends Handler {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ThreadHandler");

    private final String mName;
    private final boolean mShowLog;

    /**
     * Create the handler.
     *
     * @param looper   the looper object for message handling
     * @param callback the callback to handle the message
     * @param name     the name of thread
     * @param showLog  show the log switch
     */
    public ThreadHandler(final Looper looper, final Callback callback,
                  final String name, final boolean showLog) {
        super(looper, callback);
        mName = name;
        mShowLog = showLog;
    }

    /**
     * Removes all pending messages with this what unless the bundle holds "EnqueueMessage" set to
     * true, so by default only the newest message of each what is kept.
     */
    private boolean checkEnqueue(final int type, final Object obj) {
        boolean enqueue = false;

        if (obj instanceof ConcurrentBundle) {
            ConcurrentBundle tmp = (ConcurrentBundle) obj;

            // check the enqueue parameter
            enqueue = ShotUtils.asBoolean(tmp.get("EnqueueMessage"), false);
            // reset it after finish checking
            tmp.remove("EnqueueMessage");
        }

        if (!enqueue) {
            // if we want to remove previous messages, we do it here
            this.removeMessages(type);
        }

        return enqueue;
    }

    /**
     * Execute the callback directly, or enqueue it if requested by the parameter.
     *
     * @param cb     the result callback
     * @param what   the definition of message
     * @param values the parameter for the message
     */
    private void execCallbackInternal(final ResultCallback cb, final int what,
                                      final ConcurrentBundle values) {
        if (cb == null) {
            return;
        }

        // Checked before building the request, so the removal of earlier messages happens even
        // when the callback runs directly.
        boolean enqueue = checkEnqueue(what, values);
        Logger2.debugIf(mShowLog, TAG,
                mName + " : exec=" + what + " (" + cb.getClassName() +
                        "), enqueue=" + enqueue);

        // When enqueue is set the callback is queued behind earlier messages even on the handler's
        // own thread; otherwise it runs at once on the caller's thread.
        if (enqueue) {
            // at present, just send the message
            ReusableRequest requested = ReusableRequest.obtain();
            requested.setListener(cb);
            requested.setExtras(values);

            Message msg = Message.obtain(this, what, requested);
            sendMessage(msg);
        } else {
            cb.onResult(values);
        }
    }

    /**
     * Use internal posting method.
     *
     * @param cb     the result callback
     * @param what   the definition of message
     * @param values the parameter for the message
     * @param time   the time to handle the message
     */
    private void postMessageInternal(final ResultCallback cb, final int what,
                                     final ConcurrentBundle values,
                                     final long time) {
        if (cb == null) {
            return;
        }

        boolean enqueue = checkEnqueue(what, values);
        Logger2.debugIf(mShowLog, TAG,
                mName + " : post=" + what + " (" + cb.getClassName() +
                        "), enqueue=" + enqueue + ", delay=" + time);

        // The request is recycled in dispatchMessage after the callback runs; it must not be used
        // again once sent.
        ReusableRequest requested = ReusableRequest.obtain();
        requested.setListener(cb);
        requested.setExtras(values);

        // at present, just send the message
        Message msg = Message.obtain(this, what, requested);
        sendMessageDelayed(msg, time);
    }

    @Override
    public final void dispatchMessage(final Message msg) {
        // ReusableRequest messages bypass the Callback chain and the handler's handleMessage;
        // every other message goes through DelegateThread.handleMessage.
        if (msg.obj instanceof ReusableRequest) {
            ReusableRequest req = (ReusableRequest) msg.obj;
            // for Result callback, deliver the message now
            final ResultCallback cb = req.getListener();
            cb.onResult(req.getExtras());

            req.recycle();
        } else {
            super.dispatchMessage(msg);
        }
    }

    /**
     * Send the empty message with default method.
     *
     * @param what the definition of message
     */
    public final void sendDefaultEmptyMessage(final int what) {
        // There is no bundle, so this always clears earlier messages with the same what before
        // sending.
        checkEnqueue(what, null);

        sendEmptyMessage(what);
    }

    /**
     * Send the message with default method.
     *
     * @param msg  the message object
     * @param time the time to handle the message
     */
    public final void sendDefaultMessage(final Message msg, final long time) {
        checkEnqueue(msg.what, msg.obj);

        // send the normal message
        sendMessageDelayed(msg, time);
    }

    /**
     * Send the message with default method.
     * <p>
     * If it is called outside the handling thread, use posting method, otherwise direct callback method.
     *
     * @param cb     the result callback
     * @param what   the definition of message
     * @param values the parameter for the message
     */
    public final void sendMessage(final ResultCallback cb, final int what,
                                  final ConcurrentBundle values) {
        // On the handler's own looper the callback runs synchronously; from any other thread it is
        // posted with zero delay.
        if (Looper.myLooper() != getLooper()) {
            postMessageInternal(cb, what, values, 0L);
        } else {
            execCallbackInternal(cb, what, values);
        }
    }

    /**
     * @see Handler#removeCallbacksAndMessages(Object)
     */
    public final void clear() {
        // A null token removes every pending message and runnable of this handler.
        removeCallbacksAndMessages(null);
    }

    /**
     * Delay the callback message, use the same callback but modify the parameter.
     *
     * @param cb     the result callback
     * @param what   the definition of message
     * @param values the parameter for the message
     * @param time   the time to handle the message
     * @see #postMessageInternal(ResultCallback, int, ConcurrentBundle, long)
     */
    public final void delayMessage(final ResultCallback cb, final int what,
                                   final ConcurrentBundle values, final long time) {
        postMessageInternal(cb, what, values, time);
    }

    /**
     * Execute the callback directly, it is not like the posting method which puts
     * the message to the queue.
     *
     * @param cb     the result callback
     * @param what   the definition of message
     * @param values the parameter for the message
     */
    public final void execCallback(final ResultCallback cb, final int what,
                                   final ConcurrentBundle values) {
        execCallbackInternal(cb, what, values);
    }

    /**
     * Get the name of the thread.
     *
     * @return the name of this handler
     */
    public final String getName() {
        return mName;
    }

    /**
     * Post the callback to the message queue, use the same callback but modify the parameter.
     *
     * @param cb     the result callback
     * @param what   the definition of message
     * @param values the parameter for the message
     * @see #postMessageInternal(ResultCallback, int, ConcurrentBundle, long)
     */
    public final void postMessage(final ResultCallback cb, final int what,
                                  final ConcurrentBundle values) {
        postMessageInternal(cb, what, values, 0L);
    }

    /**
     * Remove a specified message from queue.
     *
     * @param what the definition of message
     */
    public final void removeMessage(final int what) {
        removeMessages(what);
    }
}
