/*
 * Runs a photo-editor page that draws freehand doodles over an effect-processed photo. After
 * inflation it registers callbacks on the shared effect processor: each processed photo is shown
 * in the effect picture and its size is passed to the doodle overlay, balance-image results are
 * kept as a comparison photo, and cache resets wipe the doodle. The overlay's undo/redo state goes
 * to an outer listener, and its finished bitmaps go to the process commander. A touch down swaps
 * in the comparison photo and hides the overlay, and a touch up restores both. Brush width and
 * colour survive pause and resume through DataManager, and unloading commits a modified doodle
 * before both pictures are recycled.
 */
package com.oppo.photoeditor.view;

import android.content.Context;
import android.view.MotionEvent;

import com.oppo.cobox.animation.GestureAnimator;
import com.oppo.cobox.dataset.DataManager;
import com.oppo.cobox.dataset.Photo;
import com.oppo.cobox.dataset.PictureDrum;
import com.oppo.cobox.filter.EffectManager;
import com.oppo.cobox.filter.EffectProcessor;
import com.oppo.cobox.render.Page;
import com.oppo.cobox.render.view.DoodleSelectorPicture;
import com.oppo.cobox.render.view.DoubleBufferDoodleSelectorPicture;
import com.oppo.cobox.render.view.EffectPicture;
import com.oppo.cobox.utils.CloudUserActionStatistics;
import com.oppo.cobox.utils.Debugger;
import com.oppo.photoeditor.PhotoEditor;
import com.oppo.photoeditor.process.PhotoBitmap;
import com.oppo.photoeditor.process.PhotoEditorEffectProcessor;
import com.oppo.photoeditor.process.ProcessCommander;
import com.oppo.photoeffects.Config;

public class DoodlePage extends AbsPhotoEditorPage {

	private static final String TAG = "DoodlePage";

	/** 显示处理后图像 */
	private EffectPicture mEffectPicture = null;
	/** 显示涂鸦笔  */
	private DoodleSelectorPicture mDoodleSelectorPicture = null;
	/** 处理后的图像   */
	private Photo mEffectPhoto = null;
	/** 和效果比较根据的图片 */
	private Photo mComparePhoto = null;
	
	/**
	 * Cast from the manager's processor in onInflatedCompleted, the only place this field and the
	 * two picture fields are assigned.
	 */
	private PhotoEditorEffectProcessor mEffectProcesser = null;
	/**
	 * Reset to identity and attached to the effect picture; its drawing-out bound is given to the
	 * doodle overlay on every non-null processed photo.
	 */
	private GestureAnimator mEffectPictureAnimator = null;

	public DoodlePage(Context context) {
		super(context);
	}

	/**
	 * Receives the overlay's undo/redo enable changes; while null those changes are dropped.
	 */
	private DoodleSelectorPicture.OnDoodleChangedListener mDoodleChangedListener = null;

	public void setOnDoodlePageChangedListener(DoodleSelectorPicture.OnDoodleChangedListener listener) {
		mDoodleChangedListener = listener;
	}
	
	/** 保存在 DataManager 中的涂鸦参数 */
	public static class DoodleParamsData {
		/** 笔宽 */
		public float mDoodleLineWidth;
		/** 画笔颜色 */
		public int mDoodleColor;
	}
	
	/**
	 * Reports an operation only when the overlay says it is modified, so a touch that left no
	 * stroke is not counted.
	 */
	private void fireUserOperationEvent() {
		if (isPageModified())
			fireOnUserOperated();
	}

	@Override
	public boolean getPageEnabled() {
		// Before inflation there is no overlay, so the page reads as disabled.
		return mDoodleSelectorPicture != null ?
				mDoodleSelectorPicture.getEnabled() :
					false;
	}
	
	@Override
	public void setPageEnabled(boolean enabled) {
		if (mDoodleSelectorPicture != null) {
			mDoodleSelectorPicture.setEnabled(enabled);
		}
		
		// Every enable change also leaves compare mode, so a preview started by onDown cannot stay
		// on screen.
		hideComparePhoto();
	}
	
