/*
 * Hosts the photo editor. onCreate turns the callback's bitmaps and system bars into one trimmed
 * photo, seeds the DataManager photo set with it, creates the EffectManager, and adds the canvas
 * and menu fragments. As their ControlLinker, it forwards most queries to the CanvasFragment and
 * returns null or 0 before that fragment exists. A lock-guarded counter, raised when all loading
 * starts and lowered when it finishes, makes touches consumed and the menu disabled while loading
 * is in progress. Resume and stop also drive the DataManager and EffectManager singletons, and
 * destroy tears them down.
 */
package com.oppo.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import statistics.EventRecorder;

import com.oppo.cobox.dataset.DataManager;
import com.oppo.cobox.dataset.Photo;
import com.oppo.cobox.dataset.PhotoSet;
import com.oppo.cobox.dataset.Solution;
import com.oppo.cobox.dataset.loader.AsyncTaskManager;
import com.oppo.cobox.dataset.loader.DecodeState;
import com.oppo.cobox.dataset.loader.PhotoLoadTask;
import com.oppo.cobox.filter.EffectManager;
import com.oppo.cobox.filter.EffectProcessor;
import com.oppo.cobox.render.Page;
import com.oppo.cobox.utils.Debugger;
import com.oppo.cobox.view.CollageView;
import com.oppo.photoeditor.CanvasFragment;
import com.oppo.photoeditor.ControlLinker;
import com.oppo.photoeditor.MenuPanelFragment;
import com.oppo.photoeditor.process.PhotoBitmap;
import com.oppo.photoeditor.process.PhotoEditorEffectProcessor;
import com.oppo.photoeditor.view.ClipPage;
import com.oppo.photoeffects.Config;
import com.lanmenix.talnoren.R;

import app.log.AppLog;

import java.util.List;

public class HostEditor extends FragmentHost implements ControlLinker {
	/**
	 * Hides the superclass TAG with the same value; getClassName returns a constant, so calling it
	 * during field initialization is fine.
	 */
	protected final String TAG = "[TalnoRen]" + AppLog.padTag(getClassName());
	/**
	 * Insets and groove are held in fixed RectF objects that setScreenInsets updates in place.
	 * Each getter returns the same instance, so a caller holding one sees later updates.
	 */
	private final RectF mWindowInsets = new RectF((RectF) null);
	private final RectF mWindowGroove = new RectF((RectF) null);
	private CanvasFragment mCanvasFragment = null;
	private MenuPanelFragment mMenuPanelFragment = null;

	/**
	 * Guards mLoadingRefCounter, which loader callbacks and touch dispatch both read and change.
	 */
	private Object mRefCounterLock = new Object();
	private int mLoadingRefCounter = 0;

	private EventRecorder mSession = null;
	
	/**
	 * initPage can change this before onCreate, and initiliazeFragment passes it to the
	 * MenuPanelFragment, so it decides which page the editor opens on.
	 */
	private Solution.Type mFirstPage = Solution.Type.CLIP;

	public HostEditor(Context context, Handler handler, Callback callback, EventRecorder session) {
		super(context, handler, callback);
		mSession = session;
	}

	@Override
	public void onCreate() {
		// super.onCreate must come first so the fragment manager is created before
		// initiliazeFragment commits its transaction.
		super.onCreate();
		// Screen-derived limits and doodle widths must be set before the loaders read them.
		Config.setupWithScreenSize(getContext());

		Callback callback = getCallback();
		PhotoBitmap photo = new PhotoBitmap(callback.getBitmaps(), callback.getSystemBars());
		photo.trim(callback.getTrimSize());
		// Order matters here: the effect processor factory reads DataManager.getInstance() and its
		// task manager, so the DataManager is set up first, and the fragments come last.
		initiliazeDataManager(photo);
		initiliazeComponents();
		initiliazeFragment();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, so fragments are destroyed before the managers they use.
		DataManager.destroyInstance(getContext());
		EffectManager.destoryInstance(getContext());
	}

