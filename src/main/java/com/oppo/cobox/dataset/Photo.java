package com.oppo.cobox.dataset;

import android.net.Uri;

import com.oppo.cobox.dataset.loader.DecodeState;
import com.oppo.cobox.utils.Debugger;
import com.oppo.photoeditor.process.PhotoBitmap;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A Photo represents a piece of photo resource data who can
 * display on the screen.
 */
public class Photo {

    @SuppressWarnings( "unused" )
    private static final String TAG = "Photo";

    /** photo file local storage path */
    public Uri mFilePath            = null;

    /** photo Bitmap Data */
    public PhotoBitmap mPhoto         = null;

    /** decode state */
    public DecodeState mDecodeState  = DecodeState.UNINITIALIZED;

    /** callback when photo was being recycle **/
    public interface OnRecycleListener {

        /**
         * notify before a photo is recycled
         *
         * @param photo the photo being recycled
         * @return true if the photo is still in use and must not be physically released
         */
        public boolean onRecycling( Photo photo );

        /**
         * notify when a photo was recycle and physically release all memory resource
         *
         * @param photo the recycled photo
         */
        public void onRecycled( Photo photo );
    }

    /** Read/Write conditional variable */
    private ReadWriteLock mLock = new ReentrantReadWriteLock( );

    /** recycle event listener */
    private OnRecycleListener mOnRecycleListener = null;


    /** recycle current sticker */
    public void recycle() {
        // Defaults to recycling when no listener is set; a listener returning true means the photo
        // is still in use, and the bitmap is kept.
        boolean hecycle = true;
        if ( mOnRecycleListener != null ) {
            hecycle = !mOnRecycleListener.onRecycling( this );
        }
        // don't recycle for in using
        if ( hecycle ) {
            // The write lock excludes readers that hold lockRead while the bitmap is being
            // released.
            lockWrite( );
            // recycle bitmap
            if ( mPhoto != null && !mPhoto.isRecycled( ) ) {
                mPhoto.recycle( );
                mPhoto = null;
                Debugger.i( "Photo", "[recycle] mPhoto is physical recycled, mPhoto = " + this );
            }
            unlockWrite( );
        }
        if ( mOnRecycleListener != null ) {
            // onRecycled is called whether or not the bitmap was actually released.
            mOnRecycleListener.onRecycled( this );
        }
        // set bitmap null even bitmap is still used,then a new bitmap will be created
        mPhoto = null;
    }

    /**
     * set new DecodeState
     * @param decodeState   new decode state
     */
    public final synchronized void setDecodeState( DecodeState decodeState ) {
        mDecodeState = decodeState;
    }

    /** @see Object toString */
    @Override
    public String toString() {
        // output Bitmap only because other fields was defined as public
        StringBuilder build = new StringBuilder( );
        // Formats the identity hash as eight hex digits, for example [0x0012abcd].
        build.append( "[" + String.format( "0x%08x", hashCode( ) ) + "]" );
        build.append( mPhoto );

        return build.toString( );
    }

    /**
     * update sticker bitmap
     *
     * @param bitmap    update bitmap
     */
    public void updateBitmap(PhotoBitmap bitmap) {
        // destroy old bitmap
        if(mPhoto != null) {
            // The old bitmap is recycled without taking the write lock, and passing the same
            // bitmap again recycles it.
            mPhoto.recycle();
        }

        // create new bitmap
        mPhoto = bitmap;
    }


    /**
     * get sticker decode state
     *
     * @return  sticker decode state
     */
    public final synchronized DecodeState getDecodeState() {
        return mDecodeState;
    }

    /** get the photo generationId */
    public int getGenerationId() {
        int genId = 0;
        if ( mPhoto != null ) {
            genId = mPhoto.getGenerationId( );
        }
        return genId;
    }

    /** get the photo Bitmap height */
    public final int getHeight() {
        int height = 0;
        final PhotoBitmap photo = mPhoto;
        if ( photo != null ) {
            // Locks on the bitmap object itself, read once into a local so a concurrent
            // recycle() cannot null it here.
            synchronized ( photo ) {
                height = photo.getHeight( );
            }
        }

        return height;
    }

    /** get the photo Bitmap width */
    public final int getWidth() {
        int width = 0;
        final PhotoBitmap photo = mPhoto;
        if ( photo != null ) {
            synchronized ( photo ) {
                width = photo.getWidth( );
            }
        }

        return width;
    }

    /**
     * check if the decode is error occured
     *
     * @return true if the decode state is error
     */
    public boolean isErrored() {
        return ( mDecodeState == DecodeState.ERROR );
    }

    /**
     * check if current sticker is usable
     *
     * @return  true if can be usable
     */
    public boolean isUsable() {
        boolean usable = false;
        final PhotoBitmap photo = mPhoto;

        if ( photo != null ) {
            synchronized ( photo ) {
                // Requires both sides above 1 pixel; a 1xN bitmap is not usable.
                if ( photo.getWidth( ) > 1 && photo.getHeight( ) > 1 ) {
                    usable = true;
                }
            }
        }

        return usable;
    }

    /**
     * test if current bitmap was recycled or not
     *
     * @return bitmap recycled or not
     */
    public boolean isValid() {
        boolean valid = false;
        final PhotoBitmap photo = mPhoto;
        if ( photo != null ) {
            synchronized ( photo ) {
                if ( !photo.isRecycled( ) ) {
                    valid = true;
                }
            }
        }

        return valid;
    }


    /**
     * lockRead the sticker res,to Write/delete
     */
    public final void lockRead() {
        try {
            // Exceptions are swallowed, so the caller cannot tell whether the lock was acquired.
            mLock.readLock( ).lock( );
        } catch ( Exception ex ) {
        }
    }

    /** lockWrite the stick res lock*/
    public final void lockWrite() {
        try {
            mLock.writeLock( ).lock( );
        } catch ( Exception ex ) {
        }
    }

    /**
     * set onRecycleListener，when a photo was recycled
     *
     * @param listener  recycle listener
     */
    public final void setOnRecycleListener( OnRecycleListener listener ) {
        mOnRecycleListener = listener;
    }

    /** unlockRead the sticker lock */
    public final void unlockRead() {
        try {
            mLock.readLock( ).unlock( );
        } catch ( Exception ex ) {
        }
    }

    /** unlockWrite the sticker lock */
    public final void unlockWrite() {
        try {
            // Unlocking without holding the lock throws, and that exception is swallowed here.
            mLock.writeLock( ).unlock( );
        } catch ( Exception ex ) {
        }
    }
} // end class
