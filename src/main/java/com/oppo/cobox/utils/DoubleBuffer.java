/*
 * Keeps two ARGB_8888 bitmaps of one size and swaps their roles. Callers draw into getDrawingBoard
 * and then call finishPaint; the finished board becomes getMasterPiece, and the old master becomes
 * the next board. The no-argument constructor leaves both slots null until setSize gives a
 * non-zero size.
 */
package com.oppo.cobox.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.util.Log;

/**
 * <p>
 * 双缓冲类,绘图时先画在绘图板,完成后调换成master piece.
 * </p>
 */

public class DoubleBuffer {

    public static final String TAG = "DoubleBuffer";
    private Bitmap[] mBitmaps = new Bitmap[BUFFER_AMOUNT];
    public static final int BUFFER_AMOUNT = 2;
    private int mHeight = 0;
    private int mWidth = 0;
    /** 两个画板交替使用 ,其中mMasterPieceIndex标识的画板为正本*/
    private int mMasterPieceIndex = 0;

    public DoubleBuffer(int width, int height) {
        for (int i = 0; i < mBitmaps.length; ++i) {
            mBitmaps[i] = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        }
        mWidth = width;
        mHeight = height;
    }

    public DoubleBuffer() {
    }

    public void recycle() {
        for (int i = 0, length = mBitmaps.length; i < length; ++i) {
            if (mBitmaps[i] != null && !mBitmaps[i].isRecycled()) {
                mBitmaps[i].recycle();
                mBitmaps[i] = null;
            }
        }
        // No bitmaps, no size: the next setSize makes a new board.
        mWidth = mHeight = 0;
    }

    public void setSize(int width, int height) {
        Log.v(TAG, "setSize:width:" + width + " height:" + height);
        // An unchanged size keeps the existing bitmaps and their pixels. A zero side is ignored,
        // and the old pair stays.
        if (mWidth != width || mHeight != height) {
            if (width == 0 || height == 0) {
                return;
            }
            int length = mBitmaps.length;
            // recycle frees the old pair and zeroes the size fields before the new pair is
            // allocated.
            recycle();
            for (int i = 0; i < length; ++i) {
                mBitmaps[i] = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            }
            mWidth = width;
            mHeight = height;
        }
    }

    public void finishPaint() {
        // XOR with 1 flips the index between 0 and 1, so the board is always the other slot.
        mMasterPieceIndex ^= 1;
    }

    public Bitmap getDrawingBoard() {
        return mBitmaps[mMasterPieceIndex ^ 1];
    }

    public Bitmap getMasterPiece() {
        return mBitmaps[mMasterPieceIndex];
    }

}
