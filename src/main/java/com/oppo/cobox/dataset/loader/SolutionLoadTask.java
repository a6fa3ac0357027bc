/*
 * Task run through AsyncLoader that reports a Solution as loaded to an OnSolutionLoadListener.
 * onPrepare captures the callback Handler and validates inputs, onRun notifies the listener, and
 * onRelease drops the held references. Callbacks are posted to the Handler when there is one;
 * otherwise they are invoked on the calling thread.
 */
package com.oppo.cobox.dataset.loader;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.oppo.cobox.dataset.Solution;
import com.oppo.cobox.render.Picture;
import com.oppo.cobox.utils.Debugger;

public class SolutionLoadTask
  extends AsyncLoader.Task
{
  private static final String TAG = "ResourceLoadTask";
  private Handler mCallbackHandler = null;
  private Context mContext = null;
  private byte[] mDecodingBuffer = null;
  private OnSolutionLoadListener mOnSolutionLoadListener = null;
  private Solution mSolution = null;
  
  public SolutionLoadTask(Context context, Solution solution)
  {
    this.mContext = context;
    this.mSolution = solution;
  }

  /**
   * The listener is read again when the posted Runnable runs, so clearing it before then
   * suppresses the call. callbackSolutionLoaded instead keeps the listener seen at posting time.
   */
  private void callbackPhotoLoaded(final Solution solution, final Picture picture)
  {
    OnSolutionLoadListener listener = this.mOnSolutionLoadListener;
    if (listener != null)
    {
      Handler handler = this.mCallbackHandler;
      if (handler != null) {
        handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            OnSolutionLoadListener current = SolutionLoadTask.this.mOnSolutionLoadListener;
            if (current != null) {
              current.onPictureLoadCompleted(solution, picture);
            }
          }
        });
      } else {
        listener.onPictureLoadCompleted(solution, picture);
      }
    }
  }

  private void callbackSolutionLoaded(final Solution solution)
  {
    final OnSolutionLoadListener listener = this.mOnSolutionLoadListener;
    if (listener != null)
    {
      Handler handler = this.mCallbackHandler;
      if (handler != null) {
        handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            listener.onSolutionLoadCompleted(solution);
          }
        });
      } else {
        listener.onSolutionLoadCompleted(solution);
      }
    }
  }

  @Override
  public boolean onPrepare()
  {
    this.mCallbackHandler = getCallbackHandler();
    // Allocated here and set back to null in onRelease.
    this.mDecodingBuffer = new byte[32768];
    // Returning false reports that the task lacks a Context or a Solution. onRun dereferences
    // mContext and mSolution without checking them.
    if ((this.mContext == null) || (this.mSolution == null)) {
      return false;
    }
    return true;
  }

  @Override
  public void onRelease()
  {
    this.mDecodingBuffer = null;
    this.mContext = null;
    this.mSolution = null;
  }

  @Override
  public void onRun()
  {
      // currentThreadTimeMillis counts this thread's CPU time, not wall-clock time, so the logged
      // duration excludes time spent blocked.
      long timeStart = SystemClock.currentThreadTimeMillis();
      Debugger.i("ResourceLoadTask", "[onRun][LoadSolution] start");
      this.mContext.getAssets();
      callbackSolutionLoaded(this.mSolution);
      long duration = SystemClock.currentThreadTimeMillis() - timeStart;
      Debugger.i("ResourceLoadTask", "[onRun][LoadSolution] duration = " + duration + "ms");
  }

  public void setOnSolutionLoadListener(OnSolutionLoadListener listener)
  {
    this.mOnSolutionLoadListener = listener;
  }
}