	@Override
	protected void onInflatedCompleted() {
		
		final EffectManager manager = EffectManager.getInstance();
		// Without an EffectManager instance nothing is wired, and every other method takes its
		// null branch.
		if (manager != null) {
		
			mEffectProcesser = (PhotoEditorEffectProcessor) manager.getEffectProcessor();
			mEffectPicture = (EffectPicture) findPictureById("doodle_effects_photo");
			mDoodleSelectorPicture = (DoubleBufferDoodleSelectorPicture) findPictureById("doodle_selector");
			mEffectPictureAnimator = new GestureAnimator();
			mEffectPictureAnimator.identity();
			mEffectPicture.setupAnimator(mEffectPictureAnimator);
			
			mEffectProcesser.setOnAfterEffectListener(new EffectProcessor.OnAfterEffectListener() {
				@Override
				public void onAfterEffected(Photo photo) {
					Debugger.d(TAG, "onAfterEffect : photo=" + photo);
					
					// The doodle is cleared when no photo was held before or the generation id
					// changed; a null photo counts as id 0. Example: held id 5, new id 5 keeps the
					// strokes; new id 6 clears them.
					boolean clearDoodle = mEffectPhoto == null || (mEffectPhoto.getGenerationId() != (photo != null ? photo.getGenerationId() : 0));
					
					// Stored even when null, so the next non-null photo is treated as new and
					// clears the doodle.
					mEffectPhoto = photo;	// ensure effect photo.

					if (mEffectPicture != null && photo != null) {
						final int width = photo.getWidth();
						final int height = photo.getHeight();
						
						// Skips the ratio on zero height to avoid dividing by zero; a 4000x3000
						// photo gives 1.333.
						if (height > 0) {
							setContentPhotoRatio((float) width / (float) height);
						}
						
						mEffectPicture.setImage(photo);
						mEffectPicture.postInvalidate();
						
						// for drawing out bounds
						mDoodleSelectorPicture.setOutBounds(mEffectPictureAnimator.getDrawingOutBound());
						mDoodleSelectorPicture.setPresentImageSize(width, height);
						
						// Clearing happens only inside the non-null branch, so a null photo leaves
						// the strokes until a real one arrives.
						if(clearDoodle)
							mDoodleSelectorPicture.clearDoodle();
						
						mDoodleSelectorPicture.postInvalidate();
					}
				}
			});
			
			mEffectProcesser.setOnBalanceImageListener(new PhotoEditorEffectProcessor.OnBalanceImageListener() {
				@Override
				public void onBalanceEffected(final Photo photo) {
					// Only stored here; it is shown when the next touch begins.
					mComparePhoto = photo;
				}
			});
			
			mEffectProcesser.setOnCacheResetListener(new EffectProcessor.OnCacheResetListener() {
				@Override
				public void onAllCacheReset() {
					if (mDoodleSelectorPicture != null) {
						mDoodleSelectorPicture.clearDoodle();
					}
				}
			});
			
			mDoodleSelectorPicture.setOnDoodleChangedListener(new DoodleSelectorPicture.OnDoodleChangedListener() {
				
				@Override
				public void setRedoEnable(boolean enable) {
					if (mDoodleChangedListener != null) {
						mDoodleChangedListener.setRedoEnable(enable);
					}
				}
				
				@Override
				public void setUndoEnable(boolean enable) {
					if (mDoodleChangedListener != null) {
						mDoodleChangedListener.setUndoEnable(enable);
					}
				}
				
				@Override
				public void onUserOperated() {
					// Operations are reported only while the page is enabled.
					if (getPageEnabled()) {
						fireUserOperationEvent();
					}
				}
				
				@Override
				public void onDoodleBitmapReady(PhotoBitmap photo) {
					final EffectManager manager = EffectManager.getInstance();
					if (manager != null) {
						final ProcessCommander commander = manager.getProcessCommander();
						if (commander != null) {
							// Sends the overlay's bitmap through the same commander call that
							// triggerSaveOperation uses.
							commander.doDoodle(photo);
						}
					}
				}
			});
		}
	}

	@Override
	public boolean isBusy() {
		// Always idle, which matches setOnBusyListener ignoring its listener.
		return false;
	}
	
