/*
 * Holds the working state for one picture slot: a Photo plus hint, mask, image and render-buffer
 * bitmaps, kept in public fields that callers read and assign directly. Three read/write locks
 * guard the photo, mask and hint. The class never takes these locks itself, so callers must
 * bracket their access with the matching lock and unlock methods. recycle() frees and clears the
 * bitmaps but leaves the photo in place.
 */
package com.oppo.cobox.dataset;

import android.graphics.Bitmap;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PictureDrum {
	public Photo				mPhoto		= null;

	public Bitmap				mHint		= null;

	public Bitmap				mMask		= null;

	public Bitmap				mImage		= null;

	public Bitmap				mRenderBuffer	= null;

	/**
	 * Non-fair locks (false), so waiting threads are not served in arrival order. The image and
	 * render buffer have no lock of their own.
	 */
	private ReadWriteLock		mPhotoLock	= new ReentrantReadWriteLock(false);
	private ReadWriteLock		mMaskLock	= new ReentrantReadWriteLock(false);
	private ReadWriteLock		mHintLock	= new ReentrantReadWriteLock(false);

	public PictureDrum() {
		mPhoto = null;
		mHint = null;
		mMask = null;
		mImage = null;
		mRenderBuffer = null;
	}

	private final void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			// Locking on the bitmap lets other code that synchronizes on the same Bitmap keep
			// recycle from running during its use; the isRecycled check makes repeat calls a
			// no-op.
			synchronized (bitmap) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Clears each bitmap field after freeing it, so the validity checks then return false; mPhoto
	 * is neither released nor cleared.
	 */
	public void recycle() {
		recycleBitmap(mRenderBuffer);
		mRenderBuffer = null;
		recycleBitmap(mHint);
		mHint = null;
		recycleBitmap(mMask);
		mMask = null;
		recycleBitmap(mImage);
		mImage = null;
	}

	public String toString() {
		boolean hasPhoto = mPhoto != null;
		boolean hasHint = mHint != null;
		boolean hasMask = mMask != null;
		boolean hasImage = mImage != null;
		boolean hasRenderBuffer = mRenderBuffer != null;
		// Reports only whether each field is set, so a recycled but still assigned bitmap shows as
		// true.
		return String.format("[PictureDrum]" + " mPhoto = " + hasPhoto + ", mMask = " + hasMask + ", mHint = " + hasHint
				+ ", mImage = " + hasImage + ", mRenderBuffer = " + hasRenderBuffer);
	}

	private final boolean isBitmapValid(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled();
	}

	public Photo getPhoto() {
		return mPhoto;
	}

	public final boolean isHintValid() {
		return isBitmapValid(mHint);
	}

	public final boolean isImageValid() {
		return isBitmapValid(mImage);
	}

	public final boolean isMaskValid() {
		return isBitmapValid(mMask);
	}

	/**
	 * Copying mPhoto to a local makes the null check and isValid() use the same object even if
	 * setPhoto runs concurrently.
	 */
	public final synchronized boolean isPhotoValid() {
		Photo photo = mPhoto;
		return photo == null ? false : photo.isValid();
	}

	public final boolean isRenderBufferValid() {
		return isBitmapValid(mRenderBuffer);
	}

	public final void readHintLock() {
		mHintLock.readLock().lock();
	}

	public final void readHintUnlock() {
		mHintLock.readLock().unlock();
	}

	public final void readMaskLock() {
		mMaskLock.readLock().lock();
	}

	public final void readMaskUnlock() {
		mMaskLock.readLock().unlock();
	}

	public final void readPhotoLock() {
		mPhotoLock.readLock().lock();
	}

	public final void readPhotoUnlock() {
		mPhotoLock.readLock().unlock();
	}

	public void setPhoto(Photo photo) {
		mPhoto = photo;
	}

	/**
	 * The write lock shuts out all readers and writers; it is reentrant, so a thread must unlock
	 * as many times as it locked.
	 */
	public final void writeHintLock() {
		mHintLock.writeLock().lock();
	}

	public final void writeHintUnlock() {
		mHintLock.writeLock().unlock();
	}

	public final void writeMaskLock() {
		mMaskLock.writeLock().lock();
	}

	public final void writeMaskUnlock() {
		mMaskLock.writeLock().unlock();
	}

	public final void writePhotoLock() {
		mPhotoLock.writeLock().lock();
	}

	public final void writePhotoUnlock() {
		mPhotoLock.writeLock().unlock();
	}

}
