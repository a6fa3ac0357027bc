/*
 * Decodes a shot's file at reduced size in the background. On the main thread it sets the bitmap
 * as a list item view's background, but only if that view still shows the same position. The
 * decoded thumbnail is stored in the file data either way.
 */
package com.lanmenix.talnoren.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import data.MovieShotFile;

public class TalnoRenLoader extends AsyncTask<Void, Void, Bitmap> {
    private long mId;
    private View mImageView;
    private MovieShotFile mFileData;
    BitmapFactory.Options mOption = new BitmapFactory.Options();

    public TalnoRenLoader(long id, View imageView, MovieShotFile fileData) {
        mId = id;
        mImageView = imageView;
        mFileData = fileData;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // A sample size of 4 keeps every fourth pixel along each side. A 1080x2400 file decodes to
        // 270x600, a sixteenth of the pixels.
        mOption.inSampleSize = 4;
        Bitmap ret_bitmap = BitmapFactory.decodeFile(mFileData.getFilePath(), mOption);
        return ret_bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // The view's tag must be its RecyclerView.ViewHolder. A view recycled to another position
        // keeps its current background.
        if (((RecyclerView.ViewHolder) mImageView.getTag()).getLayoutPosition() == mId) {
            mImageView.setBackground(new BitmapDrawable(mImageView.getResources(), bitmap));
            }
        mFileData.setThumbBitmap(bitmap);
        }
}