	@Override
	public Photo getPhoto() {
		if (mEffectPicture != null) {
			final PictureDrum pd = mEffectPicture.getPictureDrum();
			if (pd != null) {
				// The photo currently held by the effect picture's drum. It is null before
				// inflation or when the drum is empty.
				return pd.mPhoto;
			}
		}
		
		return null;
	}
	
	@Override
	public void onPageLoaded() {
		CloudUserActionStatistics.getInstance().onPageLoaded(PhotoEditor.EffectType.Doodle);
		
		if (mDoodleSelectorPicture != null) {
			// Each load of the page starts with an empty doodle.
			mDoodleSelectorPicture.clearDoodle();
		}
	}
	
	@Override
	public void onPageUnloaded() {
		// Saving runs first, so the doodle bitmap is read before both pictures are recycled.
		triggerSaveOperation();
		if (mEffectPicture != null) {
			mEffectPicture.recycle();
		}
		if (mDoodleSelectorPicture != null) {
			mDoodleSelectorPicture.recycle();
		}
	}
	
	@Override
	public void onPageResume() {
		final DataManager manager = DataManager.getInstance();
		if (manager != null) {
			// Returns null until a pause has stored parameters; in that case the overlay keeps its
			// current brush.
			DoodleParamsData data = (DoodleParamsData) manager.peekUserDataSet("DoodleParamsData");
			if (data != null) {
				setDoodleParameters(data.mDoodleLineWidth, data.mDoodleColor);
			}
		}
	}
	
	@Override
	public void onPagePause() {
		final DataManager manager = DataManager.getInstance();
		if (manager != null && mDoodleSelectorPicture != null) {
			DoodleParamsData data = new DoodleParamsData();
			// The selector is set by onInflatedCompleted; like other methods, nothing is stored
			// while it is still null.
			data.mDoodleLineWidth = mDoodleSelectorPicture.getLineWidth();
			data.mDoodleColor = mDoodleSelectorPicture.getDoodleColor();
			manager.putUserDataSet("DoodleParamsData", data);
		}
	}
	
	@Override
	public void setPhotoBgAlpha(float value) {
		if (mEffectPicture != null) {
			mEffectPicture.setPhotoBgAlpha(value);
		}
	}
	
	@Override
	public float getPhotoBgAlpha() {
		if (mEffectPicture != null) {
			return mEffectPicture.getPhotoBgAlpha();
		} else {
			// Each getter below returns 0 before inflation.
			return 0;
		}
	}
	
	@Override
	public void setPhotoFgAlpha(float value) {
		if (mEffectPicture != null) {
			mEffectPicture.setPhotoFgAlpha(value);
		}
	}
	
	@Override
	public float getPhotoFgAlpha() {
		if (mEffectPicture != null) {
			return mEffectPicture.getPhotoFgAlpha();
		} else {
			return 0;
		}
	}
	
	@Override
	public void setPhotoScale(float scale) {
		if (mEffectPicture != null) {
			mEffectPicture.setPhotoScale(scale);
		}
	}
	
	@Override
	public float getPhotoScale() {
		if (mEffectPicture != null) {
			return mEffectPicture.getPhotoScale();
		} else {
			return 0;
		}
	}
	
	@Override
	public void setPhotoTranslationY(float value) {
		if (mEffectPicture != null) {
			mEffectPicture.setPhotoTranslationY(value);
		}
	}
	
	@Override
	public float getPhotoTranslationY() {
		if (mEffectPicture != null) {
			return mEffectPicture.getPhotoTranslationY();
		} else {
			return 0;
		}
	}
	
	@Override
	public void setPhotoAnimation(boolean open) {
		if (mEffectPicture != null) {
			mEffectPicture.setPhotoAnimation(open);
		}
		if (mDoodleSelectorPicture != null) {
			// Both pictures get the same animation flag so they move together.
			mDoodleSelectorPicture.setPhotoAnimation(open);
		}
	}

