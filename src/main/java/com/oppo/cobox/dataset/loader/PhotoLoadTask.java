/*
 * Decodes a list of photos in the background. onPrepare captures the callback handler and checks
 * that a photo list and a live context exist. onRun then submits one subtask per photo, and each
 * subtask decodes its photo through loadPhoto. loadPhoto reads the image bounds, picks a sample
 * size against the configured limits, looks up the orientation in the media store, decodes, scales
 * down and rotates the bitmap, and stores the result in the photo. Results reach the listener
 * through callbackPhotoLoaded, which posts to the handler when there is one; with no listener set,
 * results are only logged.
 */
package com.oppo.cobox.dataset.loader;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.oppo.cobox.dataset.Photo;
import com.oppo.cobox.utils.Debugger;
import com.oppo.cobox.utils.ImageUtils;
import com.oppo.photoeditor.process.PhotoBitmap;
import com.oppo.photoeffects.Config;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class PhotoLoadTask extends AsyncLoader.ConcurrencyTask {
    private final static String TAG = "PhotoLoadTask";

    /**
     * Receives each photo after its subtask finishes: either decoded, or with its decode state set
     * to ERROR when decoding failed.
     */
    public interface OnPhotoLoadListener extends TaskListener {
        void onPhotoLoaded(Photo photo);
    }

    private List<Photo> mUserPhotoList = null;
    private OnPhotoLoadListener mOnPhotoLoadListener = null;
    /**
     * Set in onPrepare from getCallbackHandler. While it is null, the listener is called directly
     * on the subtask's thread instead of being posted.
     */
    private Handler mCallbackHandler = null;
    /**
     * Held weakly so this task does not keep the context alive. Each subtask reads it again when
     * it runs and skips the photo if the context has been collected.
     */
    private WeakReference<Context> mRefContext = null;

    public PhotoLoadTask(final Context context, final List<Photo> userPhotoList) {
        mRefContext = new WeakReference<>(context);
        mUserPhotoList = userPhotoList;
    }

    public void setOnPhotoLoadListener(final OnPhotoLoadListener listener) {
        mOnPhotoLoadListener = listener;
    }

    @Override
    public boolean onPrepare() {
        mCallbackHandler = getCallbackHandler();
        // The task reports itself not ready when the photo list is null or the context has already
        // been collected.
        return (mUserPhotoList != null && mRefContext.get() != null);
    }

    @Override
    public void onRun() {
        for (final Photo userPhoto : mUserPhotoList) {
            // A photo that is already DECODED keeps that state, so loadPhoto can return it without
            // decoding again. Every other photo is reset to PREPARED before its subtask is queued.
            if (userPhoto.getDecodeState() != DecodeState.DECODED) {
                userPhoto.setDecodeState(DecodeState.PREPARED);
            }
            submitSubtask(new AsyncLoader.Task() {
                @Override
                public boolean onPrepare() {
                    return true;
                }
                @Override
                public void onRun() {
                    Debugger.i(TAG, "onRun : submitSubtask : onRun");
                    Photo photo = userPhoto;
                    try {
                        // If the context is gone by the time the subtask runs, nothing is loaded
                        // and no callback is made for this photo.
                        Context context = mRefContext.get();
                        if (context != null) {
                            Debugger.i(TAG, "onRun : submitSubtask : loadPhoto");
                            loadPhoto(context.getApplicationContext().getContentResolver(), photo);
                        } else {
                            Debugger.e(TAG, "onRun : submitSubtask : ERROR: no context");
                        }
                    } catch (IOException e) {
                        Debugger.e(TAG, "onRun : submitSubtask : ERROR: " + e);
                        if (photo != null) {
                            photo.mDecodeState = DecodeState.ERROR;
                        }
                        callbackPhotoLoaded(photo);
                    }
                }
                @Override
                public void onRelease() {
                }
            });
        }
    }

    @Override
    public void onRelease() {
    }

    private void callbackPhotoLoaded(final Photo photo) {
        Debugger.i(TAG, "callbackPhotoLoaded : photo=" + photo);
        // The listener is read into a local once, so the posted runnable uses the listener that
        // was set at this moment even if it is replaced later.
        final OnPhotoLoadListener listener = mOnPhotoLoadListener;
        if (listener != null) {
            if (mCallbackHandler != null) {
                Debugger.i(TAG, "callbackPhotoLoaded : post onPhotoLoaded");
                mCallbackHandler.post(new Runnable() {
                    public void run() {
                        Debugger.i(TAG, "callbackPhotoLoaded : run onPhotoLoaded");
                        listener.onPhotoLoaded(photo);
                    }
                });
            } else {
                Debugger.i(TAG, "callbackPhotoLoaded : directly call onPhotoLoaded");
                // Without a handler the listener runs synchronously on the subtask's worker
                // thread.
                mOnPhotoLoadListener.onPhotoLoaded(photo);
            }
        } else {
            Debugger.e(TAG, "callbackPhotoLoaded ERROR: no OnPhotoLoadListener");
        }
    }

    @SuppressLint("Range")
    private void loadPhoto(final ContentResolver cr, final Photo photo) throws IOException {
        // currentThreadTimeMillis counts only the time this thread spent running, so the logged
        // durations are CPU time, not wall-clock time.
        long startMs = SystemClock.currentThreadTimeMillis();

        Debugger.i(TAG, "[onRun][PhotoLoadTask] photo = " + photo + ", start");
        // A valid photo that is already decoded is returned to the listener at once, with no file
        // or media store access.
        if (photo.getDecodeState() == DecodeState.DECODED && photo.isValid()) {
            callbackPhotoLoaded(photo);
            Debugger.i(TAG, String.format("[onRun][PhotoLoadTask] photo = %s%n" +
                                                     "                       duration = %dms%n" +
                                                     "                       imageSize = (%d, %d)%n" +
                                                     "                       No need to redecode.",
                                             photo.mFilePath,
                                             SystemClock.currentThreadTimeMillis() - startMs,
                                             photo.mPhoto.getWidth(),
                                             photo.mPhoto.getHeight()));
            return;
        }

        // If the resolver returns no descriptor, the method returns early: no callback is made and
        // the photo stays in its earlier state.
        ParcelFileDescriptor fileDescriptor = cr.openFileDescriptor(photo.mFilePath, "r");
        if (fileDescriptor == null) {
            Debugger.e(TAG, "ERROR : fileDescriptor is null [" + photo.mFilePath + "]");
            return;
        }

        Bitmap decodedBitmap = null;
        BitmapFactory.Options decodedOpts = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and returns no bitmap. These dimensions
        // drive the sample size chosen below.
        decodedOpts.inJustDecodeBounds = true;
        photo.setDecodeState(DecodeState.DECODING);
        try {
            decodedBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, decodedOpts);
        } catch (Throwable e) {
            Debugger.printTrace(TAG, "decode bounds failed!", e);
        }

        int advisedSampleSize = 1;
        float advisedScale = 1.0f;
        boolean resizePhoto = true;
        int orientation = 0;

        int photoLimitWidth = Config.ResourceParse.LOADER_PHOTO_LIMIT_WIDTH;
        int photoLimitHeight = Config.ResourceParse.LOADER_PHOTO_LIMIT_HEIGHT;
        // The sample size is passed to inSampleSize for the second decode. For example, with a
        // value of 4 the decoder produces about a quarter of the width and height, so a 4000x3000
        // source comes out near 1000x750.
        advisedSampleSize = ImageUtils.adviseSamplaSize(decodedOpts.outWidth, decodedOpts.outHeight,
                                                        photoLimitWidth, photoLimitHeight);

        // The orientation is queried first on the photo's own URI. If that cursor is null, the
        // external images table is searched for a row whose DATA column equals the URI path. Any
        // exception is logged and the orientation stays 0.
        Cursor cursor = null;
        try {
            cursor = cr.query(photo.mFilePath,
                              new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
                              null,
                              null,
                              null);
            if (cursor != null) {
                // An empty cursor yields orientation 0, meaning no rotation.
                orientation = cursor.moveToNext() ?
                        cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)) : 0;
            } else {
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                  new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
                                  " " + MediaStore.Images.ImageColumns.DATA + " = ?",
                                  new String[] { photo.mFilePath.getPath() },
                                  null,
                                  null);
                orientation = cursor != null && cursor.moveToNext() ?
                                cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)) : 0;
            }
        } catch (Exception e) {
            Debugger.printException(TAG, "Exception: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The second pass decodes real pixels from the same descriptor. Afterwards outWidth and
        // outHeight hold the sampled size, not the source size.
        decodedOpts.inJustDecodeBounds = false;
        decodedOpts.inSampleSize = advisedSampleSize;
        try {
            decodedBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, decodedOpts);
        } catch (Throwable e) {
            Debugger.printTrace(TAG, "decode bitmap failed!", e);
        }
        // The descriptor is closed only after both decode passes. An IOException from close
        // propagates to the subtask, which marks the photo ERROR.
        fileDescriptor.close();

        // The scale factor is computed from the post-sample dimensions. It is only applied when it
        // is below 1.
        advisedScale = ImageUtils.adviseImageScale(decodedOpts.outWidth, decodedOpts.outHeight,
                                                   photoLimitWidth, photoLimitHeight);
        if (decodedBitmap == null) {
            photo.setDecodeState(DecodeState.ERROR);
        } else {
            if (advisedScale < 1.0f) {
                // The int cast truncates: with scale 0.5, 1000x750 becomes 500x375, and with scale
                // 0.333, 1000 becomes 333.
                int newImageWidth = (int) (decodedOpts.outWidth * advisedScale);
                int newImageHeight = (int) (decodedOpts.outHeight * advisedScale);
                // Truncation can leave both sides unchanged. In that case no scaled copy is made
                // and the decoded bitmap is kept.
                if (newImageWidth < decodedOpts.outWidth ||
                        newImageHeight < decodedOpts.outHeight) {
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(decodedBitmap,
                                                                    newImageWidth,
                                                                    newImageHeight,
                                                                    true);
                    // The source bitmap is recycled once the copy exists, so at most one full-size
                    // bitmap stays referenced.
                    decodedBitmap.recycle();
                    decodedBitmap = scaledBitmap;
                }
            }
            // The orientation is in degrees and is applied with filtering. At 90 or 270 the output
            // width and height are swapped, for example 500x375 becomes 375x500.
            if (orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(orientation);
                Bitmap rotatedBitmap = Bitmap.createBitmap(decodedBitmap,
                                                           0,
                                                           0,
                                                           decodedBitmap.getWidth(),
                                                           decodedBitmap.getHeight(),
                                                           matrix,
                                                           true);
                decodedBitmap.recycle();
                decodedBitmap = rotatedBitmap;
            }
            photo.mPhoto = new PhotoBitmap(decodedBitmap);
            photo.setDecodeState(DecodeState.DECODED);
        }
        // When the stored bitmap reports no config, cloneSelf is called on it before logging.
        if (photo.mPhoto != null) {
            if (photo.mPhoto.getConfig() == null) {
                photo.mPhoto.cloneSelf();
            }
            Debugger.i(TAG, String.format("[onRun][PhotoLoadTask] photo = %s%n" +
                                                     "                       duration = %dms%n" +
                                                     "                       advisedSampleSize = %d%n" +
                                                     "                       advisedScale = %f%n" +
                                                     "                       resizePhoto = %s%n" +
                                                     "                       opts = (%d, %d)%n" +
                                                     "                       imageSize = (%d, %d)%n" +
                                                     "                       orientation = %d°%n",
                                             photo.mFilePath.getPath(),
                                             SystemClock.currentThreadTimeMillis() - startMs,
                                             advisedSampleSize,
                                             advisedScale,
                                             resizePhoto,
                                             decodedOpts.outWidth,
                                             decodedOpts.outHeight,
                                             photo.mPhoto.getWidth(),
                                             photo.mPhoto.getHeight(),
                                             orientation));
        } else {
            Debugger.e(TAG, String.format("[onRun][PhotoLoadTask] photo = %s%n" +
                                                      "                       duration = %dms%n" +
                                                      "                       advisedSampleSize = %d%n" +
                                                      "                       advisedScale = %f%n" +
                                                      "                       resizePhoto = %s%n" +
                                                      "                       orientation = %d°%n" +
                                                      "                       decode failed!",
                                              photo.mFilePath.getPath(),
                                              SystemClock.currentThreadTimeMillis() - startMs,
                                              advisedSampleSize,
                                              advisedScale,
                                              resizePhoto,
                                              orientation));
        }
        // The listener is notified both after a successful decode and after a decode that ended
        // with the state set to ERROR.
        callbackPhotoLoaded(photo);
    }
}
