/*
 * Wraps one bound FragmentHost and adds null guards. Each call is forwarded to the host when one
 * is bound; otherwise it logs an error and returns a fallback, which is an empty RectF, the CLIP
 * page, or false for touches. Two flags make attatch and performCreate run at most once, until
 * performDestroy clears both flags. The other lifecycle calls have no guard and forward on every
 * call.
 */
package com.oppo.photoeditor.fragment;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.oppo.cobox.dataset.Solution;
import com.oppo.cobox.utils.Debugger;

public class FragmentLauncher {
	private static final String TAG = "FragmentLauncher";

	private FragmentHost mFragmentHost = null;

	/**
	 * Tracks whether attachHost has already run on the bound host. Only performDestroy clears it.
	 */
	private boolean mIsAttatched = false;
	private boolean mIsCreated = false;

	public RectF getGroove() {
		if (mFragmentHost != null) {
			return mFragmentHost.getGroove();
		} else {
			printError("getGroove");
		}

		// The RectF copy constructor given null produces a rectangle with all four edges at 0.
		return new RectF((RectF) null);
	}

	public Solution.Type getPage() {
		if (mFragmentHost != null) {
			return mFragmentHost.getPage();
		} else {
			printError("getPage");
		}

		// The fallback CLIP matches the default first page used by HostEditor.
		return Solution.Type.CLIP;
	}

	/**
	 * Binding does not reset the attach and create flags. A host bound after performCreate, with
	 * no performDestroy in between, therefore never receives attachHost or onCreate from this
	 * launcher.
	 */
	public void bind(FragmentHost host) {
		Debugger.d(TAG, "bind host : " + host);
		mFragmentHost = host;
	}

	public void attatch() {
		// Repeated calls return here, so attachHost reaches the host at most once per create and
		// destroy cycle.
		if (mIsAttatched) {
			return;
		}

		if (mFragmentHost != null) {
			mFragmentHost.attachHost();
			mIsAttatched = true;
		} else {
			printError("attatch");
		}
	}

	public void performCreate() {
		if (mIsCreated) {
			return;
		}

		if (mFragmentHost != null) {
			mFragmentHost.onCreate();
			// The flag is set only when a host was present, so a call made before bind can still
			// create the host once one is bound.
			mIsCreated = true;
		} else {
			printError("performCreate");
		}
	}

	public void performDestroy() {
		if (mFragmentHost != null) {
			mFragmentHost.onDestroy();
			// Clearing both flags lets a later attatch followed by performCreate run again on the
			// same or a newly bound host.
			mIsCreated = false;
			mIsAttatched = false;
		} else {
			printError("performDestroy");
		}
	}

	public void performPause() {
		if (mFragmentHost != null) {
			mFragmentHost.onPause();
		} else {
			printError("performPause");
		}
	}

	public void performResume() {
		if (mFragmentHost != null) {
			mFragmentHost.onResume();
		} else {
			printError("performResume");
		}
	}

	public void performStart() {
		if (mFragmentHost != null) {
			mFragmentHost.onStart();
		} else {
			printError("performStart");
		}
	}

	public void performStop() {
		if (mFragmentHost != null) {
			mFragmentHost.onStop();
		} else {
			printError("performStop");
		}
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (mFragmentHost != null) {
			ret = mFragmentHost.dispatchTouchEvent(ev);
		} else {
			printError("dispatchTouchEvent");
		}

		// Stays false when no host is bound, so the touch is reported as not consumed.
		return ret;
	}

	public void initPage(Solution.Type page) {
		if (mFragmentHost != null) {
			mFragmentHost.initPage(page);
		} else {
			printError("initPage");
		}
	}

	public void changePage(Solution.Type page) {
		if (mFragmentHost != null) {
			mFragmentHost.changePage(page);
		} else {
			printError("changePage");
		}
	}

	public void setScreenInsets(RectF screenInsets, RectF screenGroove) {
		if (mFragmentHost != null) {
			mFragmentHost.setScreenInsets(screenInsets, screenGroove);
		} else {
			printError("setScreenInsets");
		}
	}

	public void updatePhoto() {
		if (mFragmentHost != null) {
			mFragmentHost.updatePhoto();
		} else {
			printError("updatePhoto");
		}
	}

	public void reloadPhoto() {
		if (mFragmentHost != null) {
			mFragmentHost.reloadPhoto();
		} else {
			printError("reloadPhoto");
		}
	}

	private void printError(String msg) {
		Debugger.e(TAG, msg + " : mFragmentHost is null");
	}
}