	public boolean revertDoodle() {
		if (mDoodleSelectorPicture != null) {
			
			// The statistic is sent only when an undo is possible, but undo is called either way
			// and its result returned.
			if (mDoodleSelectorPicture.canUndo()) {
				CloudUserActionStatistics.getInstance().onDoodleRevert();
			}
			
			return mDoodleSelectorPicture.undo() ;
		}
		return false;
	}
	
	public void setDoodleParameters(float lineWidth, int brushColor) {
		if (mDoodleSelectorPicture != null) {
			Debugger.d(TAG, "setDoodleParameters, lineWidth = "
					+ lineWidth + ", brushColor = " + brushColor);
			// Width and colour are applied before the appear/disappear triggers and the redraw.
			mDoodleSelectorPicture.setLineWidth(lineWidth);
			mDoodleSelectorPicture.setBrushColor(brushColor);
			
			mDoodleSelectorPicture.triggerSelectorAppear();
			mDoodleSelectorPicture.triggerSelectorDisappear();
			mDoodleSelectorPicture.postInvalidate();
			
			int[] colors = Config.DoodlePhotoEditor.COLOR_LIST;
			int index = 0;
			// Keeps the last matching entry. A colour not in the list reports index 0, the same as
			// the first entry. Example: a colour equal to entry 3 reports 3.
			for (int i = 0; i < colors.length; i++) {
				if (colors[i] == brushColor) {
					index = i;
				}
			}
			CloudUserActionStatistics.getInstance().onDoodleColorChanged(index, Config.DoodlePhotoEditor.COLOR_LIST.length);
		}
	}

	@Override
	public void triggerSaveOperation() {
		final EffectManager manager = EffectManager.getInstance();
		if (manager != null) {
			final ProcessCommander commander = manager.getProcessCommander();
			if (commander != null) {
				// Acts only on a modified doodle. Flushing comes before getDoodleBitmap, and
				// doDoodle comes before doEffectSaved, so the commander gets the bitmap before the
				// save event.
				if (mDoodleSelectorPicture != null && mDoodleSelectorPicture.isModified()) {
					mDoodleSelectorPicture.flushDoodle();
					commander.doDoodle(mDoodleSelectorPicture.getDoodleBitmap());
					commander.doEffectSaved(PhotoEditor.EffectType.Doodle);
				}
			}
		}
	}
	
	public boolean isPageModified() {
		// Returns false before inflation.
		return mDoodleSelectorPicture != null ? mDoodleSelectorPicture.isModified() : false;
	}
	
	@Override
	public void clearEffect() {
		if (mDoodleSelectorPicture != null) {
			mDoodleSelectorPicture.clearDoodle();
		}
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Touch down and touch up each return true for every event, pairing show and hide of the
		// comparison.
		showComparePhoto();
		return true;
	}
	
	@Override
	public boolean onUp(MotionEvent e) {
		hideComparePhoto();
		return true;
	}
	
	public void hideComparePhoto() {
		if (mEffectPicture != null) {
			mEffectPicture.hideCompareImage();
		}
		if (mDoodleSelectorPicture != null) {
			mDoodleSelectorPicture.setVisible(true);
		}
	}

	public void showComparePhoto() {
		if (mEffectPicture != null) {
			// Uses whatever the balance-image callback last stored, passing it on unchanged.
			mEffectPicture.setCompareImage(mComparePhoto);
			mEffectPicture.showCompareImage();
		}
		if (mDoodleSelectorPicture != null) {
			mDoodleSelectorPicture.setVisible(false);
		}
	}

	@Override
	public boolean undo() {
		if (mDoodleSelectorPicture != null) {
			return mDoodleSelectorPicture.undo();
		}
		return false;
	}

	@Override
	public boolean redo() {
		if (mDoodleSelectorPicture != null) {
			return mDoodleSelectorPicture.redo();
		}
		return false;
	}

	@Override
	public String getClassName() {
		return "DoodlePage";
	}

	@Override
	public void setFirstEnter(boolean enter) {
		// Only the effect picture takes the first-enter flag; the overlay is not told.
		if (mEffectPicture != null) {
			mEffectPicture.setFirstEnter(enter);
		}
	}
	
	@Override
	public void setOnBusyListener(Page.OnBusyListener listener) {

	}
}
