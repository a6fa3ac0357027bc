/*
 * Handles the hint and mask images of a picture area. onPictureParse copies the hint and mask
 * attribute paths onto the PictureArea. onPictureDecode later loads each non-empty path from the
 * assets into the area's PictureDrum, the mask with one bitmap config and the hint with another,
 * then tells the area its mask changed.
 */
package com.oppo.cobox.dataset.loader;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.oppo.cobox.dataset.PictureDrum;
import com.oppo.cobox.render.PictureArea;
import com.oppo.cobox.utils.Debugger;
import com.oppo.photoeffects.Config;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class VerticalPictureAreaParser extends PictureAreaParser {
    private static final String TAG = "VerticalPictureAreaParser";

    /**
     * Decodes in two passes over two opened streams. The first pass reads bounds only, after which
     * the consumed stream is closed. The second pass does a full decode with the requested config
     * and uses the buffer from getDecodingBuffer as scratch space. Returns null on an I/O error or
     * when decoding fails.
     */
    private Bitmap decodeBitmap(AssetManager assetManager, String assetPath, Bitmap.Config bitmapConfig) {
        final BitmapFactory.Options OPTIONS = new BitmapFactory.Options();
        Bitmap bitmap = null;
        InputStream inputStream = null;

        try {
            OPTIONS.inJustDecodeBounds = true;
            inputStream = assetManager.open(assetPath);
            BitmapFactory.decodeStream(inputStream, null, OPTIONS);

            if (inputStream != null) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException ex) {
                    Debugger.printTrace(TAG, "Cannot close inputstream.", ex);
                }
            }

            OPTIONS.inPreferredConfig = bitmapConfig;
            OPTIONS.inJustDecodeBounds = false;
            OPTIONS.inTempStorage = getDecodingBuffer();

            inputStream = assetManager.open(assetPath);
            bitmap = BitmapFactory.decodeStream(inputStream, null, OPTIONS);
        } catch (IOException ex) {
            Debugger.printTrace(TAG, "Cannot decode resource bitmap.", ex);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Debugger.printTrace(TAG, "Cannot close inputstream.", ex);
                }
            }

            if (OPTIONS.inBitmap != null && !OPTIONS.inBitmap.isRecycled()) {
                OPTIONS.inBitmap.recycle();
                OPTIONS.inBitmap = null;
            }
        }

        return bitmap;
    }

    @Override
    protected PictureArea onPictureDecode(PictureArea pictureArea, AssetManager assetManager) {
        // A null area is returned as is, and a null or empty path leaves that drum field
        // unchanged. notifyMaskInvalidate is called even when neither image was loaded.
        if (pictureArea != null) {
            final String MASK_SRC_PATH = pictureArea.getMaskSrc();
            final String HINT_SRC_PATH = pictureArea.getHintSrc();
            final PictureDrum PIC_DRUM = pictureArea.getPictureDrum();

            if (MASK_SRC_PATH != null && !MASK_SRC_PATH.isEmpty()) {
                PIC_DRUM.mMask = decodeBitmap(
                        assetManager,
                        MASK_SRC_PATH,
                        Config.Render.BITMAP_MASK_COLOR_SIZE);
            }

            if (HINT_SRC_PATH != null && !HINT_SRC_PATH.isEmpty()) {
                PIC_DRUM.mHint = decodeBitmap(
                        assetManager,
                        HINT_SRC_PATH,
                        Config.Render.BITMAP_DISPLAY_COLOR_SIZE);
            }

            pictureArea.notifyMaskInvalidate();
        }

        return pictureArea;
    }

    @Override
    protected PictureArea onPictureParse(PictureArea pictureArea, XmlPullParser parser) {
        // Lookups use no namespace and exact names. An absent attribute stores null, which
        // onPictureDecode then skips.
        final String HINT_SRC = parser.getAttributeValue(null, "hint");
        final String MASK_SRC = parser.getAttributeValue(null, "mask");

        pictureArea.setHintSrc(HINT_SRC);
        pictureArea.setMaskSrc(MASK_SRC);

        return pictureArea;
    }

}
