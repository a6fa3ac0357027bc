/*
 * Puts a toolbar header on the preference screen that the parent fragment builds. After the parent
 * inflates the view, it makes the toolbar the activity's support action bar, shows an up arrow
 * that finishes the activity, sets the subclass's title and sizes an optional spacer. It also
 * keeps the activity's application context, so getContext still returns a context after the
 * fragment loses its own.
 */
package com.coloros.screenshot.setting.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import app.log.AppLog;

import color.support.design.widget.ColorAppBarLayout;
import color.support.v7.widget.Toolbar;

import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.setting.RecorderHighlightableFragment;
import com.coloros.screenshot.setting.SettingsHelper;
import com.lanmenix.talnoren.R;

public abstract class BaseSettingsFragment extends RecorderHighlightableFragment {

    private static final String TAG = "[TalnoRen]"
            + AppLog.padTag("BaseSettingsFragment");

    /**
     * Set in onCreateView and null when the inflated layout has no R.id.toolbar.
     */
    protected Toolbar mToolbar;
    /**
     * Looked up only once a toolbar was found, and null if the layout lacks R.id.appBarLayout.
     */
    protected ColorAppBarLayout mColorAppBarLayout;

    /**
     * Cached from the host activity in onCreateView, and read by getContext only when the
     * framework returns no context.
     */
    private Context mApplicationContext;

    /**
     * Tries three sources in order: the framework context, then the cached application context,
     * then the application context of the ScreenshotContext singleton. It returns null only when
     * all three are unavailable.
     */
    @Override
    public Context getContext() {
        Context context = super.getContext();
        if (context == null) {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "super get context null");
            if (mApplicationContext != null) {
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "user application context");
                return mApplicationContext;
            }
            // Both the singleton and its context must be non-null before getApplicationContext is
            // called on it.
            if (ScreenshotContext.peekInstance() != null
                    && ScreenshotContext.peekInstance().getContext() != null) {
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "user screenshot context");
                return ScreenshotContext.peekInstance().getContext().getApplicationContext();
            }
        } else {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "super get context");
        }
        return context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v != null) {
            mToolbar = v.findViewById(R.id.toolbar);
            // A layout without a toolbar returns early, so it gets no title, no app bar reference
            // and no spacer sizing, and no application context is cached.
            if (mToolbar == null) {
                return v;
            }
            final Activity activity = getActivity();
            // Only an AppCompatActivity can take the toolbar as its support action bar; the
            // navigation listener below is still installed for other hosts.
            if (activity != null && activity instanceof AppCompatActivity) {
                AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                appCompatActivity.setSupportActionBar(mToolbar);
                final ActionBar actionBar = appCompatActivity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
            // The navigation click finishes the whole activity captured here rather than popping a
            // fragment.
            mToolbar.setNavigationOnClickListener(backView -> {
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "Setting tool bar back pressed");
                if (activity != null) {
                    activity.finish();
                }
            });
            // Lets the preference list pass its scroll events to nested-scrolling parents in the
            // layout.
            ViewCompat.setNestedScrollingEnabled(getListView(), true);
            mToolbar.setTitle(getTitle());
            mColorAppBarLayout = v.findViewById(R.id.appBarLayout);
            if (activity != null) {
                mApplicationContext = activity.getApplicationContext();
            }
            final Space space = v.findViewById(R.id.settingSpace);
            if (null != space) {
                // The fragment is attached at this point, so getContext returns the framework
                // context here.
                space.setMinimumHeight(SettingsHelper.getSpacingHeight(getContext()));
            }
        }
        return v;
    }

    public abstract String getTitle();
}
