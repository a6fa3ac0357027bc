/*
 * Process-wide holder of preview bitmaps with their titles, status-bar buffers by capture target,
 * and pending bitmaps, each collection locked on itself. releaseAll empties them in order: pending
 * bitmaps, preview bitmaps, status bars. Each release recycles the held bitmaps or clears the
 * buffers before emptying the collection.
 */
package app.cache.impl;

import android.graphics.Bitmap;

import app.cache.BitmapData;
import app.log.AppLog;
import app.talnoren.BitmapUtils2;
import app.talnoren.CaptureTarget;
import app.talnoren.ShotBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewCache {
	private static final String TAG = "[TalnoRen]" + AppLog.padTag("LongshotPreviewCache");
	
	private final HashMap<BitmapData, Bitmap> bitmaps = new HashMap<>();
	private final HashMap<BitmapData, String> titles = new HashMap<>();
	private final HashMap<CaptureTarget, ShotBuffer> statusBars = new HashMap<>();
	private final List<Bitmap> pendingBitmaps = new ArrayList<>();
	
	public void releaseAll() {
		releasePendingBitmaps();
		releaseBitmaps();
		releaseStatusBars();
	}
	
	public void releasePendingBitmaps() {
		synchronized (pendingBitmaps) {
			pendingBitmaps.forEach(BitmapUtils2::recycleBitmap);
			pendingBitmaps.clear();
		}
	}
	
	public void releaseBitmaps() {
		synchronized (bitmaps) {
			bitmaps.entrySet().forEach(PreviewCache::releaseEntryBitmap);
			bitmaps.clear();
			// titles has no lock of its own and is emptied under the bitmaps monitor, alongside
			// its map.
			titles.clear();
		}
	}
	
	public void releaseStatusBars() {
		synchronized (statusBars) {
			statusBars.entrySet().forEach(PreviewCache::releaseEntryStatus);
			statusBars.clear();
		}
	}
	
	private PreviewCache() {}
	
	/**
	 * The JVM creates the instance when this holder class is first used by getInstance, giving
	 * lazy creation without explicit locking.
	 */
	private static class SingletonHolder {
		private static PreviewCache instance = new PreviewCache();
	}
	
	public static PreviewCache getInstance() {
		return PreviewCache.SingletonHolder.instance;
	}
	
	private static void releaseEntryBitmap(Map.Entry entry) {
		Bitmap o = (Bitmap) entry.getValue();
		BitmapUtils2.recycleBitmap(o);
	}
	
	/**
	 * Status-bar values are cleared rather than recycled; the map itself is emptied afterwards by
	 * the caller.
	 */
	private static void releaseEntryStatus (Map.Entry entry) {
		ShotBuffer o = (ShotBuffer) entry.getValue();
		o.clear();
	}
}
