/*
 * Joins a list of MovieShotFile pages into one tall image on a caller's canvas. measureHeight
 * gives the total unscaled height: the full first-page rect for the first page and for checked
 * pages, and the rest rect for the others. stitch scales those rects by the sample factor taken
 * from bmRatio, draws each page at the canvas origin, and moves the canvas down by that page's
 * height. In global mode each page is decoded from its file into one reused bitmap; otherwise the
 * page's in-memory bitmap is used. stitchedBitmap and decodeOptions are shared state that stitch
 * must set up before any drawPage call and clears afterwards.
 */
package app.talnoren.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;

import app.log.AppLog;
import app.log.Logger2;
import app.log.NameProvider;
import data.MovieShotFile;
import data.MovieShotSelection;

import java.util.List;

/**
 *    滚动截屏拼图需要的工具类
 */
public class TalnoRenStitcher implements NameProvider {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ImplSceneStitch");
    /**
     * Exists only during stitch, and is null before and after it.
     */
    private Bitmap stitchedBitmap;
    /**
     * Shared across calls. stitch sets inSampleSize, inBitmap and inPreferredConfig before
     * drawing.
     */
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Clears no paint flags and adds anti-aliasing and bitmap filtering to the canvas.
     */
    DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * In global mode the file is decoded into stitchedBitmap through inBitmap, the return value is
     * ignored and stitchedBitmap is drawn. sourceRect is already in scaled coordinates in both
     * modes.
     */
    private void drawPage(Canvas canvas, MovieShotFile cache, Rect sourceRect, boolean isGlobal) {
        Rect destRect = null;
        Bitmap bitmap = cache.getBitmap();
        if (isGlobal) {
            BitmapFactory.decodeFile(cache.getFilePath(), decodeOptions);
            bitmap = stitchedBitmap;
        }

        // The destination matches the source size at the origin, so pages are not resized, and the
        // earlier translate places each page below the one before.
        destRect = new Rect(0, 0, sourceRect.width(), sourceRect.height());
        Logger2.debug(TAG, "drawTalnoren Original " + isGlobal + " isFull " + cache.isChecked() +" src: " + sourceRect + " dest: " + destRect);

        canvas.drawBitmap(bitmap, sourceRect, destRect, null);
        // The translation adds up and is not restored, so the caller's canvas is left moved down
        // by the total drawn height.
        canvas.translate(0, destRect.height());
    }

    /**
     * Total height is the first page plus, for each later cache, the full first-page height when
     * the checked flag is set, otherwise the rest height. Example: first 1000, rest 400, caches [any, full,
     * not full] gives 1000 + 1000 + 400 = 2400. Fails on an empty list.
     */
    public int measureHeight(List<MovieShotFile> cacheList, int bottom) {
        Point surfaceSize = cacheList.get(0).getSize();
        MovieShotSelection sel  = MovieShotSelection.getInstance();
        Rect firstPage = new Rect(sel.getDefaultRect());
        Rect otherPage = sel.getRestRect(bottom);

        int firstPageW  = firstPage.width();
        int firstPageH = firstPage.height();

        int pageH = firstPageH;
        for (int i = 1; i < cacheList.size(); i++) {
            pageH += cacheList.get(i).isChecked() ? firstPage.height() : otherPage.height();
        }
        Logger2.debug(TAG, "cache height:" + firstPage.height() + " width:" + firstPageW + " rest height:" + otherPage.height() + " width:" + otherPage.width() + "  total height:" + pageH
                + " first:" + surfaceSize.y + " " + surfaceSize.x );
        return pageH;
    }
    public void stitch(Canvas canvas, List<MovieShotFile> cacheList, int bottom, boolean isGlobal, float bmRatio) {
        canvas.setDrawFilter(drawFilter);
        MovieShotSelection sel  = MovieShotSelection.getInstance();
        final MovieShotFile cache = cacheList.get(0);
        Rect firstPage = new Rect(sel.getDefaultRect());
        Rect otherPage = sel.getRestRect(bottom);

        Logger2.debug(TAG, "startStitch first { top:" + firstPage.top + " bottom:" + firstPage.bottom + " height:" + firstPage.height() + "} rest { top:" + otherPage.top + " bottom:" + otherPage.bottom + " height:" + otherPage.height()+ " }" );
        // For bmRatio 0.5, round(2.0) gives a sample size of 2 and a scale of 0.5. For bmRatio
        // 0.4, round(2.5) gives 3 and a scale of about 0.333.
        decodeOptions.inSampleSize = Math.round(1 / bmRatio);
        float scaleFactor = 1.f / decodeOptions.inSampleSize;
        firstPage.scale(scaleFactor);
        otherPage.scale(scaleFactor);
        // Sized to the scaled first page, the largest source rect here, and created in RGB_565 to
        // match the decode config.
        stitchedBitmap = Bitmap.createBitmap(firstPage.width(), firstPage.height(), Bitmap.Config.RGB_565);
        decodeOptions.inBitmap =  stitchedBitmap;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        // The first page always uses the full rect. Later pages use the full rect when checked and
        // the rest rect otherwise, the same rule as measureHeight.
        drawPage(canvas, cache, firstPage, isGlobal);
        for (int i = 1; i < cacheList.size(); i++) {
            MovieShotFile mvc = cacheList.get(i);
            Rect sourceRect = mvc.isChecked() ? firstPage : otherPage;
            drawPage(canvas, mvc, sourceRect, isGlobal);
        }
        stitchedBitmap.recycle();
        stitchedBitmap = null;
        // Cleared so later decodes with these shared options never target the recycled bitmap.
        decodeOptions.inBitmap = null;
    }

    @Override
    public String getClassName() {
        // Returns the class's simple name, which differs from the "ImplSceneStitch" text in its
        // log tag.
        return TalnoRenStitcher.class.getSimpleName();
    }
}
