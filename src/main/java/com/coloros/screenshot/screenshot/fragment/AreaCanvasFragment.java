/*
 * Hosts the area-screenshot canvas. It inflates the layout and wires its AreaScreenshotView to
 * menu show/hide runnables and a longshot listener. It feeds the view the source bitmap and
 * renders the clipped region when AreaScreenshotRender asks. The longshot handler must be set
 * before onCreateView, because the view receives it only there; the menu runnables are read at
 * touch time, so they can be set at any point. A GestureServiceConnector bound to the view is
 * created in onStart, or in onResume if none exists, and is paused and released in onPause.
 */
package com.coloros.screenshot.screenshot.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.talnoren.BitmapUtils2;
import com.coloros.exserviceui.GestureServiceConnector;
import com.coloros.screenshot.screenshot.area.AreaScreenshotRender;
import com.coloros.screenshot.ui.widget.area.AreaScreenshotView;
import com.lanmenix.talnoren.R;
import app.log.AppLog;
import app.log.NameProvider;
import app.thread.MainThreads;
import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;

public class AreaCanvasFragment
        extends Fragment
        implements NameProvider, AreaScreenshotRender.RenderListener {
    private final String TAG = "[TalnoRen]" + AppLog.padTag(getClassName());
    private AreaScreenshotView mAreaView = null;
    /**
     * Cached so that a bitmap supplied before the view exists can be applied in onStart; it is
     * recycled in onDestroy.
     */
    private Bitmap mScreenshotCache = null;
    private GestureServiceConnector mService = null;
    private Resources mResources;
    private Runnable mShowAreaMenu, mHideAreaMenu;
    private Handler mMainHandler;
    private EventHelperProvider mEventHelper;
    private AreaCanvasListener mLongshotHandler;
    /**
     * Uptime of the latest onResume; renderAreaScreenshot reports the time elapsed since then as
     * Duration.
     */
    private long mStartTime;

    public interface AreaCanvasListener
            extends AreaScreenshotView.LongshotHandler,
            AreaScreenshotView.OnClippedAreaChangedListener {
    }

    public AreaCanvasFragment() {
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "new AreaCanvasFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_area_screenshot_canvas, container, false);
        if (null != rootView) {
            mAreaView = rootView.findViewById(R.id.areaView);
            mResources = rootView.getResources();
            mMainHandler = MainThreads.getHandler();
            if (null != mAreaView) {
                AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "onCreateView : get AreaScreenshotView success.");
                // The first finger down hides the menu and the last finger up shows it again. Both
                // runnables are posted, not run inline, so they execute after the current touch
                // dispatch, and each is skipped while setDisplayMenuFunction has not supplied it.
                mAreaView.setOnTouchFrameListener(new AreaScreenshotView.OnTouchViewListener() {
                    @Override
                    public void onFirstFingerTouch() {
                        if (null != mHideAreaMenu && null != mMainHandler) {
                            mMainHandler.post(mHideAreaMenu);
                        }
                    }

                    @Override
                    public void onAllFingerLeave() {
                        if (null != mShowAreaMenu && null != mMainHandler) {
                            mMainHandler.post(mShowAreaMenu);
                        }
                    }
                });
                // mLongshotHandler is read only at this point, so a handler set after view
                // creation never reaches this view.
                mAreaView.setLongshotHandler(mLongshotHandler);
                mAreaView.setOnClippedAreaChangedListener(mLongshotHandler);
                AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "onCreateView : create GestureServiceConnector.");
                return rootView;
            }
        }
        AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "onCreateView ERROR: fail to get AreaScreenshotView.");
        // Fallback when the layout or the area view is missing; mAreaView then stays null, so
        // onStart, onResume, setSourceScreenshot and triggerStartLongshot skip their view work.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper's return value is stored back, so the field holds whatever recycleBitmap
        // returns after freeing the bitmap.
        mScreenshotCache = BitmapUtils2.recycleBitmap(mScreenshotCache);
    }

    @Override
    public void onPause() {
        // The connector is paused and released on every pause; onStart or onResume builds a new
        // one.
        super.onPause();
        if (null != mService) {
            mService.pause();
            mService.release();
            mService = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarted on every resume, so Duration covers only the time since the fragment last came
        // to the foreground.
        mStartTime = SystemClock.uptimeMillis();
        // A pause followed directly by a resume skips onStart, so the connector that onPause
        // released is rebuilt here.
        if (null == mService && null != mAreaView && null != mResources) {
            mService = new GestureServiceConnector(getContext(), mAreaView);
        }
        if (null != mService) {
            mService.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != mAreaView && null != mResources) {
            if (null != mScreenshotCache) {
                mAreaView.setImageBitmap(mScreenshotCache);
            }
            // Built on each start, once the view and resources exist; onResume then resumes it.
            mService = new GestureServiceConnector(getContext(), mAreaView);
        }
    }

    /**
     * Statistics example: a 600x400 clip after 3 operations and 2500 ms since resume records
     * OperatTimes=3, Duration=2500, AreaWidth=600 and AreaHeight=400 under EventType.AREAINFO.
     * With no provider or recorder, the image is still returned. This method requires onCreateView
     * to have found the area view.
     */
    @Override
    public Bitmap renderAreaScreenshot() {
        if (null != mEventHelper) {
            EventRecorder eventHelper = mEventHelper.getEventHelper();
            if (null != eventHelper) {
                Rect rect = mAreaView.getClippedImageRect();
                EventParams params = new EventParams();
                params.put("OperatTimes", Integer.toString(mAreaView.getOperationCount()));
                params.put("Duration", Long.toString(SystemClock.uptimeMillis() - mStartTime));
                params.put("AreaWidth", Integer.toString(rect.width()));
                params.put("AreaHeight", Integer.toString(rect.height()));
                eventHelper.addEvent(EventType.AREAINFO, params);
            }
        }
        return BitmapUtils2.toAshmem(mAreaView.getClippedImage());
    }

    public void setDisplayMenuFunction(Runnable showAreaMenu, Runnable hideAreaMenu) {
        mShowAreaMenu = showAreaMenu;
        mHideAreaMenu = hideAreaMenu;
    }

    public void setSourceScreenshot(Bitmap bitmap) {
        mScreenshotCache = bitmap;
        // Before the view exists, the bitmap is only cached and is applied later in onStart.
        if (null != mAreaView && null != mScreenshotCache) {
            mAreaView.setImageBitmap(mScreenshotCache);
        }
    }

    public void triggerStartLongshot() {
        if (null != mAreaView) {
            mAreaView.onStartLongshot();
        }
    }

    @Override
    public String getClassName() {
        return "AreaCanvasFragment";
    }

    public void setEventHelper(EventHelperProvider eventHelper) {
        this.mEventHelper = eventHelper;
    }

    public void setLongshotHandler(AreaCanvasListener longshotHandler) {
        this.mLongshotHandler = longshotHandler;
    }
}
