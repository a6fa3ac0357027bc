/*
 * Static helpers for Android bitmaps: clearing, copying, downsampling, centre-crop resizing,
 * evening out odd dimensions, decoding from a content URI and saving to a file. Decoding reads the
 * image bounds first, asks ImageUtils for a sample size and a scale, then decodes and rescales
 * when needed. resizeAndCropCenter also takes its scale from ImageUtils. The methods share no
 * state and work only on their arguments. Failures are reported through Debugger, which logs only
 * when its enable flag is set.
 */
package com.oppo.cobox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.oppo.photoeditor.process.PhotoBitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * 清空Bitmap
     *
     * @param bitmap 待清空的Bitmap
     * @return 清空后的Bitmap
     */
    public static Bitmap clearBitmap(Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }
        // Drawing through a Canvas needs a mutable bitmap, because the Canvas constructor throws
        // for an immutable one, so callers must pass a mutable bitmap.
        Canvas canvas = new Canvas(bitmap);
        // CLEAR mode ignores the colour and sets every pixel, alpha included, to zero. The same
        // bitmap object comes back fully transparent; no new one is made.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        return bitmap;
    }

    /**
     * 根据指定的URI，从文件中读取Bitmap
     *
     * @param context 上下文
     * @param uri 目标URI
     * @return 解码后的Bitmap
     */
    public static Bitmap decodeBitmapFromUri(Context context, Uri uri) throws IOException {
        // Passes no target shape and no caller options, so the target falls back to the image's
        // own bounds.
        return decodeBitmapFromUri(context, uri, null, null);
    }

    /**
     * 将指定Bitmap缩小指定的比例返回缩小后的 {@link com.oppo.photoeditor.process.PhotoBitmap}<br>
     * 如果源Bitmap的尺寸为W*H<br>
     * 返回的Bitmap的尺寸为 (W/scale)*(H/scale)<br>
     * 例如，如果想要返回源Bitmap的4倍缩小的Bitmap，则scale=4<br>
     *
     * @param bitmap 源Bitmap
     * @param scale 缩放的比例
     * @return 缩小后的Bitmap
     */
    public static PhotoBitmap downsampleBitmap(PhotoBitmap bitmap, float scale) {
        // A null source gives zero sizes here and a null result below, and nothing is allocated.
        float srcWidth = (null != bitmap) ? bitmap.getWidth() : 0;
        float srcHeight = (null != bitmap) ? bitmap.getHeight() : 0;

        float dstWidth = srcWidth / scale;
        float dstHeight = srcHeight / scale;

        PhotoBitmap dstPhotoBitamp = null;

        if (null != bitmap) {
            // A scale of exactly 1 takes another route: the whole PhotoBitmap is drawn through its
            // own draw method into one new bitmap of the same size, so the result holds a single
            // bitmap even when the source holds several.
            if (Float.compare(scale, 1.0f) == 0) {
                Bitmap dstBitmap = Bitmap.createBitmap((int) srcWidth, (int) srcHeight,
                        bitmap.getConfig());

                Canvas dstCanvas = new Canvas(dstBitmap);
                bitmap.draw(dstCanvas, null, null);

                List<Bitmap> dstList = new ArrayList<Bitmap>();
                dstList.add(dstBitmap);

                dstPhotoBitamp = new PhotoBitmap(dstList, bitmap.getSystemBars());
            } else {
                // The clamp keeps createScaledBitmap from getting a zero size. For example,
                // 1000x750 at scale 4 gives 250x187.5, which is truncated to 250x187. At scale
                // 2000 it gives 0.5x0.375, which is clamped to 1x1.
                dstWidth = Math.max(dstWidth, 1.f);
                dstHeight = Math.max(dstHeight, 1.f);

                List<Bitmap> dstList = new ArrayList<Bitmap>();
                List<Bitmap> srcList = bitmap.getBitmaps();
                // Holding the list's monitor while iterating stops other code that synchronizes on
                // the same list from changing it mid-loop. Every entry is scaled to the same size
                // with filtering.
                synchronized (srcList) {
                    for (Bitmap srcBitmap : srcList) {
                        Bitmap dstBitmap = Bitmap.createScaledBitmap(srcBitmap, (int) dstWidth,
                                (int) dstHeight, true);
                        dstList.add(dstBitmap);
                    }
                }
                dstPhotoBitamp = new PhotoBitmap(dstList, bitmap.getSystemBars());
            }
        }
        return dstPhotoBitamp;
    }

    /**
     * 指定原图的尺寸，获得模糊预览的适宜缩放比例
     *
     * @param width 原图宽度
     * @param height 原图高度
     * @return 适宜的模糊预览缩放比例
     */
    public static float getAdviseBlurPreviewScale(Context context, int width, int height) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowMgr = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowMgr.getDefaultDisplay().getMetrics(metrics);

        float screenHeight = metrics.heightPixels;
        float screenWidth = metrics.widthPixels;
        // The image height is always fitted to the screen height. The width is fitted two ways, as
        // is and as if rotated (image height against screen width), and the larger of the two
        // capped fits wins. For a 1080x1920 screen and a 4000x3000 image: ratioY is 0.64, ratioX
        // is min(0.27, 0.64) = 0.27, rotatedRatioX is min(0.36, 0.64) = 0.36, and the result is
        // 0.36.
        float ratioY = screenHeight / height;
        float ratioX = Math.min(screenWidth / width, ratioY);
        float rotatedRatioX = Math.min(screenWidth / height, ratioY);
        return Math.max(ratioX, rotatedRatioX);
    }

    /**
     * 指定原图的尺寸，获得马赛克预览的适宜缩放比例
     *
     * @param width 原图宽度
     * @param height 原图高度
     * @return 适宜的马赛克预览缩放比例
     */
    public static float getAdviseMosaicPreviewScale(Context context, int width,
            int height) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowMgr = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowMgr.getDefaultDisplay().getMetrics(metrics);

        float screenHeight = metrics.heightPixels;
        float screenWidth = metrics.widthPixels;
        // This is the same computation as getAdviseBlurPreviewScale, so both previews get equal
        // scales for the same image and screen.
        float ratioY = screenHeight / height;
        float ratioX = Math.min(screenWidth / width, ratioY);
        float rotatedRatioX = Math.min(screenWidth / height, ratioY);
        return Math.max(ratioX, rotatedRatioX);
    }

    /**
     * 重整图像到一个正方形，如果原图像是长方形，则从中间裁剪
     *
     * @param source 源图像
     * @param length 目标正方形边长
     * @param recycle 是否自动回收源图像
     * @return 重整后的图像，无需缩小时直接返回源图像
     */
    public static Bitmap resizeAndCropCenter(Bitmap source, int length, boolean recycle) {
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        float scale = ImageUtils.scaleImage((float) srcWidth, (float) srcHeight, (float) length,
                (float) length,
                1);
        if (srcWidth == length && srcHeight == length) {
            return source;
        }
        // Only shrinking is done. When ImageUtils reports a scale of 1 or more, the source comes
        // back as it is, not squared, and it is not recycled.
        if (scale >= 1) {
            return source;
        }
        Bitmap dstbmp = Bitmap.createBitmap(length, length, source.getConfig());
        Canvas canvas = new Canvas(dstbmp);
        // The shift centres the scaled image by half the difference between the side length and
        // its scaled size. The shift is negative along the longer side, so the overflow is cut
        // equally from both ends. For a 400x200 source, length 100 and a scale of 0.5, the scaled
        // size is 200x100 and the offset is (-50, 0), which keeps the middle half of the width.
        canvas.translate((length - srcWidth * scale) * 0.5f, (length - srcHeight * scale) * 0.5f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        // The source is recycled only here, after it has been drawn, because the early returns
        // hand the source itself back.
        if (recycle) {
            source.recycle();
        }
        return dstbmp;
    }

    /**
     * 保存图像
     *
     * @param cxt 上下文
     * @param bitmap 待保存图像
     * @param dir 保存图像后得文件夹
     * @param fileName 保存图像文件名
     * @param format 保存图像的格式{@link Bitmap.CompressFormat}
     * @return 保存成功图像后得文件，保存失败则返回null
     * @throws IOException 无法创建图像文件则抛出异常
     */
    public static File saveBitmap(Context cxt, Bitmap bitmap, File dir,
            String fileName, CompressFormat format) throws IOException {
        // A null directory falls back to the app cache directory. A missing path is created. A
        // path that exists as a plain file is deleted and made again as a directory.
        if (null == dir) {
            dir = cxt.getCacheDir();
        } else if (!dir.exists()) {
            dir.mkdirs();
        } else if (dir.isFile()) {
            // 如果是个文件而非文件夹，则先删除之，再重新建立file
            boolean deleteResult = dir.delete();
            boolean mkResult = dir.mkdirs();
            Debugger.v(TAG, "directory is a file, we delete it and recreate the directory! "
                    + "deleteResult = " + deleteResult + ", mkResult = " + mkResult);
        }

        // The extension is chosen from the format, and any other format value leaves the name
        // without one.
        switch (format) {
            case JPEG:
                fileName += ".jpg";
                break;
            case PNG:
                fileName += ".png";
                break;
            case WEBP:
                fileName += ".bmp";
                break;
            default:
                break;
        }

        FileOutputStream out = null;
        File f = null;
        boolean result = false;
        boolean fileNotFound = false;

        try {
            f = new File(dir, fileName);
            out = new FileOutputStream(f);
            // Quality 90 is passed for every format, and lossless PNG ignores it. result stays
            // false when compress returns false or anything throws.
            result = bitmap.compress(format, 90, out);
        } catch (FileNotFoundException e) {
            // A file that cannot be opened is only flagged here, so the close-and-delete cleanup
            // below still runs before the exception is thrown again.
            fileNotFound = true;
        } catch (Exception e) {
            // Any other exception, such as a null bitmap, is logged and becomes a null return
            // instead of an exception.
            Debugger.printTrace(TAG, "[saveBitmap] Cannot compress bitmap.", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Debugger.printTrace(TAG, "[saveBitmap] Cannot close output stream after saving bitmap", e);
                }
            }
            // Any failed save, thrown or not, deletes the file the stream may already have
            // created, so no partial image is left. f is null only if building the File itself
            // threw.
            if (!result) {
                Debugger.e(TAG, "[saveBitmap] Saving bitmap failed, delete pre-created file: " + f);
                if (f != null && !f.delete()) {
                    Debugger.e(TAG, "[saveBitmap] Saving bitmap failed, delete pre-created file fail");
                }
            }
        }

        // This is thrown after the cleanup, so a file that cannot be opened reaches the caller as
        // FileNotFoundException, while other failures return null.
        if (fileNotFound) {
            throw new FileNotFoundException("file is not exist!");
        }
        return result ? f : null;
    }

    /**
     * Any odd dimension is reduced by one pixel by scaling, not cropping, so both sides become
     * even. For example, 1081x1920 becomes 1080x1920. A bitmap that is already even, or null, is
     * returned as the same reference.
     */
    public static Bitmap translate2NearEvenWidthBitmap(Bitmap src) {
        if (src != null) {
            int bitmapWidth = src.getWidth();
            int bitmapHeight = src.getHeight();
            int dstWidth;
            int dstHeight;
            if ((bitmapWidth % 2) != 0) {
                dstWidth = bitmapWidth - 1;
            } else {
                dstWidth = bitmapWidth;
            }
            if ((bitmapHeight % 2) != 0) {
                dstHeight = bitmapHeight - 1;
            } else {
                dstHeight = bitmapHeight;
            }
            // A new bitmap is made only when a side changed. The source is not recycled, so the
            // caller still owns it.
            if (bitmapWidth != dstWidth || bitmapHeight != dstHeight) {
                return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
            }
        }
        return src;
    }

    /**
     * 根据指定的URI和目标尺寸，从文件中读取Bitmap<br>
     * 读取过程中对操作{@link BitmapFactory.Options}的值会被覆盖<br>
     *
     * @param context 上下文
     * @param uri 目标URI
     * @param inputShape 目标尺寸(为NULL则使用原图尺寸)
     * @return 解码后的Bitmap
     */
    public static Bitmap decodeBitmapFromUri(Context context, Uri uri, Rect inputShape,
            BitmapFactory.Options opts) throws IOException {
        // The URI is opened read-only through the content resolver, and the same descriptor serves
        // both decode passes below.
        ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver()
                .openFileDescriptor(uri, "r");

        if (parcelFileDescriptor == null) {
            Debugger.e(TAG, "ERROR : fileDescriptor is null [" + uri + "]");
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes bounds only: no pixels are allocated, but outWidth and outHeight
        // receive the full image size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);

        Rect shape = inputShape;
        if (null == shape) {
            shape = new Rect(0, 0, options.outWidth, options.outHeight);
        }

        int destW = shape.width();
        int destH = shape.height();

        // ImageUtils derives both values from the full size and the target size. The sample size
        // shrinks the decode itself, and the scale is applied to the decoded bitmap afterwards.
        int materialSampling = ImageUtils.adviseSamplaSize(options.outWidth, options.outHeight,
                destW,
                destH);
        float materialScale = ImageUtils.adviseImageScale(options.outWidth, options.outHeight,
                destW,
                destH);

        BitmapFactory.Options readOpts;
        if (null != opts) {
            // The caller's options object gets the three fields below set in place, and the decode
            // fills its out fields, so the caller can read the decoded size afterwards.
            readOpts = opts;
        } else {
            readOpts = options;
        }
        readOpts.inJustDecodeBounds = false;
        readOpts.inSampleSize = materialSampling;
        readOpts.inPreferredConfig = Config.ARGB_8888;

        Bitmap imageBitmap = BitmapFactory.decodeFileDescriptor(
                parcelFileDescriptor.getFileDescriptor(), null, readOpts);

        // The descriptor is closed once decoding is done. A failed decode leaves imageBitmap null,
        // and null is returned.
        parcelFileDescriptor.close();

        // After the second decode, outWidth and outHeight hold the subsampled size, so the scale
        // applies to that. For example, a 4000x3000 image decoded with sample size 2 is 2000x1500,
        // and a scale of 0.5 targets 1000x750.
        int imageTargetWidth = (int) (readOpts.outWidth * materialScale);
        int imageTargetHeight = (int) (readOpts.outHeight * materialScale);

        if (null != imageBitmap && !imageBitmap.isRecycled()) {
            if (imageTargetWidth != readOpts.outWidth || imageTargetHeight != readOpts.outHeight) {
                // The bitmap is rescaled only when the target differs from the decoded size and
                // exceeds the target shape on at least one side. Otherwise the sampled bitmap is
                // returned. The replaced intermediate bitmap is recycled.
                if (imageTargetWidth > destW || imageTargetHeight > destH) {
                    Bitmap dstBitmap = Bitmap.createScaledBitmap(imageBitmap, imageTargetWidth,
                            imageTargetHeight, true);
                    imageBitmap.recycle();
                    imageBitmap = dstBitmap;
                }
            }
        }

        return imageBitmap;
    }

    /**
     * 复制指定的Bitmap，如果无法获取Bitmap本身的Config，则复制为ARGB_8888格式
     *
     * @param src 待复制的源Bitmap
     * @return 复制好的新Bitmap
     */
    public static Bitmap copyBitmap(Bitmap src) {
        if (null == src) {
            return null;
        }
        // The copy is mutable. getConfig gives null for formats outside the public enum, and in
        // that case the copy uses ARGB_8888.
        return src.copy(src.getConfig() != null ? src.getConfig() : Config.ARGB_8888, true);
    }

    /**
     * 混合color的alpha通道，使用alpha来递减
     *
     * @param color 原始Color值
     * @param alpha 混合alpha值
     * @return 混合后的Color值
     */
    public static int mixAlphaToColor(int color, int alpha) {
        // The source alpha is multiplied by alpha/255, truncated, and shifted back over the
        // untouched RGB bits. The unsigned shift keeps a high source alpha from going negative.
        // For example, color 0x80FF0000 with alpha 128 gives 128/255 * 128/255 * 255, about 64.25,
        // truncated to 64, so the result is 0x40FF0000.
        return (int) ((color >>> 24) / 255.f * (alpha / 255.f) * 255f) << 24 | color & 0x00FFFFFF;
    }

}
