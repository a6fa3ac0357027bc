package com.oppo.cobox.dataset;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoSet< T extends Photo > {

    /** photo list */
    private List< Photo > mPhotoList          = null;

    public PhotoSet() {
        mPhotoList = new ArrayList< Photo >( );
    }

    /** clear the photo bitmap */
    public void clear() {
        if ( mPhotoList != null ) {
            // recycle all bitmap
            for ( Photo photo : mPhotoList ) {

                // notify that the photo can be destroy
                photo.setOnRecycleListener( null );
                // recycle
                photo.recycle( );

            }

            // The list is emptied only after every photo has been recycled.
            mPhotoList.clear( );

        }
    }

    /**
     * to check whether the photoList contains the photo,the compare of photo path,including the assets file path and
     * external file path
     *
     * @param otherPhotoPath
     * @return In the photo list result photo ,not in the photo list result null
     */
    public Photo contain( String otherPhotoPath ) {
        for ( Photo photo : mPhotoList ) {
            // Compares the string form of the photo Uri with the given path; a photo with a null
            // path throws.
            if ( photo.mFilePath.toString( ).equals( otherPhotoPath ) ) {
                return photo;
            }
        }
        return null;
    }

    /**
     * get photo list item iterator
     *
     * @return iterator
     */
    public Iterator< Photo > iterator() {
        if ( mPhotoList != null ) {
            return mPhotoList.iterator( );
        }
        // Returns null, not an empty iterator, when the list is null, which setPhotoList can
        // cause.
        return null;
    }

    /**
     * replace the photo list with new photos created from the given uris,
     * a null or empty list is ignored
     *
     * @param list  photo uris
     */
    public void setPhotoPathList( List< Uri > list ) {
        if ( list == null || list.size( ) == 0 ) {
            return;
        }

        // The old photos are dropped without being recycled; call clear() first to release their
        // bitmaps.
        mPhotoList = new ArrayList< Photo >( );

        for ( Uri path : list ) {
            Photo photoData = new Photo( );
            photoData.mFilePath = path;
            mPhotoList.add( photoData );
        }
    }

    /**
     * @param photo photo to add
     */
    public void addPhoto ( Photo photo ) {
        mPhotoList.add( photo );
    }

    /**
     * get the photo list
     * @return photo list
     */
    public List< Photo > getPhotoList () {
        return mPhotoList;
    }

    /**
     * whether the photo list is empty
     * @return true if the list is null or empty
     */
    public boolean isEmpty () {

        if ( mPhotoList == null ) {
            return true;
        }

        return mPhotoList.isEmpty( );
    }

    public void setPhotoList ( List< Photo > photoList ) {
        // Stores the given list itself, so the caller and this set share it, and a null value is
        // accepted.
        mPhotoList = photoList;
    }
} // end class
