/*
 * Holds an original photo and a separate working copy that effects write into, and notifies a
 * listener whenever that copy changes. setOriginalPhoto keeps a reference to the original, runs
 * the subclass hook, then copies the path, decode state and a cloned image into the working copy.
 * setAfterEffectPhoto copies a processed result in the same way. release recycles both images and
 * tells the cache-reset listener.
 */
package com.oppo.cobox.filter;

import com.oppo.cobox.dataset.Photo;
import com.oppo.cobox.utils.Debugger;
import com.oppo.photoeditor.process.OnProcessCommandListener;
import com.oppo.photoeditor.process.PhotoBitmap;

public abstract class EffectProcessor implements OnProcessCommandListener{
	protected final String TAG = "EffectProcessor";
	protected OnAfterEffectListener mOnAfterEffectListener = null;
	protected OnCacheResetListener mOnCacheResetListener = null;
	/**
	 * Created once and reused, because the setters overwrite its fields. Holders of the object
	 * returned by getAfterEffectPhoto therefore see each update.
	 */
	private Photo mAfterEffectPhoto = new Photo();
	private Photo mOriginalPhoto = null;
	
	public interface OnAfterEffectListener{
		public void onAfterEffected(Photo afterEffectPhoto);
	}
	
	public interface OnCacheResetListener{
		void onAllCacheReset();
	}
	
	/**
	 * The original's image is recycled too, although the caller supplied it, so it must not be
	 * drawn after this.
	 */
	public void release(){
		if(mAfterEffectPhoto.mPhoto!= null && mAfterEffectPhoto.mPhoto.isRecycled() == false){
			mAfterEffectPhoto.mPhoto.recycle();
			mAfterEffectPhoto.mPhoto = null;
		}
		if(mOriginalPhoto != null){
			if(mOriginalPhoto.mPhoto != null && mOriginalPhoto.mPhoto.isRecycled() == false){
				mOriginalPhoto.mPhoto.recycle();
				mOriginalPhoto.mPhoto = null;
			}
		}
		if(mOnCacheResetListener != null){
			mOnCacheResetListener.onAllCacheReset();
		}
	}
	
	public final void setAfterEffectPhoto(Photo photo){
		if(photo != null &&photo.isValid()){
			mAfterEffectPhoto.lockWrite();
			mAfterEffectPhoto.mFilePath = photo.mFilePath; 
			mAfterEffectPhoto.mDecodeState = photo.mDecodeState;
			mAfterEffectPhoto.updateBitmap(photo.mPhoto.clone());
			mAfterEffectPhoto.unlockWrite();
		}
		// The listener and the hook run even when the photo is null or invalid and nothing was
		// copied. The hook gets the argument, not the copy.
		if(mOnAfterEffectListener != null){
			mOnAfterEffectListener.onAfterEffected(mAfterEffectPhoto);
		}
		
		onAfterEffectPhotoSetUp(photo);
	}
	
	
	public final void setOnAfterEffectListener(OnAfterEffectListener listener){
		mOnAfterEffectListener = listener;
		// A listener registered after an original was set is called at once, so it does not miss
		// the current copy.
		if(mOriginalPhoto != null && listener != null){
			listener.onAfterEffected(mAfterEffectPhoto);
		}
	}
	public final void setOriginalPhoto(Photo photo){
		if(photo == null || !photo.isValid()){
			return ;
		}
		Debugger.d(TAG, "setOriginalPhoto");
		mOriginalPhoto = photo;
		// The hook runs before the copy below, so during the hook the working copy still holds the
		// previous photo.
		onOrignalPhotoSetUp(photo);
		if(mOriginalPhoto != null){
			mOriginalPhoto.lockRead();
			mAfterEffectPhoto.mFilePath = mOriginalPhoto.mFilePath;
			mAfterEffectPhoto.mDecodeState = mOriginalPhoto.mDecodeState;
			mAfterEffectPhoto.mPhoto = mOriginalPhoto.mPhoto.clone();
			mOriginalPhoto.unlockRead();
		}
		if(mAfterEffectPhoto != null && mOnAfterEffectListener != null){
			mOnAfterEffectListener.onAfterEffected(mAfterEffectPhoto);
		}
	}
	
	public final Photo getAfterEffectPhoto(){
		return mAfterEffectPhoto;
	}
	
	public final Photo getOriginalPhoto(){
		return mOriginalPhoto;
	}

	public abstract void onAfterEffectPhotoSetUp(Photo photo);
	public abstract void onOrignalPhotoSetUp(Photo photo);

	public void onResume() {
	}

	public void onStop() {
	}

	public final void setOnCacheResetListener(OnCacheResetListener listener) {
		mOnCacheResetListener  = listener;
	}
}
