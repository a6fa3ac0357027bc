/*
 * Base for a long-screenshot frame buffer that stitches successive shots and paints overlays onto
 * the result. stitch runs under the shared lock: it chooses view or pixel stitching for each shot,
 * copies floating windows and system-bar bitmaps out of the shot's pool into this cache, and runs
 * the mode. It then reports, queues or releases the shot according to the session's outcome. The
 * drawing helpers place the status bar, navigation bar and floating windows using height,
 * navBarOffset and the display height. isAlive initializes lazily and recycle tears everything
 * down; subclasses supply createSnapshot and may hook canInit, onStitchResult, onFlush and
 * onRecycle.
 */
package app.cache.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import app.cache.BitmapCollection;
import app.cache.BitmapData;
import app.cache.FrameBuffer;
import app.cache.ModeController;
import app.edit.EditList;
import app.feature.FeatureFlag;
import app.feature.LongShotConfig.TimingParams;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import app.log.TimeFormat;
import app.longshot.LongshotContext;
import app.longshot.state.StateType;
import app.longshot.stitch.StitchMode;
import app.longshot.stitch.StitchSession;
import app.longshot.task.TaskType;
import app.talnoren.CaptureTarget;
import app.talnoren.ShotBuffer;
import app.shot.cache.BitmapList;
import app.shot.cache.FloatingShot;
import app.shot.cache.FloatingShotList;
import app.shot.cache.Shot;
import app.shot.cache.ShotPool;

import com.coloros.screenshot.common.impl.ImplExport;

import java.util.ArrayList;

import screenshot.longshot.LongshotScaler;

public abstract class LongshotCache implements FrameBuffer {
	
	protected final String tag = "[TalnoRen]" + AppLog.padTag(getClassName());
	
	/**
	 * Monitor for initialized, stitchCount and mode in isAlive, stitch, flush and recycle; each
	 * list field below is locked on itself instead.
	 */
	protected final Object lock = new Object[0];
	protected final BitmapCollection bitmaps = new BitmapCollection();
	protected final LongshotContext host;
	protected final String cacheName;
	protected final ImplExport logger;
	
	/**
	 * topFloats and statusBarBitmaps are filled only while height is still 0, i.e. on the first
	 * stitch; bottomFloats and navBarBitmaps are recycled and refilled on every stitch, so they
	 * hold only the latest ones.
	 */
	private final FloatingShotList topFloats = new FloatingShotList();
	private final FloatingShotList bottomFloats = new FloatingShotList();
	private final BitmapList statusBarBitmaps = new BitmapList();
	private final BitmapList navBarBitmaps = new BitmapList();
	
	protected int stitchCount = 0;
	protected int height = 0;
	protected int top = 0;
	/**
	 * Set by trimHeight to the height removed, it pushes the navigation bar down by that much when
	 * drawn.
	 */
	protected int navBarOffset = 0;
	private StitchMode mode = null;
	private boolean initialized = false;
	
	public LongshotCache(LongshotContext host, String name) {
		this.host = host;
		this.cacheName = name;
		this.logger = new ImplExport(host);
	}
	