	@Override
	public void onPause() {
		// A forced reset sets the counter to 0 before pausing. For example, a count of 2 becomes
		// 0, so a load cut short by the pause cannot leave touches blocked after resuming.
		reduceLoadingRefCounter(true);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The managers are checked for null because onDestroy may already have removed them.
		DataManager datasource = DataManager.getInstance();
		if (datasource != null) {
			datasource.onStop();
		}

		EffectManager effect = EffectManager.getInstance();
		if (effect != null) {
			effect.onStop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fragments are resumed by super first, then each manager, and a null result from
		// switchInstance is skipped.
		DataManager datasource = DataManager.switchInstance(getContext());
		if (datasource != null) {
			datasource.onResume();
		}

		EffectManager effect = EffectManager.switchInstance(getContext());
		if (effect != null) {
			effect.onResume();
		}
	}

	@Override
	public RectF getGroove() {
		return mWindowGroove;
	}

	@Override
	public Solution.Type getPage() {
		// Returns the page set by initPage, or CLIP, rather than the page shown after any
		// changePage call.
		return mFirstPage;
	}

	@Override
	public String getClassName() {
		return "HostEditor";
	}

	@Override
	public void initPage(Solution.Type pageType) {
		// The value is stored even when the menu fragment does not exist yet, so it takes effect
		// once initiliazeFragment runs.
		mFirstPage = pageType;

		if (mMenuPanelFragment != null) {
			mMenuPanelFragment.initPage(pageType);
		}
	}

	@Override
	public void changePage(Solution.Type pageType) {
		// Before the fragments exist the request is dropped. It also does not update mFirstPage.
		if (mMenuPanelFragment != null) {
            mMenuPanelFragment.changePage(pageType);
        }
	}

	@Override
	public boolean executeBackPressed() {
		if (mMenuPanelFragment != null) {
			return mMenuPanelFragment.executeBackKey();
		}

		// Returning false tells the caller the back key was not handled here.
		return false;
	}

	@Override
	public void stop() {
		getCallback().stopEdit();
	}

	/*
	 * Touch events are consumed while photos are still loading.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While any load is running, the event is consumed by returning true and never reaches the
		// page. Otherwise the current page's first-enter flag is cleared and super returns false.
		synchronized (mRefCounterLock) {
			if (mLoadingRefCounter > 0) {
				Debugger.i(TAG, "dispatchTouchEvent mLoadingRefCounter " + mLoadingRefCounter);
				return true;
			}
		}
		setFirstEnter();
		return super.dispatchTouchEvent(event);
	}

	private void addLoadingRefCounter() {
		synchronized (mRefCounterLock) {
			mLoadingRefCounter++;
			Debugger.i(TAG, "addLoadingRefCounter mLoadingRefCounter " + mLoadingRefCounter);
		}

	}

	/**
	 * Decrements the counter and clamps it at 0, and a forced call always resets it to 0. For
	 * example, after a forced reset in onPause, a late onAllLoadFinished takes the count from 0 to
	 * -1, which is then clamped back to 0.
	 */
	private void reduceLoadingRefCounter(boolean isForced) {
		synchronized (mRefCounterLock) {
			mLoadingRefCounter--;
			if ((mLoadingRefCounter <= 0) || isForced) {
				mLoadingRefCounter = 0;
			}
			Debugger.i(TAG, "reduceLoadingRefCounter mLoadingRefCounter " + mLoadingRefCounter + ", isForced = " + isForced);
		}

	}

	private void setFirstEnter() {
		Page page = getCurrentPage();
		if (page != null) {
			page.setFirstEnter(false);
		}
	}

	private void initiliazeDataManager(PhotoBitmap photoBitmap) {
		Debugger.i(TAG, "initiliazeDataManager, photoBitmap=" + photoBitmap);

		// The prepared bitmap is wrapped in a Photo already marked DECODED, so the data layer
		// treats it as ready. Its recycle listener answers false to onRecycling and logs a stack
		// trace on onRecycled.
		Photo photo = new Photo();
		photo.setOnRecycleListener(new Photo.OnRecycleListener() {

			@Override
			public boolean onRecycling(Photo photo) {
				return false;
			}

			@Override
			public void onRecycled(Photo photo) {
				Debugger.printStack(TAG, "onRecycled : " + photo);
			}

		});
		photo.mPhoto = photoBitmap;
		photo.setDecodeState(DecodeState.DECODED);

		// A new DataManager instance is created on each call, including every call from
		// reloadPhoto.
		DataManager datasource = DataManager.newInstance(getContext());
		datasource.setupConfiguration();

		PhotoSet<Photo> photoSet = datasource.getPhotoSet();
		// Clearing first leaves the set holding exactly this one photo.
		photoSet.clear();
		photoSet.addPhoto(photo);

		AsyncTaskManager taskManager = datasource.getTaskManager();
		// Of these callbacks, only the all-load start and finish act: they move the touch-blocking
		// counter and toggle the menu; the others only log.
		taskManager.setOnLoadingStatusChangedListener(new AsyncTaskManager.OnLoadingStatusChangedListener() {
			@Override
			public void onAllLoadStart() {
				Debugger.i(TAG, "onAllLoadStart.addLoadingRefCounter");
				addLoadingRefCounter();
				
				// On the first load from onCreate the menu fragment does not exist yet, so only
				// the counter is raised.
				if (mMenuPanelFragment != null) {
					mMenuPanelFragment.setEnable(false);
				}
			}

			@Override
			public void onSolutionListLoadStart() {
				Debugger.i(TAG, "onSolutionListLoadStart");
			}

			@Override
			public void onUserPhotoLoadStart() {
				Debugger.i(TAG, "onUserPhotoLoadStart");
			}

			@Override
			public void onUserPhotoLoadFinished() {
				Debugger.i(TAG, "onUserPhotoLoadFinished");
			}

			@Override
			public void onSolutionListLoadFinished() {
				Debugger.i(TAG, "onSolutionListLoadFinished");
			}

			@Override
			public void onAllLoadFinished() {
				Debugger.i(TAG, "onAllLoadFinished.reduceLoadingRefCounter");
				reduceLoadingRefCounter(false);
				setFirstEnter();
				if (mMenuPanelFragment != null) {
					mMenuPanelFragment.setEnable(true);
					// The cancel button is enabled here as well, in addition to the whole panel.
					mMenuPanelFragment.setCancelButtonEnable(true);
				}
			}
		});
	}

	/**
	 * Initialize components.
	 */
	private void initiliazeComponents() {
		Debugger.i(TAG, "initiliazeComponents");

		// createInstance runs on each call, and reloadPhoto calls this again.
		EffectManager effect = EffectManager.createInstance(getContext());
		effect.setEffectProcesserFactory(new EffectManager.EffectProcesserFactory() {

			@Override
			public EffectProcessor createEffectProcesser() {
				final PhotoEditorEffectProcessor photoEditorEffectProcessor = new PhotoEditorEffectProcessor(getContext());

				DataManager datasource = DataManager.getInstance();
				AsyncTaskManager taskManager = datasource.getTaskManager();

				// Each processor the factory creates registers its own load listener, so each one
				// receives the loaded photo. This needs the DataManager instance set up by
				// initiliazeDataManager.
				taskManager.registerTaskListener(new PhotoLoadTask.OnPhotoLoadListener() {

					@Override
					public void onPhotoLoaded(Photo originalPhoto) {
						Debugger.i(TAG, "onPhotoLoaded : invoke");
						// A photo is accepted only when it and its bitmap are non-null and its
						// decode state is not ERROR; then the processor is given the canvas
						// fragment's CollageView and the photo.
						if ((originalPhoto != null) && (originalPhoto.mPhoto != null) && (originalPhoto.mDecodeState != DecodeState.ERROR)) {
							Debugger.i(TAG, "onPhotoLoaded : set CollageView and photo");
							photoEditorEffectProcessor.setCollageView(mCanvasFragment.getCollageView());
							photoEditorEffectProcessor.setOriginalPhoto(originalPhoto);
						} else {
							Debugger.e(TAG, "onPhotoLoaded : Failed to load photo");
						}
					}

				});

				return photoEditorEffectProcessor;
			}

		});
	}

	/**
	 * Initialize fragment, add fragment.
	 */
	private void initiliazeFragment() {
		Debugger.i(TAG, "initiliazeFragment");
		// The canvas fragment is built with the navigation bar height taken from the callback.
		mCanvasFragment = new CanvasFragment(getCallback().getNavBarHeight());
		mCanvasFragment.setControlLinker(this);
		mMenuPanelFragment = new MenuPanelFragment(mFirstPage);
		mMenuPanelFragment.setControlLinker(this);
		mMenuPanelFragment.setEventSession(mSession);

		FragmentManager fragManager = getFragmentManager();
		FragmentTransaction transaction = fragManager.beginTransaction();
		// replace targets fixed container ids, so a later call from reloadPhoto swaps in new
		// fragment instances. The commit is asynchronous and runs at the next execPendingActions,
		// such as the one in onStart or onResume.
		transaction.replace(R.id.FragmentCanvas, mCanvasFragment);
		transaction.replace(R.id.FragmentMenuPannel, mMenuPanelFragment);
		transaction.commit();
	}

	/****************************************
	 * 
	 * ControlLinker implement
	 * 
	 ****************************************/

	@Override
	public void setScreenPadding(float left, float top, float right, float bottom, float rotation, float scale, float dotCountPerWidth, float dotCountPerHeight, float stepSize, float maxScales1, float maxScales2, float maxScales3) {
		// Like most ControlLinker calls here, this does nothing until the canvas fragment exists.
		if (null != mCanvasFragment) {
			mCanvasFragment.setScreenPadding(left, top, right, bottom, rotation, scale, dotCountPerWidth, dotCountPerHeight, stepSize, maxScales1, maxScales2, maxScales3);
		}
	}

	@Override
	public void setOnPageBusyListener(final Page.OnBusyListener listener) {
		Page page = getCurrentPage();
		if (page != null) {
			page.setOnBusyListener(listener);
		}
	}

	@Override
	public Page getCurrentPage() {
		// Gives null before the canvas fragment exists, so callers such as setFirstEnter and
		// changeClipFrameRatio skip their work.
		return (null == mCanvasFragment) ? null : mCanvasFragment.getCurrentPage();
	}

	@Override
	public int getScreenWidth() {
		// This and the other size getters return 0 until the canvas fragment is created.
		return (null == mCanvasFragment) ? 0 : mCanvasFragment.getScreenWidth();
	}

	@Override
	public int getScreenHeight() {
		return (null == mCanvasFragment) ? 0 : mCanvasFragment.getScreenHeight();
	}

	@Override
	public int getCanvasWidth() {
		return (null == mCanvasFragment) ? 0 : mCanvasFragment.getCanvasWidth();
	}

	@Override
	public int getCanvasHeight() {
		return (null == mCanvasFragment) ? 0 : mCanvasFragment.getCanvasHeight();
	}

	@Override
	public void onRevert(int count) {

	}

	@Override
	public void loadSolution(Solution solution, CollageView.OnSolutionLoadedCompletedListener completedListener) {
		Debugger.i(TAG, "loadSolution");
		if (null != mCanvasFragment) {
			mCanvasFragment.loadSolution(solution, completedListener);
		}
	}

	@Override
	public void changeClipFrameRatio(float ratio) {
		Page page = getCurrentPage();
		// Only a ClipPage accepts a frame ratio; on other pages the call has no effect.
		if (page instanceof ClipPage) {
			((ClipPage) page).changeClipFrameRatio(ratio);
		}
	}

	@Override
	public void onUserOperated() {

	}

	@Override
	public RectF getWindowGroove() {
		return mWindowGroove;
	}

	@Override
	public RectF getWindowInsets() {
		return mWindowInsets;
	}

	@Override
	public int getCollageViewWidth() {
		return (null == mCanvasFragment) ? 0 : mCanvasFragment.getCollageViewWidth();
	}

	@Override
	public int getCollageViewHeight() {
		return (null == mCanvasFragment) ? 0 : mCanvasFragment.getCollageViewHeight();
	}

	@Override
	public void deleteOriginBitmap() {
		Callback callback = getCallback();
		callback.deleteOriginBitmap();
	}

	@Override
	public void setMenuPannelEnable(boolean isEnable) {
		mMenuPanelFragment.setEnable(isEnable);
		Debugger.d(TAG, "setMenuPannelEnable, isEnable: " + isEnable);
	}

	@Override
	public void onCancelPressed() {

	}

	@Override
	public boolean isLandscape() {
		return getCallback().isLandscape();
	}

	@Override
	public void setScreenInsets(RectF screenInsets, RectF screenGroove) {
		// set copies the values into the held rectangles, so later changes to the caller's RectF
		// objects do not leak in.
		mWindowInsets.set(screenInsets);
		mWindowGroove.set(screenGroove);
	}

	@Override
	public void updatePhoto() {
		// Rebuilds the trimmed photo from the callback's current bitmaps and gives it to the
		// existing processor and photo set. It creates no new managers or fragments.
		Callback callback = getCallback();
		PhotoBitmap photoBitmap = new PhotoBitmap(callback.getBitmaps(), callback.getSystemBars());
		photoBitmap.trim(callback.getTrimSize());
		Debugger.i(TAG, "updatePhoto, photoBitmap=" + photoBitmap);
		Photo photo = new Photo();
		photo.mPhoto = photoBitmap;

		EffectManager effect = EffectManager.getInstance();
		if (effect != null) {
			EffectProcessor processor = effect.getEffectProcessor();
			if (processor != null) {
				processor.setOriginalPhoto(photo);
			}
		}

		DataManager datasource = DataManager.getInstance();
		if (datasource != null) {
			PhotoSet<Photo> photoSet = datasource.getPhotoSet();
			if (photoSet != null) {
				// Clearing and adding happen as one step for any other code that also locks the
				// photo set.
				synchronized (photoSet) {
					photoSet.clear();
					photoSet.addPhoto(photo);
				}
			}
		}
	}

	@Override
	public void reloadPhoto() {
		Debugger.i(TAG, "reloadPhoto");

		Callback callback = getCallback();
		PhotoBitmap photo = new PhotoBitmap(callback.getBitmaps(), callback.getSystemBars());
		photo.trim(callback.getTrimSize());
		initiliazeDataManager(photo);
		initiliazeComponents();
		initiliazeFragment();
	}

	@Override
	public void saveBitmap(List<Bitmap> bitmaps) {
		// Saving is passed unchanged to the host's Callback.
		getCallback().saveBitmap(bitmaps);
	}
}
