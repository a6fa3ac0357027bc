/*
 * Renders a group of child Renderables as one node. It keeps the children sorted and forwards
 * transform updates, drawing, overlay drawing and touch events to each of them, all wrapped in its
 * own transform. On the first updateTransform after construction or a layout request, layoutSelf
 * fits and centres the layout inside the current canvas size, blending between the fit scales for
 * the start and destination canvas sizes. A GestureRecognizer, built lazily once a CoBox is set,
 * is shared with every child added later. The Solution reference and the three CollageView
 * listeners let subclasses report loading, content changes and user operations.
 */
package com.oppo.cobox.render;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;

import com.oppo.cobox.dataset.Solution;
import com.oppo.cobox.kernel.Transform;
import com.oppo.cobox.utils.Debugger;
import com.oppo.cobox.utils.ImageUtils;
import com.oppo.cobox.view.CollageView;
import com.oppo.photoeffects.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Layout extends Renderable {

	// Constant
	private static final int DEBUG_TEXT_OFFSET = 30;

	private String mSolutionName = null;
	private List<Renderable> mRenderableList = null;
	private RenderableSorter<Renderable> mRenderableSorter = null;
	/**
	 * Cleared by requestLayout, requestPostLayout or setLayoutedFlag. layoutSelf does its fit only
	 * while this is false, and sets it to true first.
	 */
	private boolean mHasLayouted = false;

	private GestureRecognizer mGestureRecognizer = null;
	/**
	 * Receives the transform computed by layoutSelf through set; subclasses read it through
	 * getLayoutedTransform.
	 */
	private Transform mLayoutedTransform = null;
	private Solution mSolutionRef = null;
	private Handler mMainThreadHandler = null;
	private CollageView.OnSolutionLoadedCompletedListener mOnSolutionLoadedCompletedListener = null;
	private CollageView.OnContentChangedListener mOnContentChangedListener = null;
	private CollageView.OnUserOperatedListener mOnUserOperatedListener = null;

	public Layout(Context context) {
		super(context);
		mRenderableSorter = new RenderableSorter<Renderable>();
		mRenderableList = new ArrayList<Renderable>();
		mLayoutedTransform = new Transform();

	}

	/**
	 * The engine must be non-null. setCoBox here also sets the depth and registers the layout with
	 * the gesture recognizer.
	 */
	public Layout(CoBox engine) {
		this(engine.getContext());
		setCoBox(engine);
	}

	/**
	 * Marks this layout and, through dispatch, each child as not ready, so a layout that has been
	 * re-parented is not treated as ready until it is marked again.
	 */
	private void resetReadyToRenderFlags() {
		notReadyToRender();
		for (Renderable sub : mRenderableList) {
			sub.dispatchResetReadyToRenderEvent();
		}
	}

	/**
	 * Null is ignored. The recognizer is created before the child is wired, so the child receives
	 * the shared instance; if no CoBox is set yet, it receives null. The list is re-sorted after
	 * every add, so insertion order is not kept.
	 */
	public void addRenderable(Renderable renderable) {
		if (renderable == null) {
			return;
		}
		Debugger.i(TAG, "addRenderable : " + renderable.getClassName());
		attachToGestureListener(renderable);

		mRenderableList.add(renderable);
		renderable.setParent(this);
		renderable.setCoBox(getCoBox());
		renderable.setGestureRecognizer(mGestureRecognizer);

		onRenderableAdded(renderable);
		sortRenderable();
	}

	protected void attachToGestureListener(Renderable renderable) {
		checkGesturer();
		if (mGestureRecognizer != null) {
			mGestureRecognizer.registerGestureListener(renderable);
		}
	}

	/**
	 * Creates the recognizer once, and only when a CoBox is present, with smoothing off and the
	 * centre point as both pivots. With no engine the field stays null and attachToGestureListener
	 * skips registration.
	 */
	protected final void checkGesturer() {
		if (mGestureRecognizer == null) {
			CoBox engine = getCoBox();
			if (engine != null) {
				mGestureRecognizer = new GestureRecognizer(engine.getContext());
				mGestureRecognizer
						.setLongPressEnabled(Config.Gesture.getLongPressEnable());
				mGestureRecognizer.setRotateSmoothEnabled(false);
				mGestureRecognizer.setScaleSmoothEnabled(false);
				mGestureRecognizer.setCenterPointAsRotatePivot(true);
				mGestureRecognizer.setCenterPointAsScalePivot(true);
				setGestureRecognizer(mGestureRecognizer);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Because |= does not short-circuit, every child sees the event even after one has handled
		// it; the layout's own onTouchEvent runs only when no child handled it.
		boolean handled = false;
		for (Renderable sub : mRenderableList) {
			handled |= sub.dispatchTouchEvent(event);
		}
		return !handled ? onTouchEvent(event) : handled;
	}

	/**
	 * Searches direct children only and returns the first Picture whose ID equals id, or null when
	 * none does.
	 */
	protected Picture findPictureById(String id) {
		for (Renderable sub : mRenderableList) {
			if (sub instanceof Picture) {
				Picture pic = (Picture) sub;
				if (pic.getID().equals(id)) {
					return pic;
				}
			}
		}
		return null;
	}

	protected void fireOnContentChanged() {
		if (mOnContentChangedListener != null) {
			mOnContentChangedListener.onContentChangedListener();
		}
	}

	/**
	 * The layout is marked ready before the listener is notified.
	 */
	protected void fireOnSolutionLoadedCompleted() {
		readyToRender();
		if (mOnSolutionLoadedCompletedListener != null) {
			mOnSolutionLoadedCompletedListener.onSolutionLoadedCompleted();
		}
	}

	protected void fireOnUserOperated() {
		if (mOnUserOperatedListener != null) {
			mOnUserOperatedListener.onUserOperated();
		}
	}

	/**
	 * Runs once per layout request. The fit area loses 1.84% of the canvas height: 0.9816 is the
	 * matching factor in the fit scales, and 0.0092 places half that margin above. It returns
	 * false in every case, so the result of updateTransform comes only from the children.
	 */
	protected boolean layoutSelf() {
		boolean ret = false;
		if (!mHasLayouted) {
			mHasLayouted = true;
			Transform transform = this.getTransform();
			Environment environment = getEnvironment();
			float selfWidth = transform.getWidth();
			float selfHeight = transform.getHeight();
			float width = environment.mCanvasSize.mCurrent.getWidth();
			float height = environment.mCanvasSize.mCurrent.getHeight();
			float startWidth = environment.mCanvasSize.mStart.getWidth();
			float startHeight = environment.mCanvasSize.mStart.getHeight();
			float destWidth = environment.mCanvasSize.mDestination.getWidth();
			float destHeight = environment.mCanvasSize.mDestination.getHeight();

			// The horizontal offset is zero, so layoutWidth equals the canvas width.
			float offsetTop = width * 0.00f;
			float offsetBottom = height * 0.0184f;
			float layoutWidth = width - offsetTop;
			float layoutHeight = height - offsetBottom;

			float diffWidth = Math.abs(destWidth - startWidth);
			float diffHeight = Math.abs(destHeight - startHeight);
			// fit inside the canvas, leaving a small vertical margin
			float startFitScale = ImageUtils.scaleImage(selfWidth, selfHeight,
					startWidth * 1.0f, startHeight * 0.9816f, 2);
			float destFitScale = ImageUtils.scaleImage(selfWidth, selfHeight,
					destWidth * 1.0f, destHeight * 0.9816f, 2);
			// interpolate the scale along the dimension that changes most
			if (diffWidth > diffHeight) {
				// Linear blend between the start and destination fit scales. Example: start width
				// 1000, destination 2000, current 1500 gives gain 0.5, halfway between the two. If
				// start and destination are equal on both axes the destination fit scale is used.
				float gain = (width - startWidth) / (destWidth - startWidth);
				transform.mScale = startFitScale
						+ ((destFitScale - startFitScale) * gain);
			} else {
				// A zero height change would leave the division undefined, so a gain of 1 picks
				// the destination scale.
				float gain = diffHeight == 0 ? 1.0f : (height - startHeight)
						/ (destHeight - startHeight);
				transform.mScale = startFitScale
						+ ((destFitScale - startFitScale) * gain);
			}
			float realWidth = selfWidth * transform.mScale;
			float realHeight = selfHeight * transform.mScale;
			// Centres the scaled size. With a canvas height of 1000 the layout height is 981.6, so
			// a layout 900 high after scaling gets top 9.2 + 40.8 = 50.
			transform.mTranslate.left = offsetTop + ((layoutWidth - realWidth) / 2.0f);
			transform.mTranslate.right = transform.mTranslate.left
					+ selfWidth;
			transform.mTranslate.top = (height * 0.0092f)
					+ ((layoutHeight - realHeight) / 2.0f);
			transform.mTranslate.bottom = transform.mTranslate.top
					+ selfHeight;

			this.mLayoutedTransform.set(transform);
		}
		return ret;
	}

	@Override
	public boolean onDraw(Canvas canvas) {
		boolean invalidated = false;
		Transform transform = this.getTransform();
		// drawDebug runs before concat, so it draws in the parent's coordinates. The full canvas
		// matrix after concat is stored in mRenderMatrix before updateAABBBox, and children draw
		// inside this transform until restore.
		canvas.save();
		drawDebug(canvas);
		canvas.concat(transform.computeTransformMatrix());
		canvas.getMatrix(transform.mRenderMatrix);
		transform.updateAABBBox();

		// Every child draws, and the result is true if any child's draw returned true.
		for (Renderable sub : mRenderableList) {
			invalidated |= sub.draw(canvas);
		}
		canvas.restore();

		return invalidated;
	}

	@Override
	public boolean onDrawOverlay(Canvas canvas) {
		boolean invalidated = false;
		Transform transform = getTransform();
		// Uses the same matrix handling as onDraw, so overlay children share the layout's
		// transform.
		canvas.save();
		drawDebug(canvas);
		canvas.concat(transform.computeTransformMatrix());

		canvas.getMatrix(transform.mRenderMatrix);
		transform.updateAABBBox();

		for (Renderable sub : mRenderableList) {
			invalidated |= sub.drawOverlay(canvas);
		}

		canvas.restore();
		return invalidated;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached when no child handled the event. It reports a content change and invalidates
		// before passing the event to the shared recognizer.
		fireOnContentChanged();

		checkGesturer();
		invaliate();
		return mGestureRecognizer.onTouchEvent(event);
	}

	@Override
	public final void recycle() {
		// Drops the solution, so isValid turns false, then recycles each child; the children stay
		// in the list.
		mSolutionRef = null;
		for (Renderable sub : mRenderableList) {
			sub.recycle();
		}
	}

	/**
	 * Clearing the flag makes the next updateTransform recompute the fit. requestPostLayout
	 * differs only in calling postInvalidate.
	 */
	public final void requestLayout() {
		mHasLayouted = false;
		invaliate();
	}

	public final void requestPostLayout() {
		mHasLayouted = false;
		postInvalidate();
	}

	@Override
	protected void setCoBox(CoBox engine) {
		super.setCoBox(engine);
		// Depth -100 is set each time a CoBox is attached, and the layout registers itself so that
		// its own touches reach the recognizer.
		this.getTransform().setDepth(-100);
		attachToGestureListener(this);
	}

	@Override
	protected void setParent(Renderable parent) {
		super.setParent(parent);
		// A new parent resets readiness for this layout and for all its children.
		resetReadyToRenderFlags();
	}

	@Override
	public boolean updateTransform(long now, long duration) {
		boolean changed = false;
		// The layout fit runs first, then each child updates; all children run even after one has
		// reported a change.
		changed |= layoutSelf();
		for (Renderable sub : mRenderableList) {
			changed |= sub.updateTransform(now, duration);
		}
		return changed;
	}

	public final void clear() {
		// Removes the children without recycling them or changing their parent.
		mRenderableList.clear();
	}

	@Override
	public boolean draw(Canvas canvas) {
		return onDraw(canvas);
	}

	protected void drawDebug(Canvas canvas) {
	}

	@Override
	public boolean drawOverlay(Canvas canvas) {
		return onDrawOverlay(canvas);
	}

	public void finishInflate() {
		onInflatedCompleted();
	}

	/**
	 * Returns the live list; editing it directly skips the sorting and wiring done in
	 * addRenderable.
	 */
	protected final List<Renderable> getChildren() {
		return mRenderableList;
	}

	@Override
	public abstract String getClassName();

	protected final Transform getLayoutedTransform() {
		return mLayoutedTransform;
	}

	protected Handler getMainThreadHandler() {
		return mMainThreadHandler;
	}

	protected Solution getSolution() {
		return mSolutionRef;
	}

	/**
	 * Compares Solution references, not contents. A null argument gives false, and two layouts
	 * that both lack a solution compare as equal.
	 */
	public boolean hasSameSolution(Layout layoutProxy) {
		boolean ret = false;
		if (layoutProxy == null) {
			return ret;
		}
		Solution solutionRef = layoutProxy.getSolution();
		ret = mSolutionRef == solutionRef;
		return ret;
	}

	protected final boolean isLayouted() {
		return mHasLayouted;
	}

	public final boolean isValid() {
		return mSolutionRef != null;
	}

	protected void onInflatedCompleted() {

	}

	@Override
	public void onOffscreenEnd() {

	}

	@Override
	public void onOffscreenStart() {

	}

	protected void onRenderableAdded(Renderable renderable) {

	}

	/**
	 * Lets subclasses mark the fit as done or pending without invalidating.
	 */
	protected final void setLayoutedFlag(boolean flag) {
		mHasLayouted = flag;
	}

	public void setMainThreadHandler(Handler handler) {
		mMainThreadHandler = handler;
	}

	public void setOnContentChangedListener(
			CollageView.OnContentChangedListener contentChangedListener) {
		mOnContentChangedListener = contentChangedListener;
	}

	public void setOnSolutionLoadedCompletedListener(
			CollageView.OnSolutionLoadedCompletedListener loadCompletedListener) {
		mOnSolutionLoadedCompletedListener = loadCompletedListener;
	}

	public void setOnUserOperatedListener(
			CollageView.OnUserOperatedListener userOperatedListener) {
		mOnUserOperatedListener = userOperatedListener;
	}

	public final void setSolutionName(String solutionName) {
		mSolutionName = solutionName;
	}

	public void setSolutionRef(Solution dataSolution) {
		mSolutionRef = dataSolution;
	}

	/**
	 * Orders the children with RenderableSorter; addRenderable calls it after each add.
	 */
	protected final void sortRenderable() {
		Collections.sort(mRenderableList, mRenderableSorter);
	}

}
