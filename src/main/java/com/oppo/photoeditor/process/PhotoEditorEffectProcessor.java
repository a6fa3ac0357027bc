/*
 * Keeps the working copies of a photo under edit and applies clip-and-rotate and doodle edits to
 * them. This class owns three Photo holders: the committed photo with filter, a balance photo that
 * is clipped in step with it, and a cached whole-image blur. Setters copy a clone of the incoming
 * bitmap into a holder under its write lock, then notify the matching listener. An edit leaves its
 * result in mCurrentEffectReference and shows it through setAfterEffectPhoto. doEffectSaved then
 * copies that result into the committed photo, while revertPhotoToBeforeEffect drops it; for
 * clips, saving first blocks on mClipAndRotateLock until the clip task reports completion.
 */
package com.oppo.photoeditor.process;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.oppo.cobox.dataset.Photo;
import com.oppo.cobox.dataset.loader.AsyncLoader;
import com.oppo.cobox.filter.Blur;
import com.oppo.cobox.filter.EffectManager;
import com.oppo.cobox.filter.EffectProcessor;
import com.oppo.cobox.filter.Mosaic;
import com.oppo.cobox.utils.Debugger;
import com.oppo.cobox.view.CollageView;
import com.oppo.photoeditor.PhotoEditor;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * @ingroup PhotoEditorModule.
 * 
 * @defgroup PhotoEditorEffectProcessor Effect Processor
 * @{
 */
public class PhotoEditorEffectProcessor extends EffectProcessor {

	private static final String TAG = "PhotoEditorEffectProcessor";

	/** The collage view reference. */
	private WeakReference<CollageView> mRefCollageView;

	/** current effected but not saved Photo reference. */
	public Photo mCurrentEffectReference = null;
	/** current effected with filter but not with others. */
	private Photo mCurrentEffectWithFilterPhoto = new Photo();
	/**
	 * Whole-image blur result. resetAllBlurImageCache returns its bitmaps to BitmapPool whenever
	 * the committed image changes, and listeners receive it only when its size is within one pixel
	 * of the committed photo.
	 */
	private Photo mAllBlurPhotoCache = new Photo();
	/** clip balance photo for Clip&Rotate background blur. */
	private Photo mBalancePhoto = new Photo();

	/**
	 * Reported by getCurrentFilter; starts at 0 and is not assigned anywhere else in this class.
	 */
	private int mCurrentFilterID = 0;
	/**
	 * Reported by hasBlurOperation.
	 */
	private boolean mCurrentHasBlurOperation = false;

	/** image listeners */
	private OnBlurImageListener mOnBlurImageListener = null;
	private OnMosaicImageListener mOnMosaicImageListener = null;
	private OnClipAndRotateBackgroundBlurImageListener mOnClipAndRotateBackgroundBlurImageListener = null;
	private OnBalanceImageListener mOnBalanceImageListener = null;
	/**
	 * Created only by the Context constructor; register and unregister skip their work while it is
	 * null.
	 */
	private List<OnEffectFinishListener> mOnEffectFinishListeners = null;
	/**
	 * Set to Clip or Doodle when an edit arrives and cleared on revert. While non-null,
	 * isPhotoModified reports true, and renderToBitmap commits the pending edit for any other
	 * non-null type.
	 */
	private PhotoEditor.EffectType mCurrentEffectType = null;

	/** photo change listeners */
	private OnEffectPhotoChangeListener mOnEffectPhotoChangeListener = null;

	/** Clip and Rotate Task */
	private ClipAndRotateProcessTask mClipAndRotateProcessTask = null;

	/** context cannot be strong referenced. */
	private WeakReference<Context> mRefContext = null;
	/** handler for UI update sync. */
	private Handler mHandler = null;

	/** used by doClipSaved() */
	private boolean mClipTaskDone;

	/** have faces or not. */
	private boolean mHasFaces = true;

	private Object mSavedLock = new Object();
	/**
	 * Guards mClipTaskDone. The clip task's finish callback sets the flag and notifies under this
	 * lock, and doClipSaved waits on it.
	 */
	private Object mClipAndRotateLock = new Object();
	@SuppressWarnings("unused")
	private Object mAnimtorLock = new Object();

	/**
	 * Returns null once the context has been garbage collected; the no-arg constructor leaves
	 * mRefContext null, so this needs the Context constructor.
	 */
	public Context getContext() {
		return mRefContext.get();
	}

	/**
	 * Binds the handler to the context's main looper so posted work runs on the UI thread. If no
	 * looper is reachable, Handler() binds to the calling thread's looper instead.
	 */
	public PhotoEditorEffectProcessor(Context context) {
		mRefContext = new WeakReference<Context>(context);
		mOnEffectFinishListeners = new LinkedList<OnEffectFinishListener>();
		Context refContext = mRefContext.get();
		Looper looper = refContext != null ? refContext.getMainLooper() : null;
		if (looper != null) {
			mHandler = new Handler(looper);
		} else {
			Debugger.w(TAG, "looper is null!");
			mHandler = new Handler();
		}
	}

	/**
	 * Leaves the context, handler and finish-listener list null.
	 */
	public PhotoEditorEffectProcessor() {
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Commits any pending edit except Clip and Doodle, whose pending results are not copied in
	 * here. It then returns a clone of the committed bitmap, or null when the holder has none.
	 */
	@Override
	public PhotoBitmap renderToBitmap() {
		if (mCurrentEffectType != null && mCurrentEffectType != PhotoEditor.EffectType.Clip
				&& mCurrentEffectType != PhotoEditor.EffectType.Doodle) {
			doEffectSaved(mCurrentEffectType);
		}
		PhotoBitmap photoBitmap = null;
		PhotoBitmap photo = mCurrentEffectWithFilterPhoto != null ? mCurrentEffectWithFilterPhoto.mPhoto : null;
		if (photo != null) {
			photoBitmap = photo.clone();
		}
		return photoBitmap;
	}

	/**
	 * Recycles each held bitmap that is not already recycled and nulls its reference, so a second
	 * call skips it. It then drops the pending edit and clears the shared BitmapPool.
	 */
	@Override
	public void release() {
		super.release();
		Debugger.v(TAG, "[release]");
		if (mAllBlurPhotoCache.mPhoto != null && !mAllBlurPhotoCache.mPhoto.isRecycled()) {
			mAllBlurPhotoCache.mPhoto.recycle();
			mAllBlurPhotoCache.mPhoto = null;
		}
		if (mBalancePhoto.mPhoto != null && !mBalancePhoto.mPhoto.isRecycled()) {
			mBalancePhoto.mPhoto.recycle();
			mBalancePhoto.mPhoto = null;
		}
		if (mCurrentEffectWithFilterPhoto.mPhoto != null && !mCurrentEffectWithFilterPhoto.mPhoto.isRecycled()) {
			mCurrentEffectWithFilterPhoto.mPhoto.recycle();
			mCurrentEffectWithFilterPhoto.mPhoto = null;
		}
		// Fired after the bitmaps are released, so the listener finds the committed holder empty.
		if (mOnEffectPhotoChangeListener != null) {
			mOnEffectPhotoChangeListener.onEffectPhotoChange();
		}
		mCurrentEffectReference = null;
		mHandler = null;
		BitmapPool.instance().clear();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * True only for a null bitmap, which lets resetAllBlurImageCache skip null entries instead of
	 * handing them to the pool.
	 */
	public boolean isUnRecyclable(Bitmap bitmap) {
		if (bitmap == null) {
			Debugger.w(TAG, "[isUnRecyclable] isUnRecyclable bitmap is null return true.");
			return true;
		}
		return false;
	}

	/**
	 * The blur cache is cleared on the calling thread before the task is queued. The concurrent
	 * task then copies the new original into the committed holder first and the balance holder
	 * second, each as a clone.
	 */
	@Override
	public void onOrignalPhotoSetUp(final Photo photo) {
		Debugger.v(TAG, "[onOrignalPhotoSetUp] photo = " + photo);
		/* reset AllBlurCache */
		resetAllBlurImageCache();
		AsyncLoader.getInstace().submitConcurrencyTask(new AsyncLoader.Task() {
			@Override
			public boolean onPrepare() {
				return true;
			}

			@Override
			public void onRun() {
				setCurrentEffectWithFilterPhoto(photo);
				setBalancePhoto(photo);
				requestClipAndRotateBackgroundBlurImage();
			}

			@Override
			public void onRelease() {

			}
		});
	}

	@Override
	public void onAfterEffectPhotoSetUp(Photo photo) {
		Debugger.w(TAG, "[onAfterEffectPhotoSetUp] photo = " + photo);
	}

	/**
	 * Returns false when either photo is missing. Otherwise it returns true if the committed or
	 * pending photo has a generation id different from the original's, or if an edit type is still
	 * active.
	 */
	public boolean isPhotoModified() {
		if (getCurrentEffectWithFilterPhoto() == null || getOriginalPhoto() == null) {
			return false;
		}
		if (getCurrentEffectWithFilterPhoto().getGenerationId() != getOriginalPhoto().getGenerationId()) {
			return true;
		}
		if (mCurrentEffectReference != null
				&& mCurrentEffectReference.getGenerationId() != getOriginalPhoto().getGenerationId()) {
			return true;
		}
		if (mCurrentEffectType != null) {
			return true;
		}
		return false;
	}

	/**
	 * revert the photo to the before effect's or the origin's state.
	 * 
	 * @param type
	 *            - the type of the effect to revert.
	 */
	public void revertPhotoToBeforeEffect(PhotoEditor.EffectType type) {
		Debugger.v(TAG, "[revertPhotoToBeforeEffect]");
		Photo currentPhoto = getCurrentEffectWithFilterPhoto();
		Photo originalPhoto = getOriginalPhoto();
		Debugger.v(TAG,
				"[revertPhotoToBeforeEffect] currentPhotoGID = "
						+ (currentPhoto == null ? "null" : currentPhoto.getGenerationId()) + ", originalPhotoGID = "
						+ (originalPhoto == null ? "null" : originalPhoto.getGenerationId()));
		// For Clip, if the committed photo no longer matches the original by generation id, the
		// original is restored into the committed and balance holders. The blur cache built from
		// the clipped image is also dropped. Either way the committed photo is shown again.
		if (type == PhotoEditor.EffectType.Clip) {
			if (currentPhoto == null || originalPhoto == null) {
				return;
			}
			if (currentPhoto.getGenerationId() != originalPhoto.getGenerationId()) {
				// revert to OriginalPhoto
				setCurrentEffectWithFilterPhoto(getOriginalPhoto());
				setBalancePhoto(mCurrentEffectWithFilterPhoto);
				resetAllBlurImageCache();
				requestClipAndRotateBackgroundBlurImage();
			}
			setAfterEffectPhoto(mCurrentEffectWithFilterPhoto);
		} else {
			// Other edit types never change the committed photo before saving, so showing it again
			// is enough to undo them.
			setAfterEffectPhoto(mCurrentEffectWithFilterPhoto);
		}
		// Clearing these makes isPhotoModified and renderToBitmap stop treating the edit as
		// active.
		mCurrentEffectReference = null;
		mCurrentEffectType = null;
		mHasFaces = true;
	}

	/**
	 * Does nothing when the cache holds no valid photo. Otherwise it returns every non-null bitmap
	 * to the pool under the cache's write lock, then tells the blur listener null so it stops
	 * showing the old blur.
	 */
	private void resetAllBlurImageCache() {
		if (mAllBlurPhotoCache == null || !mAllBlurPhotoCache.isValid()) {
			return;
		}
		Debugger.v(TAG, "[resetAllBlurImageCache]");
		mAllBlurPhotoCache.lockWrite();
		List<Bitmap> bitmaps = mAllBlurPhotoCache.mPhoto.getBitmaps();
		// Locking the bitmap list keeps other threads from changing it during the loop.
		synchronized (bitmaps) {
			for (Bitmap bitmap : bitmaps) {
				if (!isUnRecyclable(bitmap)) {
					BitmapPool.instance().recycle(bitmap);
				}
			}
		}
		mAllBlurPhotoCache.mPhoto = null;
		mAllBlurPhotoCache.unlockWrite();
		if (mOnBlurImageListener != null) {
			mOnBlurImageListener.onAllBlurEffected(null);
		}
	}

	/**
	 * Busy from the moment a clip task is created until its finish callback clears the field.
	 */
	@Override
	public boolean isProcesserBusy() {
		return mClipAndRotateProcessTask != null;
	}

	@Override
	public void doFaceBeautyRecevied(int level) {

	}

	private void doFaceBeautySaved() {
	}

	@Override
	public void doFaceDetect() {
	}

	@Override
	public void doImageFilterRecevied(int id) {
	}

	@Override
	public int getCurrentFilter() {
		return mCurrentFilterID;
	}

	@Override
	public void doBlurCommandReceived(float touchX, Blur.BlurType type, float radius, float blurPositionX,
			float blurPositionY, float angle, boolean enableMonochrome) {
	}

	@Override
	public void doBlurRevert() {
	}

	private void doBlurSaved() {
	}

	// ///////////////////////////////////
	// Mosaic interface

	@Override
	public void doMosaicCommandRecevied(float touchX, Mosaic.MosaicType type, MotionEvent event) {
	}

	@Override
	public void doMosaicRevert() {
	}

	private void doMosaicSaved() {
	}

	// ///////////////////////////////////
	// Clip and Rotate interface

	@Override
	public void doClipAndRotateRecevied(RectF cropRect, final int rotation, Matrix canvasMatrix) {
		// Starts two ordered tasks. The first clips a clone of the committed photo with the rect
		// as given; the second clips a clone of the balance photo with the rect scaled by the
		// balance-to-committed size ratio.
		final Photo photo = getCurrentEffectWithFilterPhoto();
		// work on copies of the caller's rect and matrix
		final RectF rect = new RectF(cropRect);
		final Matrix matrix = new Matrix(canvasMatrix);
		// Set even when the photo is invalid, so a later save or revert follows the Clip path.
		mCurrentEffectType = PhotoEditor.EffectType.Clip;

		if (photo != null && photo.isValid()) {
			Debugger.v(TAG, "[doClipAndRotateReceived] rect = " + rect + ", rotate = " + rotation);
			final Photo beforeEffectPhoto = new Photo();
			beforeEffectPhoto.mFilePath = photo.mFilePath;
			beforeEffectPhoto.mDecodeState = photo.mDecodeState;
			// The task works on its own clone, so the committed bitmap stays intact until the
			// result is saved.
			beforeEffectPhoto.mPhoto = photo.mPhoto.clone();
			float beforeWidth = beforeEffectPhoto.mPhoto.getWidth(), beforeHeight = beforeEffectPhoto.mPhoto
					.getHeight();
			mClipAndRotateProcessTask = new ClipAndRotateProcessTask(this, beforeEffectPhoto.mPhoto, rect, rotation);
			mClipAndRotateProcessTask.setOnProcessFinishedListener(new ProcessTask.OnProcessFinishedListener() {
				@Override
				public boolean onProcessStart() {
					return true;
				}

				@Override
				public void onProcessFinished(PhotoBitmap bitmap) {
					Debugger.v(TAG, "[doClipAndRotateReceived][onProcessFinished] bitmap = " + bitmap);
					beforeEffectPhoto.mPhoto = bitmap;
					beforeEffectPhoto.setOnRecycleListener(new Photo.OnRecycleListener() {

						@Override
						public boolean onRecycling(Photo photo) {
							return true;
						}

						@Override
						public void onRecycled(Photo photo) {

						}

					});
					// The pending result is stored before waiters are woken, so doClipSaved sees
					// it once it returns.
					mCurrentEffectReference = beforeEffectPhoto;
					setAfterEffectPhoto(beforeEffectPhoto);
					synchronized (mClipAndRotateLock) {
						mClipTaskDone = true;
						mClipAndRotateLock.notify();
					}
					// From here isProcesserBusy reports false.
					mClipAndRotateProcessTask = null;
				}
			});
			// Reset before submitting, so a save waits for this task instead of seeing the flag
			// left true by an earlier one.
			synchronized (mClipAndRotateLock) {
				mClipTaskDone = false;
			}
			AsyncLoader.getInstace().submitOrderTask(mClipAndRotateProcessTask);

			final Photo originalBeforeEffectPhoto = new Photo();
			originalBeforeEffectPhoto.mFilePath = photo.mFilePath;
			originalBeforeEffectPhoto.mDecodeState = photo.mDecodeState;
			// mBalancePhoto must hold a bitmap here.
			originalBeforeEffectPhoto.mPhoto = mBalancePhoto.mPhoto.clone();
			float originalWidth = originalBeforeEffectPhoto.mPhoto.getWidth(), originalHeight = originalBeforeEffectPhoto.mPhoto
					.getHeight();
			// Example: committed 1000x750 and balance 2000x1500 give scale 2 on both axes, so rect
			// (100,50,600,450) becomes (200,100,1200,900) in balance coordinates.
			float scaleX = originalWidth / beforeWidth;
			float scaleY = originalHeight / beforeHeight;
			rect.left *= scaleX;
			rect.right *= scaleX;
			rect.top *= scaleY;
			rect.bottom *= scaleY;
			matrix.postScale(scaleX, scaleY);
			ClipAndRotateProcessTask clipAndRotateProcessTask = new ClipAndRotateProcessTask(this,
					originalBeforeEffectPhoto.mPhoto, rect, rotation);
			clipAndRotateProcessTask.setOnProcessFinishedListener(new ProcessTask.OnProcessFinishedListener() {
				@Override
				public boolean onProcessStart() {
					return true;
				}

				@Override
				public void onProcessFinished(PhotoBitmap bitmap) {
					originalBeforeEffectPhoto.mPhoto = bitmap;
					setBalancePhoto(originalBeforeEffectPhoto);
				}
			});
			// Queued after the main clip task; on finishing it replaces the balance photo and
			// notifies the balance listener.
			AsyncLoader.getInstace().submitOrderTask(clipAndRotateProcessTask);
		}
	}

	@Override
	public void doClipAndRotateRevert() {
		Debugger.v(TAG, "[doClipAndRotateRevert]");
		revertPhotoToBeforeEffect(PhotoEditor.EffectType.Clip);
	}

	/**
	 * Returns at once when no clip task is pending. Otherwise it blocks until the task's callback
	 * sets mClipTaskDone or clears the task field; the loop rechecks both after each wake-up.
	 */
	private void doClipSaved() {
		// wait for the clipping&rotating task done.
		if (mClipAndRotateProcessTask != null) {
			try {
				synchronized (mClipAndRotateLock) {
					while (!mClipTaskDone && mClipAndRotateProcessTask != null) {
						mClipAndRotateLock.wait();
					}
				}
			} catch (NullPointerException e) {
				Debugger.v(TAG, "[doClipSaved] synchronized() on null, but nothing goes wrong");
			} catch (InterruptedException e) {
				Debugger.e(TAG, "[doClipSaved] doClipSaved wait error.");
			}
		}
	}

	// ///////////////////////////////////
	// Doodle interface

	@Override
	public void doDoodleRecevied(PhotoBitmap doodle) {
		// Clones the photo currently shown after effects and mixes the doodle into that clone. The
		// task is run directly on the calling thread instead of being queued on AsyncLoader.
		// getAfterEffectPhoto must return a photo that holds a bitmap.
		Debugger.v(TAG, "[doDoodleRecevied]");
		final Photo originalPhoto = new Photo();
		Photo currentPhoto = getAfterEffectPhoto();
		originalPhoto.mFilePath = currentPhoto.mFilePath;
		originalPhoto.mDecodeState = currentPhoto.mDecodeState;
		originalPhoto.mPhoto = currentPhoto.mPhoto.clone();
		mCurrentEffectType = PhotoEditor.EffectType.Doodle;

		DoodleMixTask doodleMixerTask = new DoodleMixTask(this, originalPhoto.mPhoto, doodle);
		doodleMixerTask.setOnProcessFinishedListener(new ProcessTask.OnProcessFinishedListener() {
			@Override
			public boolean onProcessStart() {
				return true;
			}

			@Override
			public void onProcessFinished(PhotoBitmap bitmap) {
				originalPhoto.mPhoto = bitmap;
				mCurrentEffectReference = originalPhoto;
				originalPhoto.setOnRecycleListener(new Photo.OnRecycleListener() {

					@Override
					public boolean onRecycling(Photo photo) {
						return true;
					}

					@Override
					public void onRecycled(Photo photo) {

					}

				});
				setAfterEffectPhoto(originalPhoto);
			}
		});
		doodleMixerTask.run();
	}

	@Override
	public void doEffectSaved(PhotoEditor.EffectType type) {
		// For Clip, waits for the running clip task first. Then, if the pending result differs
		// from the committed photo by generation id, it is copied in and the blur cache is
		// dropped. mCurrentEffectReference itself is left set.
		Debugger.v(TAG, "[doEffectSaved] effectType = " + type);
		// wait for ClipSaved to avoid accessing a invalid cache.
		switch (type) {
		case Clip: {
			doClipSaved();
			break;
		}
		default:
			break;
		}
		if (mCurrentEffectReference != null
				&& mCurrentEffectReference.getGenerationId() != mCurrentEffectWithFilterPhoto.getGenerationId()) {
			// This clones the result, hands the holder to the process commander and notifies the
			// photo-change listener.
			setCurrentEffectWithFilterPhoto(mCurrentEffectReference);
			resetAllBlurImageCache();
		}
	}

	public final void requestClipAndRotateBackgroundBlurImage() {
	}

	// ///////////////////////////////////

	public PhotoEditor.EffectType getEffectType() {
		return mCurrentEffectType;
	}

	/**
	 * Listeners are called in registration order on the calling thread.
	 */
	protected void fireEffectFinishEvent(PhotoEditor.EffectType boxEffectType) {
		for (OnEffectFinishListener listener : mOnEffectFinishListeners) {
			listener.onEffectFinished(boxEffectType);
		}
	}

	public interface OnBlurImageListener {
		public void onAllBlurEffected(Photo photo);
	}

	public interface OnMosaicImageListener {
		public void onMosaicEffected(Photo photo);
	}

	public interface OnClipAndRotateBackgroundBlurImageListener {
		public void onClipAndRotateBackgroundBlurEffected(Photo photo);
	}

	public interface OnBalanceImageListener {
		public void onBalanceEffected(Photo photo);
	}

	public interface OnEffectPhotoChangeListener {
		public void onEffectPhotoChange();
	}

	/**
	 * Ignores its own cache and invalid input. Otherwise it stores a clone under the write lock
	 * and notifies only when both width and height are within 1 pixel of the committed photo.
	 * Example: committed width 1080 with cache width 1081 notifies; 1082 does not.
	 */
	protected final void setAllBlurImageCache(Photo allBlurPhoto) {
		Debugger.v(TAG, "[setAllBlurImageCache] allBlurPhoto = " + allBlurPhoto);
		if (mAllBlurPhotoCache != allBlurPhoto && allBlurPhoto.isValid()) {
			mAllBlurPhotoCache.lockWrite();
			mAllBlurPhotoCache.updateBitmap(allBlurPhoto.mPhoto.clone());
			mAllBlurPhotoCache.mFilePath = allBlurPhoto.mFilePath;
			mAllBlurPhotoCache.mDecodeState = allBlurPhoto.mDecodeState;
			mAllBlurPhotoCache.unlockWrite();
			mAllBlurPhotoCache.setOnRecycleListener(new Photo.OnRecycleListener() {

				@Override
				public boolean onRecycling(Photo photo) {
					return true;
				}

				@Override
				public void onRecycled(Photo photo) {
					Debugger.w(TAG, "[onRecycled] mAllBlurPhotoCache recycle.");
				}
			});
			if (mOnBlurImageListener != null) {
				boolean sameSize = true;
				sameSize = sameSize
						&& Math.abs(mCurrentEffectWithFilterPhoto.getWidth() - mAllBlurPhotoCache.getWidth()) <= 1;
				sameSize = sameSize
						&& Math.abs(mCurrentEffectWithFilterPhoto.getHeight() - mAllBlurPhotoCache.getHeight()) <= 1;
				// only notify when the blur cache matches the current photo size.
				if (sameSize) {
					mOnBlurImageListener.onAllBlurEffected(mAllBlurPhotoCache);
				}
			}
		}
	}

	/**
	 * Delivers the existing cache immediately when its size matches, under the same 1-pixel rule
	 * as setAllBlurImageCache. It is wrapped in a new Photo that shares the cache's bitmap instead
	 * of cloning it.
	 */
	public final void setOnBlurImageListener(OnBlurImageListener listener) {
		Debugger.v(TAG, "[setOnBlurImageListener] listener = " + listener);
		mOnBlurImageListener = listener;

		// only notify when the blur cache matches the current photo size.
		if (mOnBlurImageListener != null) {
			boolean sameSize = true;
			sameSize = sameSize
					&& Math.abs(mCurrentEffectWithFilterPhoto.getWidth() - mAllBlurPhotoCache.getWidth()) <= 1;
			sameSize = sameSize
					&& Math.abs(mCurrentEffectWithFilterPhoto.getHeight() - mAllBlurPhotoCache.getHeight()) <= 1;
			if (sameSize) {
				final Photo allBlurPhoto = new Photo();
				allBlurPhoto.mPhoto = mAllBlurPhotoCache.mPhoto;
				allBlurPhoto.mFilePath = mAllBlurPhotoCache.mFilePath;
				allBlurPhoto.mDecodeState = mAllBlurPhotoCache.mDecodeState;
				allBlurPhoto.setOnRecycleListener(new Photo.OnRecycleListener() {

					@Override
					public boolean onRecycling(Photo photo) {
						return true;
					}

					@Override
					public void onRecycled(Photo photo) {

					}
				});
				mOnBlurImageListener.onAllBlurEffected(allBlurPhoto);
			}
		}
	}

	/**
	 * Copies a clone only when the photo is valid. The listener is notified in every case, even
	 * for null or invalid input, and then receives the unchanged holder.
	 */
	public final void setBalancePhoto(Photo photo) {
		Debugger.v(TAG, "[setBalancePhoto] mPhoto = " + photo);
		if (photo != null && photo.isValid()) {
			mBalancePhoto.lockWrite();
			mBalancePhoto.mFilePath = photo.mFilePath;
			mBalancePhoto.mDecodeState = photo.mDecodeState;
			BitmapPool.instance();
			mBalancePhoto.updateBitmap(photo.mPhoto.clone());
			mBalancePhoto.unlockWrite();
			mBalancePhoto.setOnRecycleListener(new Photo.OnRecycleListener() {

				@Override
				public boolean onRecycling(Photo photo) {
					return true;
				}

				@Override
				public void onRecycled(Photo photo) {

				}
			});
		}
		if (mOnBalanceImageListener != null) {
			mOnBalanceImageListener.onBalanceEffected(mBalancePhoto);
		}
	}

	/**
	 * Ignores null or invalid input. Otherwise it stores a clone under the write lock and points
	 * the process commander at this holder, so later processing starts from the new committed
	 * image. Finally it notifies the photo-change listener.
	 */
	public final void setCurrentEffectWithFilterPhoto(Photo photo) {
		if (photo == null || !photo.isValid()) {
			return;
		}
		mCurrentEffectWithFilterPhoto.lockWrite();
		mCurrentEffectWithFilterPhoto.mFilePath = photo.mFilePath;
		mCurrentEffectWithFilterPhoto.mDecodeState = photo.mDecodeState;
		BitmapPool.instance();
		mCurrentEffectWithFilterPhoto.updateBitmap(photo.mPhoto.clone());
		mCurrentEffectWithFilterPhoto.unlockWrite();
		mCurrentEffectWithFilterPhoto.setOnRecycleListener(new Photo.OnRecycleListener() {

			@Override
			public boolean onRecycling(Photo photo) {
				Debugger.w(TAG, "[onRecycling] mCurrentEffectWithFilterPhoto");
				return true;
			}

			@Override
			public void onRecycled(Photo photo) {
				Debugger.w(TAG, "[onRecycled] mCurrentEffectWithFilterPhoto");
			}
		});
		EffectManager fxManager = EffectManager.getInstance();
		if (fxManager != null) {
			ProcessCommander commander = fxManager.getProcessCommander();
			if (commander != null) {
				commander.setPhoto(mCurrentEffectWithFilterPhoto);
			}
		}
		if (mOnEffectPhotoChangeListener != null) {
			mOnEffectPhotoChangeListener.onEffectPhotoChange();
		}
		Debugger.i(TAG, "[setCurrentEffectWithFilterPhoto] photo = " + mCurrentEffectWithFilterPhoto);
	}

	/**
	 * Request rotate background blur image.
	 * 
	 * @param listener
	 *            where got end with the clip and rotate background blur image.
	 */
	public final void setOnClipAndRotateBackgroundBlurImageListener(OnClipAndRotateBackgroundBlurImageListener listener) {
		// Storing the listener also triggers a fresh request for the background blur image.
		Debugger.v(TAG, "[setOnClipAndRotateBackgroundBlurImageListener] listener = " + listener);

		mOnClipAndRotateBackgroundBlurImageListener = listener;
		requestClipAndRotateBackgroundBlurImage();
	}

	/**
	 * Set a listener if you want get balance photo.
	 * 
	 * @param listener
	 *            where got end with the balance photo.
	 */
	public final void setOnBalanceImageListener(OnBalanceImageListener listener) {
		// A non-null listener receives the current balance holder right away, even if it is still
		// empty.
		Debugger.v(TAG, "[setOnBalanceImageListener] listener = " + listener);
		mOnBalanceImageListener = listener;
		if (mOnBalanceImageListener != null) {
			mOnBalanceImageListener.onBalanceEffected(mBalancePhoto);
		}
	}

	/**
	 * Returns the live holder shared with this processor, whose contents change whenever
	 * setBalancePhoto copies in a new bitmap.
	 */
	public final Photo getBalancePhoto() {
		return mBalancePhoto;
	}

	/**
	 * Returns the live committed holder; setCurrentEffectWithFilterPhoto and doEffectSaved replace
	 * its bitmap in place.
	 */
	public final Photo getCurrentEffectWithFilterPhoto() {
		return mCurrentEffectWithFilterPhoto;
	}

	public final void setOnMosaicImageListener(OnMosaicImageListener listener) {
		mOnMosaicImageListener = listener;
	}

	public final void setOnEffectPhotoChangeListener(OnEffectPhotoChangeListener listener) {
		mOnEffectPhotoChangeListener = listener;
	}

	public void setCollageView(CollageView collageView) {
		mRefCollageView = new WeakReference<CollageView>(collageView);
	}

	/**
	 * Besides returning the committed photo, this pushes it to the after-effect listener, which
	 * resets the displayed image to the committed state.
	 */
	public Photo getBeforeEffectPhoto() {
		Debugger.v(TAG, "[getBeforeEffectPhoto]");
		if (mOnAfterEffectListener != null) {
			mOnAfterEffectListener.onAfterEffected(mCurrentEffectWithFilterPhoto);
		}
		return mCurrentEffectWithFilterPhoto;
	}

	@Override
	public boolean hasBlurOperation() {
		return mCurrentHasBlurOperation;
	}

	@Override
	public void registerOnEffectFinishListener(OnEffectFinishListener listener) {
		// contains() keeps a listener from being registered twice, so it is notified once per
		// event.
		if (mOnEffectFinishListeners != null && mOnEffectFinishListeners.contains(listener) == false) {
			mOnEffectFinishListeners.add(listener);
		}
	}

	@Override
	public void unregisterOnEffectFinishListener(OnEffectFinishListener listener) {
		if (mOnEffectFinishListeners != null) {
			mOnEffectFinishListeners.remove(listener);
		}
	}
}
/**
 * @}
 */