	/**
	 * Skips silently on a null canvas or a null or recycled bitmap; with DEBUG_BMP_FLUSH on, each
	 * drawn bitmap is also exported under a timestamped prefix.
	 */
	private void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y, String prefix) {
		if (canvas != null && bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, x, y, null);
			if (FeatureFlag.DEBUG_BMP_FLUSH.isEnabled()) {
				String time = TimeFormat.formatMillis(System.currentTimeMillis());
				logger.exportBitmap("[Flush][" + time + "]" + prefix, bitmap);
			}
		}
	}
	
	/**
	 * Only the list's first bitmap is drawn; with area 0 it goes to y 0.
	 */
	private void drawFirstBitmap(Canvas canvas, BitmapList bitmaps, int area, String prefix, String action) {
		if (canvas == null || bitmaps.size() <= 0) {
			return;
		}
		
		Bitmap bitmap = bitmaps.get(0);
		boolean draw = true;
		
		// Anchor the bitmap to the bottom of the area when one is given
		int top = 0;
		// Example: area 2800, bitmap 150 high, offset 0 gives top 2650 and is drawn; offset 200
		// gives 2850, not below 2800, so nothing is drawn.
		if (area > 0) {
			top = area - bitmap.getHeight() + navBarOffset;
			draw = (top < area);
		}
		
		if (draw) {
			AppLog.logVerbose(LogCategory.CACHE, tag, action + prefix + "=top:" + top);
			drawBitmap(canvas, bitmap, 0, top, prefix);
		}
	}
	
	private StitchMode selectStitchMode(Shot shot) {
		if (isViewStitchable(shot)) {
			return StitchMode.VIEW;
		} else {
			return StitchMode.PIXEL;
		}
	}
	
	/**
	 * The shot is released unless the session's current frame holds the very same Bitmap instance
	 * as the shot's pool frame, compared by reference.
	 */
	private void releaseOnMismatch(Shot shot, StitchSession session) {
		BitmapData frame = session.getCurrentFrame();
		if (frame == null || shot.getOwner().getFrame().getBitmap() != frame.getBitmap()) {
			shot.release();
		}
	}
	
	/**
	 * The compare task gets the source path, match result, float windows and compare index 0, and
	 * runs with the configured COMPARE_DURATION.
	 */
	private void reportComparePixel(String path, boolean hasDuplicate, EditList edits) {
		AppLog.logVerbose(LogCategory.CACHE, tag, "startComparePixel : " + hasDuplicate);
		ConcurrentBundle bundle = new ConcurrentBundle();
		bundle.put("ShotIndex", path);
		bundle.put("StitchResult", hasDuplicate);
		bundle.put("FloatWindows", edits.getFloatWindows());
		bundle.put("CompareIndex", 0);
		TaskType.COMPARE.execute(bundle, TimingParams.COMPARE_DURATION.getValue());
	}
	
	private void collectTopFloats(ShotPool pool) {
		if (getHeight() == 0) {
			// These locals shadow the fields; each pool list is locked while iterating and each
			// field list is locked for every add.
			ArrayList<FloatingShot> topFloats = pool.getUnpinnedShots();
			synchronized (topFloats) {
				for (FloatingShot shot : topFloats) {
					synchronized (this.topFloats) {
						this.topFloats.add(shot);
					}
				}
			}
			// The pool's lists are released only after copying; the copies here are recycled later
			// in recycle or on the next stitch.
			pool.releaseUnpinned();
		}
		
		synchronized (bottomFloats) {
			bottomFloats.recycleAll();
		}
		ArrayList<FloatingShot> bottomFloats = pool.getPinnedShots();
		synchronized (bottomFloats) {
			for (FloatingShot shot : bottomFloats) {
				synchronized (this.bottomFloats) {
					this.bottomFloats.add(shot);
				}
			}
		}
		pool.releasePinned();
	}
	
	private void collectBottomBitmaps(ShotPool pool) {
		if (getHeight() == 0) {
			ArrayList<Bitmap> statusBarBitmaps = pool.getPrimaryBitmaps();
			synchronized (statusBarBitmaps) {
				for (Bitmap bitmap : statusBarBitmaps) {
					synchronized (this.statusBarBitmaps) {
						this.statusBarBitmaps.add(bitmap);
					}
				}
			}
			pool.clearPrimaryBitmaps();
		}
		
		synchronized (navBarBitmaps) {
			navBarBitmaps.recycleAll();
		}
		ArrayList<Bitmap> softkeyBitmaps = pool.getSecondaryBitmaps();
		synchronized (softkeyBitmaps) {
			for (Bitmap bitmap : softkeyBitmaps) {
				synchronized (navBarBitmaps) {
					navBarBitmaps.add(bitmap);
				}
			}
		}
		pool.clearSecondaryBitmaps();
	}
	
	/**
	 * VIEW needs both top and bottom edits; lacking either gives PIXEL.
	 */
	private boolean isViewStitchable(Shot shot) {
		EditList edits = shot.getEdits();
		if (!edits.hasTopEdits()) {
			return false;
		}
		if (!edits.hasBottomEdits()) {
			return false;
		}
		return true;
	}
	
	@Override
	public void trimTop(int top) {
		AppLog.logVerbose(LogCategory.CACHE, tag, "trimTop=" + top);
		setTopOffset(top);
	}
	
	/**
	 * First call where canInit agrees resets stitchCount and marks initialized; later calls return
	 * true with no work until recycle clears the flag. Returns false while canInit refuses.
	 */
	public final boolean isAlive() {
		boolean init = false;
		synchronized (lock) {
			if (initialized) {
				init = true;
			} else if (canInit()) {
				ShotUtils.logMemoryUsage(host, getClassName() + " init");
				stitchCount = 0;
				initialized = true;
				init = true;
			}
		}
		AppLog.logVerbose(LogCategory.CACHE, tag, "init=" + init);
		return init;
	}
	
	@Override
	public final void flush() {
		synchronized (lock) {
			onFlush();
		}
	}
	
	protected void drawFloats(Canvas canvas) {
		synchronized (topFloats) {
			for (FloatingShot topFloat : topFloats) {
				Rect bounds = topFloat.getBounds();
				Bitmap bitmap = topFloat.getBitmap();
				// Zero in this class because getHeight returns height, unless a subclass overrides
				// getHeight; a float is drawn when its bottom is not above the shifted origin.
				int topOffset = getHeight() - height;
				if ((bounds.bottom - topOffset) >= 0) {
					AppLog.logVerbose(LogCategory.CACHE, tag, "onDrawFloatLocked : AtTop=" + bounds);
					drawBitmap(canvas, bitmap, bounds.left, bounds.top - topOffset, "FloatT");
				}
			}
		}
		
		Display display = host.getSharedData().getDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getRealMetrics(metrics);
		int heightPixels = metrics.heightPixels;
		synchronized (bottomFloats) {
			for (FloatingShot bottomFloat : bottomFloats) {
				Rect bounds = bottomFloat.getBounds();
				Bitmap bitmap = bottomFloat.getBitmap();
				// Example: display 2400 high, image height 3000 gives -600, so a float with top
				// 2200 is drawn at 2800, keeping it at the image's bottom.
				int bottomOffset = heightPixels - height;
				if ((bounds.bottom - bottomOffset) >= 0) {
					AppLog.logVerbose(LogCategory.CACHE, tag, "onDrawFloatLocked : AtBottom=" + bounds);
					drawBitmap(canvas, bitmap, bounds.left, bounds.top - bottomOffset, "FloatB");
				}
			}
		}
	}
	
	@Override
	public final BitmapCollection getBitmaps() {
		synchronized (bitmaps) {
			return bitmaps;
		}
	}
	
	/**
	 * Status bar goes at y 0 from the live buffer, else from the first cached bitmap; the
	 * navigation bar is anchored to the bottom of getHeight().
	 */
	protected void drawSystemBars(Canvas canvas) {
		ShotBuffer statusBarBuffer = CaptureTarget.STATUS_BAR.getBuffer();
		if (statusBarBuffer.isVisible()) {
			Bitmap statusBarBitmap = statusBarBuffer.getBitmap();
			if (statusBarBitmap != null) {
				AppLog.logVerbose(LogCategory.CACHE, tag, "StatusBar" + "[CAPTURE]=" + "top:" + 0);
				drawBitmap(canvas, statusBarBitmap, 0, 0, "StatusBar");
			} else {
				synchronized (statusBarBitmaps) {
					drawFirstBitmap(canvas, statusBarBitmaps, 0, "StatusBar", "onDrawSystemLocked : ");
				}
			}
		}
		
		ShotBuffer navigationBarBuffer = CaptureTarget.NAVIGATION_BAR.getBuffer();
		LongshotScaler scaler = LongshotScaler.getInstance();
		boolean snapShot = scaler.isReady();
		// While scaling is active and the scaler is not ready, the unscaled bar buffer is used and
		// area and offset are divided by the scale; example: area 2800 at scale 0.5 becomes 5600.
		if(scaler.isScaleActive() && !snapShot) {
			navigationBarBuffer = CaptureTarget.NotSCALE_NAVIGATION_BAR.getBuffer();
		}
		if (navigationBarBuffer.isVisible()) {
			int area = getHeight();
			int offset = navBarOffset;
			if(scaler.isScaleActive() && !snapShot) {
				area = (int) (area/scaler.getLongshotScale());
				offset = (int) (offset/scaler.getLongshotScale());
			}
			
			Bitmap navigationBarBitmap = navigationBarBuffer.getBitmap();
			if (navigationBarBitmap != null) {
				int navigationBarHeight = navigationBarBitmap.getHeight();
				int top = area - navigationBarHeight + offset;
				if (top < area) {
					Canvas cvs = canvas;
					BitmapData snapshotBitmapData = null;
					Bitmap snapshotBitmap = null;
					// With no canvas, a snapshot of height minus (bar height minus offset) is
					// created and the bar is drawn at its bottom, with top recomputed from the
					// snapshot height.
					if (cvs == null) {
						snapshotBitmapData = createSnapshot(height - (navigationBarHeight - offset));
						if (snapshotBitmapData != null) {
							if(scaler.isScaleActive() && !snapShot) {
								top = (int) (snapshotBitmapData.getHeight()/scaler.getLongshotScale() - navigationBarBitmap.getHeight());
							} else {
								top = snapshotBitmapData.getHeight() - navigationBarBitmap.getHeight();
							}
							snapshotBitmap = snapshotBitmapData.getBitmap();
							cvs = new Canvas(snapshotBitmap);
						}
					}
					AppLog.logVerbose(LogCategory.CACHE, tag, "NavigationBar"
							+ "[CAPTURE]=" + "top:" + top + ":" + cvs);
					drawBitmap(cvs, navigationBarBitmap, 0, top, "NavigationBar");
					// When scaling is active, the painted snapshot replaces ModeController's
					// bitmap at its current index.
					if(scaler.isScaleActive() && snapshotBitmap  != null && !snapshotBitmap.isRecycled()) {
						ModeController.getInstance().getBitmaps().set(ModeController.getInstance().getCurrentIndex(),snapshotBitmap);
					}
				}
			} else {
				// No live bar bitmap: the first cached one is bottom-anchored to area.
				synchronized (navBarBitmaps) {
					drawFirstBitmap(canvas, navBarBitmaps, area, "NavigationBar",
							"onDrawSystemLocked : ");
				}
			}
		}
	}
	
	protected abstract BitmapData createSnapshot(int height);
	
	@Override
	public int getHeight() {
		return height;
	}
	
	/**
	 * Width of the stitched image: that of its first frame, 0 while it has none.
	 */
	public int getWidth() {
		synchronized (bitmaps) {
			BitmapData first = bitmaps.peekFirst();
			return first == null || first.getBitmap() == null ? 0 : first.getBitmap().getWidth();
		}
	}
	
	/**
	 * Unlike trimHeight, this leaves navBarOffset unchanged.
	 */
	public void setHeight2(int height) {
		AppLog.logVerbose(LogCategory.CACHE, tag, "setHeight=" + height);
		this.height = height;
	}
	
	@Override
	public int getTop() {
		return top;
	}
	
	/**
	 * Count, mode choice, mode start and collection of floats and bars happen before the session
	 * is known, so they still apply when stitching yields nothing.
	 */
	public final void stitch(Shot shot) {
		synchronized (lock) {
			stitchCount++;
			mode = selectStitchMode(shot);
			mode.start(host, this);
			
			ShotPool pool = shot.getOwner();
			collectTopFloats(pool);
			collectBottomBitmaps(pool);
			
			StitchSession context = mode.stitch(shot);
			if (context == null) {
				return;
			}
			
			// Only OBTAIN or SCROLL states go on; any other state just logs, and a changed top
			// activity abandons the result.
			if (host.getState() != StateType.OBTAIN && host.getState() != StateType.SCROLL) {
				AppLog.logVerbose(LogCategory.CACHE, tag, "longshot state error, need't stitch");
			} else {
				if (host.isTopChanged()) {
					AppLog.logVerbose(LogCategory.STITCH, tag, "stitch failed: topactivity is change");
					return;
				}
				onStitchResult(context);
				String path = context.getOutputPath();
				// A non-empty output path is treated as an error and wins over a stitched result;
				// the host is told whether pixel mode was used, except for patch shots.
				if (!TextUtils.isEmpty(path)) {
					host.reportError(path);
					releaseOnMismatch(shot, context);
				} else if (context.isStitched()) {
					if (!shot.isPatch()) {
						host.reportBottom(mode == StitchMode.PIXEL);
					}
					releaseOnMismatch(shot, context);
				} else {
					// Not stitched: the shot is queued, and a compare report is sent only when
					// compared and not scrolling.
					host.getTaskQueue().addShot(shot);
					if (context.isCompared()) {
						if (!host.isScrolling()) {
							reportComparePixel(
									context.getSourcePath(),
									context.isMatched(),
									context.getContext());
						}
					}
				}
			}
		}
	}
	
	protected void onStitchResult(StitchSession context) { }
	
	protected boolean canInit() {
		return true;
	}
	
	/**
	 * Does nothing before init. The context's cacheRecycling flag is set for the whole teardown and cleared at the end.
	 * Every StitchMode is reset, not only the current one.
	 */
	@Override
	public final void recycle() {
		synchronized (lock) {
			if (initialized) {
				host.setCacheRecycling(true);
				AppLog.logVerbose(LogCategory.CACHE, tag, "recycle");
				onRecycle();
				synchronized (topFloats) {
					topFloats.recycleAll();
				}
				synchronized (bottomFloats) {
					bottomFloats.recycleAll();
				}
				synchronized (statusBarBitmaps) {
					statusBarBitmaps.recycleAll();
				}
				synchronized (navBarBitmaps) {
					navBarBitmaps.recycleAll();
				}
				synchronized (bitmaps) {
					// Each frame is released with true before the collection is emptied.
					for (BitmapData bitmap : bitmaps) {
						bitmap.release(true);
					}
					bitmaps.clear();
				}
				for (StitchMode mode : StitchMode.values()) {
					mode.reset();
				}
				// With mode null and initialized false, the next isAlive reruns canInit.
				mode = null;
				stitchCount = 0;
				initialized = false;
				ShotUtils.logMemoryUsage(host, getClassName() + " recycle");
				host.setCacheRecycling(false);
			}
		}
	}
	
	protected void onRecycle() { }
	protected void onFlush() { }
	
	@Override
	public void trimHeight(int h) {
		AppLog.logVerbose(LogCategory.CACHE, tag, "trimHeight=" + h);
		// Example: height 3000 trimmed to 2800 sets navBarOffset 200.
		int offset = height - h;
		setNavBarOffset(offset);
		height = h;
	}
	
	protected void setTopOffset(int top) {
		this.top = top;
	}
	
	protected void setNavBarOffset(int offset) {
		this.navBarOffset = offset;
	}
}
