/*
 * Base for background editing steps: a subclass turns the input PhotoBitmap into a result in
 * onProcessing, and onRun drives it. onRun does nothing unless a finished listener is set and its
 * onProcessStart returns true. The result then replaces mBitmap and goes to onProcessFinished, or,
 * if the task was canceled meanwhile, the cancel listener is called instead. onRelease drops the
 * processor, bitmap and finished listener.
 */
package com.oppo.photoeditor.process;

import com.oppo.cobox.dataset.loader.AsyncLoader;
import com.oppo.cobox.filter.EffectProcessor;

import app.log.AppLog;

public abstract class ProcessTask extends AsyncLoader.Task {

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ProcessTask");

    public interface CancelListener {
        void onCancel();
    }

    public interface OnProcessFinishedListener {
        void onProcessFinished(PhotoBitmap bitmap);

        boolean onProcessStart();
    }

    public EffectProcessor mProcesser;
    public OnProcessFinishedListener mOnProcessFinishedListener = null;

    public PhotoBitmap mBitmap;

    private CancelListener mCancelListener = null;

    public ProcessTask(EffectProcessor process, PhotoBitmap bitmap) {
        mProcesser = process;
        mBitmap = bitmap;
    }

    @Override
    public void onRelease() {
        mProcesser = null;
        mBitmap = null;
        mOnProcessFinishedListener = null;
    }

    @Override
    public void onRun() {
        try {
            if (mOnProcessFinishedListener != null) {
                if (mOnProcessFinishedListener.onProcessStart()) {
                    // If onProcessing throws, this assignment is skipped, so the handler below
                    // hands the listener the original input.
                    mBitmap = onProcessing(mBitmap);
                    if (!isCanceled()) {
                        mOnProcessFinishedListener.onProcessFinished(mBitmap);
                    } else if (mCancelListener != null) {
                        mCancelListener.onCancel();
                    }
                }
            }
        } catch (Throwable e) {
            if (mOnProcessFinishedListener != null) {
                if (!isCanceled()) {
                    mOnProcessFinishedListener.onProcessFinished(mBitmap);
                } else if (mCancelListener != null) {
                    mCancelListener.onCancel();
                }
            }
            // The failure is logged by its message only and is not rethrown.
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, "Error message:" + e.getMessage());
        }
    }

    @Override
    public boolean onPrepare() {
        return mProcesser != null && mBitmap != null;
    }

    protected abstract PhotoBitmap onProcessing(PhotoBitmap bitmap);

    public void setOnCancledListener(CancelListener listener) {
        this.mCancelListener = listener;
    }

    public final void setOnProcessFinishedListener(OnProcessFinishedListener listener) {
        mOnProcessFinishedListener = listener;
    }

}
