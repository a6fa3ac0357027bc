/*
 * Lays out Picture and PictureArea children in a vertical stack, then scrolls, flings and draws
 * them on screen using an OverScroller2 whose current X/Y is the scroll offset. addRenderable
 * sorts children into header, area, footer and other lists. layoutChildren stacks them, and
 * layoutSelf picks a scale from the screen width. onDraw offsets the transform by the scroller
 * position and draws every child under that matrix, while gesture callbacks start scroller moves
 * and a release snaps back inside the min/max scroll limits. setCoBox must run before any touch or
 * draw call, because it creates the scroller and the gesture detector.
 */
package com.oppo.cobox.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.oppo.cobox.animation.OverScroller2;
import com.oppo.cobox.kernel.Transform;

import java.util.ArrayList;
import java.util.List;

public class ScrollLayout 
	extends Layout implements GestureDetector.OnGestureListener
{
	/**
	 * Static, so one 8-float buffer is shared by every instance.
	 */
	public final static float[] 				INVERT_MATRIX_BUFFER = new float[8];
	
	private List<Picture>						mHeaderPictures = null;	// 上布局列表
	private List<Picture>						mFooterPictures = null;	// 下布局列表
	private List<Picture>						mOtherPictures = null;	// 其他布局列表
	private List<PictureArea>					mPictureAreas = null;	// 图片区域列表
	private OverScroller2						mScroller = null;		// 视图滚动辅助类
	/**
	 * Set by onFling and cleared by onDown; while it is set, snapbackToBoundary does not start a
	 * snap-back.
	 */
	private boolean								mHasStartFling = false;
	private boolean								mIsStayCenterInVertical = false;	// 在垂直方向显示在中心
	private boolean								mIsStayCenterInHorizontal = false;	// 在水平方向显示在中心
	private boolean								mIsStayStartInVertical = false;		// 在垂直方向显示在起始位置
	private boolean								mIsStayStartInHorizontal = false;	// 在水平方向显示在起始位置
	private GestureDetector						mGestureDetector = null;			// 当前区域的滑动检测
	/**
	 * Emptied during offscreen rendering so that onDraw and onDrawOverlay skip clipping; otherwise
	 * it holds the full screen size.
	 */
	private RectF								mScreenVisibleRect = new RectF();		// 设置屏幕可见区域
	/**
	 * Filled at the end of onDraw with the layout rect mapped through the transform matrix.
	 */
	private RectF								mDrawingCacheRect = new RectF();		// 设置绘制缓存区域
	private PointF								mScreenPivotPoint = new PointF();		// 在屏幕坐标下的缩放支点
	
	// 构造方法，参数为上下文对象
	public ScrollLayout(Context context)
	{
		super(context);
		
		mHeaderPictures = new ArrayList<>();
		mFooterPictures = new ArrayList<>();
		mOtherPictures = new ArrayList<>();
		mPictureAreas = new ArrayList<>();
	}
	
	// 依次纵向排列头部图片、图片区域和底部图片，再按对齐标志放置其他图片
	private boolean layoutChildren()
	{
		boolean processed = false;
		float layoutWidth = getTransform().getWidth();
		final int headSize = mHeaderPictures.size();
		final int areaSize = mPictureAreas.size();
		final int footSize = mFooterPictures.size();
		float lastHeight = 0.0f;
		
		for (int i = 0; i < headSize; ++i)
		{
			Picture picture = mHeaderPictures.get(i);
			float height = picture.getTransform().getHeight();
			// Each header is placed below the previous one, and its height adds to the running
			// offset.
			picture.getTransform().mTranslate.offsetTo(0, lastHeight);
			
			lastHeight += height;
		}
		
		// Each area is moved to the running offset before its own layout runs, and its reported
		// change flag is OR-ed into the result.
		for (int i = 0; i < areaSize; ++i)
		{
			PictureArea pictureArea = mPictureAreas.get(i);
			pictureArea.getTransform().mTranslate.offsetTo(0, lastHeight);
			processed |= pictureArea.layout();
			
			lastHeight += pictureArea.getHeight();
		}
		
		// Footers continue below the last area, so the final offset is the total stacked content
		// height.
		for (int i = 0; i < footSize; ++i)
		{
			Picture picture = mFooterPictures.get(i);
			float height = picture.getTransform().getHeight();
			picture.getTransform().mTranslate.offsetTo(0, lastHeight);
			
			lastHeight += height;
		}
		
		// 布局高度为头部图片、中部区域和底部图片的高度之和
		float maxScroller = getTransform().mTranslate.top + lastHeight;
		// Extends the layout rect over the stacked content: top 20 with headers 100, areas 900 and
		// footers 80 gives bottom 1100. The int cast for the solution height drops any fraction.
		getTransform().mTranslate.bottom = maxScroller;
		getSolution().setHeight((int) lastHeight);
		
		final int outsideSize = mOtherPictures.size();
		for (int i = 0; i < outsideSize; ++i)
		{
			Picture picture = mOtherPictures.get(i);
			final Transform transform = picture.getTransform();
			final int flag = transform.getAlignParentFlags();
			
			// Pictures with no alignment flags keep their own position.
			if (flag == 0)
				continue;
			
			// Bit 2 (right) is tested before bit 1 (left), so a picture with both flags is
			// right-aligned. Layout width 1000, margin 20 and width 100 give left 880 and right
			// 980.
			if ((flag & 2) == 2)	// 右对齐
			{
				float margin = transform.getMarginRight();
				float width = transform.getWidth();
				transform.setLeft(layoutWidth - margin - width);
				transform.setRight(layoutWidth - margin);
			}
			else if ((flag & 1) == 1)	// 左对齐
			{
				float margin = transform.getMarginLeft();
				float width = transform.getWidth();
				transform.setLeft(margin);
				transform.setRight(margin + width);
			}
			
			// Vertical alignment measures against the stacked content height, not the screen; bit
			// 8 (bottom) wins over bit 4 (top) when both are set.
			if ((flag & 8) == 8)	// 底部对齐
			{
				float margin = transform.getMarginBottom();
				float height = transform.getHeight();
				transform.setTop(lastHeight - margin - height);
				transform.setBottom(lastHeight - margin);
			}
			else if ((flag & 4) == 4)	// 顶部对齐
			{
				float margin = transform.getMarginTop();
				float height = transform.getHeight();
				transform.setTop(margin);
				transform.setBottom(margin + height);
			}
		}
		
		// True only when some picture area's layout reported a change; layoutSelf uses this to
		// decide whether to redo its work.
		return processed;
	}
	
	// 按缩放修正区域高度后，用矩阵映射到输出区域
	private final void projectImageDrawingAreaByMatrix(Matrix matrix, RectF area, RectF out)
	{
		// Works on a copy so the caller's rect is left untouched. The height is divided by the
		// current scale before mapping, so height 2000 at scale 0.5 maps a 4000-tall rect.
		RectF a = new RectF(area);
		a.bottom = a.top + area.height() / getTransform().mScale;
		matrix.mapRect(out, a);
	}

	// 处理用户添加视图，父类处理后，子类要作进一步的处理
	@Override
	public void addRenderable(Renderable renderable)
	{
		super.addRenderable(renderable);
		
		// Tested before Picture, so an object matching both types goes only to the area list.
		if (renderable instanceof PictureArea)
		{
			PictureArea pictureArea = (PictureArea)renderable;
			mPictureAreas.add(pictureArea);
		}
		else if (renderable instanceof Picture)
		{
			Picture picture = (Picture)renderable;
			Picture.Type type = picture.getType();
			
			switch (type)
			{
				case HEADER:
					mHeaderPictures.add(picture);
					break;
					
				case FOOTER:
					mFooterPictures.add(picture);
					break;
					
				// Any type other than HEADER or FOOTER is not stacked; layoutChildren places it
				// only by its alignment flags.
				default:
					mOtherPictures.add(picture);
					break;
			}
		}
	}
	
	// 检查Layout在水平方向上是否越过边界
	// 如果越过左边界，则要求右移到左边界
	// 如果越过右边界，则要求左移到右边界
	// 返回为需要移动的水平方向的偏移量
	protected float checkHorizontalBoundary()
	{
		final Transform transform = getTransform();
		// The bounding box is refreshed in onDraw, so this check reflects the last drawn frame.
		final float aabbLeft = transform.mAABBBox.getMinX();	// 获取最小的x坐标
		final float leftMovePosition = getLayoutLeftBoundary();	// 左侧边界
		final float rightMovePostion = getLayoutRightBoundary();	// 右侧边界
		
		// With both default boundaries at 0, a minimum x of -30 returns 30, which is a move to the
		// right.
		if (aabbLeft < leftMovePosition)
			return leftMovePosition - aabbLeft;
		else if (aabbLeft > rightMovePostion)
			return rightMovePostion - aabbLeft;
		
		return 0.0f;	// 在边界范围内，不需要移动
	}
	
	// 检查Layout在垂直方向上是否越过边界
	// 如果未越过边界，则返回为0
	// 如果越过上边界，则要求向下移到上边界
	// 如果越过下边界，则要求向上移到下边界
	// 返回为需要移动的垂直方向的偏移量
	protected float checkVerticalBoundary()
	{
		// Scroll y 120 with max 0 returns -120; scroll y -900 with min -800 returns 100.
		float scrollY = mScroller.getCurrY();
		float minScroller = getMinScrollerY();
		float maxScroller = getMaxScrollerY();
		
		if (scrollY > maxScroller)
			return maxScroller - scrollY;
		else if (scrollY < minScroller)
			return minScroller - scrollY;
		
		return 0.0f;
	}

	// 获取垂直方向的最小滚动值
	protected float getMinScrollerY()
	{
		final float scale = getTransform().mScale;
		float screenHeight = getEnvironment().getScreenHeight();
		float drawingHeight = getSolution().getHeight();
		float scaledHeight = drawingHeight * scale;
		float fudge = 0.1259f * screenHeight;
		float minHeight = fudge + scaledHeight - screenHeight;	// 超出屏幕的可滚动高度
		
		// A scaled height of 3000 on a 2000-high screen with max 0 gives 251.8 + 3000 - 2000 =
		// 1251.8, so the minimum is -1251.8.
		float minScroller = getMaxScrollerY() - minHeight;

		return minScroller;
	}

	// 在布局发生变化时需重新布局，调用此函数，子类需提供该函数实现
	@Override
	protected boolean layoutSelf()
	{
		// The single & makes layoutChildren run on every call. The method stops early only when it
		// is already laid out and no picture area reported a change.
		if (isLayouted() & !layoutChildren())
			return false;
		
		CoBox coBox = getCoBox();
		// Without a CoBox the visible rect keeps its previous value.
		if (coBox != null)
			mScreenVisibleRect.set(0, 0, coBox.mEnvironment.getScreenWidth(), coBox.mEnvironment.getScreenHeight());
		
		Transform transform = getTransform();
		float layoutWidth = transform.getWidth();
		float layoutHeight = transform.getHeight();
		float screenWidth = getEnvironment().getScreenWidth();
		float screenHeight = getEnvironment().getScreenHeight();
		float widthSpace = screenWidth - 0.1558f * screenWidth;		// 屏幕宽度减去其 15.58%
		float heightSpace = screenHeight - 0.0929f * screenHeight;	// 屏幕高度减去其 9.29%
		// The scale fits the layout width into the reduced screen width: a 1080-wide screen leaves
		// about 911.7, so a 1000-wide layout gets a scale of about 0.912.
		float scale = widthSpace / layoutWidth;
		float scaledHeight = scale * layoutHeight;
		transform.mScale = scale;
		
		// Both branches set the same translate and differ only in the stay flags. Content shorter
		// than the available height stays at its start position, while taller content scrolls
		// freely.
		if (heightSpace > scaledHeight)
		{
			// The centering term is zero up to float rounding, because scale was derived from this
			// same width.
			transform.mTranslate.left = 0 * screenWidth + (widthSpace - layoutWidth * scale) / 2;
			transform.mTranslate.right = transform.mTranslate.left + layoutWidth;
			transform.mTranslate.top = 0.0092f * screenHeight;
			transform.mTranslate.bottom = transform.mTranslate.top + layoutHeight + transform.mTranslate.top;
			
			stayStartInVertial(true);
		}
		else
		{
			transform.mTranslate.left = 0 * screenWidth + (widthSpace - layoutWidth * scale) / 2;
			transform.mTranslate.right = transform.mTranslate.left + layoutWidth;
			transform.mTranslate.top = 0.0092f * screenHeight;
			transform.mTranslate.bottom = transform.mTranslate.top + layoutHeight + transform.mTranslate.top;
			
			stayCenterInVertical(false);
			stayStartInVertial(false);
		}
		
		// Snapshot of the transform; onDraw uses its top-left corner as the origin for scroll
		// offsets.
		getLayoutedTransform().set(transform);
		
		super.requestLayout();
		
		// Marks the layout as done, so the next call can skip work when nothing changed.
		setLayoutedFlag(true);
		
		return true;
	}

	// Android手势监听回调函数，这几个为继承自相应接口实现的函数
	@Override
	public boolean onDown(MotionEvent e)
	{
		// A new touch stops any running scroll animation and clears the fling flag, so the coming
		// release can snap back.
		mHasStartFling = false;
		mScroller.forceFinished(true);
		invaliate();

		return true;
	}

	// Layout的绘制函数
	@Override
	public boolean onDraw(Canvas canvas)
	{
		final Transform transform = getTransform();
		RectF layouted = getLayoutedTransform().mTranslate;
		float left = layouted.left;
		float top = layouted.top;

		// Advances the scroller animation and requests another frame while it is still running.
		if (mScroller.computeScrollOffset())	// 计算组件是否需要滑动
			invaliate();

		// 当前滚动位置加上布局完成时的左上角位置
		float x = mScroller.getCurrX() + left;
		float y = mScroller.getCurrY() + top;

		// Centering and start flags override the scrolled position. Start flags are applied last,
		// though the stay setters keep the two kinds exclusive per axis.
		if (mIsStayCenterInHorizontal)
			x = (getCoBox().getEnvironment().getScreenWidth() - transform.mTranslate.width() * transform.mScale) / 2;
		if (mIsStayCenterInVertical)
			y = (getCoBox().getEnvironment().getScreenHeight() - transform.mTranslate.height() * transform.mScale) / 2;

		if (mIsStayStartInHorizontal)
			x = left;
		if (mIsStayStartInVertical)
			y = top;
		transform.mTranslate.offsetTo(x, y);

		// 设置画布绘制可见区域
		if (!mScreenVisibleRect.isEmpty())
			canvas.clipRect(mScreenVisibleRect);

		// 先保存画布状态
		canvas.save();

		// Drawn before the transform is concatenated, so it uses screen coordinates.
		drawDebug(canvas);

		canvas.concat(transform.computeTransformMatrix());

		// 保存变换后的绘制矩阵
		canvas.getMatrix(transform.mRenderMatrix);
		// The bounding box is updated after the render matrix is stored, and
		// checkHorizontalBoundary reads it later.
		transform.updateAABBBox();

		boolean changed = false;
		// Not short-circuit, so every child draws even after one reports a change.
		for (Renderable renderable : getChildren())
			changed |= renderable.draw(canvas);

		// 恢复画布状态，保证不影响其他视图
		canvas.restore();
		
		// 计算映射后的绘制缓存区域
		projectImageDrawingAreaByMatrix(transform.computeTransformMatrix(), transform.mTranslate, mDrawingCacheRect);
		return changed;
	}

	@Override
	public boolean onDrawOverlay(Canvas canvas) {
		// Uses the position already set by onDraw; the transform is not moved again here.
		Transform transform = getTransform();
		if (mScroller.computeScrollOffset())	// 计算组件是否需要滑动
			invaliate();

		if (!mScreenVisibleRect.isEmpty())
			canvas.clipRect(mScreenVisibleRect);
		
		// 先保存画布状态
		canvas.save();

		drawDebug(canvas);

		canvas.concat(transform.computeTransformMatrix());

		// 保存变换后的绘制矩阵
		canvas.getMatrix(transform.mRenderMatrix);
		transform.updateAABBBox();

		boolean changed = false;
		for (Renderable renderable : getChildren())
			changed |= renderable.drawOverlay(canvas);

		// 恢复画布状态，保证不影响其他视图
		canvas.restore();
		
		return changed;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// GestureDetector reports velocity in pixels per second. Vertical speeds under 1000 are
		// not treated as a fling, so the flag stays clear and the release snaps back.
		if (Math.abs(velocityY) < 1000.0f)
			return false;

		float minXScroller = getMinScrollerX();
		float maxXScroller = getMaxScrollerX();
		float minYScroller = getMinScrollerY();
		float maxYScroller = getMaxScrollerY();

		// The fling is bounded by the min/max scroll limits on both axes.
		mScroller.fling(mScroller.getCurrX(),
				mScroller.getCurrY(),
				velocityX,
				velocityY,
				minXScroller,
				maxXScroller,
				minYScroller,
				maxYScroller,
				0,
				50);

		mHasStartFling = true;
		invaliate();
		
		return true;
	}
	
	// 离屏绘制结束时恢复屏幕可见区域
	@Override
	public void onOffscreenEnd()
	{
		super.onOffscreenEnd();
		CoBox coBox = getCoBox();
		if (coBox != null)
			mScreenVisibleRect.set(0, 0, coBox.mEnvironment.getScreenWidth(), coBox.mEnvironment.getScreenHeight());
	}
	
	// 离屏绘制开始时清空屏幕可见区域
	@Override
	public void onOffscreenStart()
	{
		super.onOffscreenStart();
		
		mScreenVisibleRect.set(0, 0, 0, 0);
	}

	// 越过垂直边界时减小滑动距离
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Past a vertical limit the drag is damped: a distance of 30 on a 1000-high screen becomes
		// 30 / 3 * (1 - 0.03) = 9.7.
		if (checkVerticalBoundary() != 0.0f)
			distanceY = (distanceY / 3.0f) * (1.0f - Math.abs(distanceY) / getCoBox().getEnvironment().getScreenHeight());
		
		mScroller.abortAnimation();
		// Distances are negated because a finger moving up reports a positive distance, while the
		// content offset has to decrease.
		mScroller.startScroll(mScroller.getCurrX(),
				mScroller.getCurrY(),
				-distanceX,
				-distanceY);

		invaliate();

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// UP or CANCEL triggers the snap-back before the detectors see the event. A fling
		// recognised on that same UP is therefore started after the snap-back.
		if (action == MotionEvent.ACTION_UP||action==MotionEvent.ACTION_CANCEL){
			onUp(event);
		}

		checkGesturer();

		invaliate();
		// The single | makes both the local detector and the shared gesture recognizer always
		// receive the event.
		return mGestureDetector.onTouchEvent(event) |
				getGestureRecognizer().onTouchEvent(event);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		invaliate();
		return true;
	}
	
	// 处理滑动，按照x坐标的移动和y坐标的移动尺寸进行滑动，越过边界时不滑动
	protected final void performScroll(float dx, float dy)
	{
		// Same sign convention as onScroll: a positive dy lowers the offset. Offset -100, minimum
		// -500 and dy 450 give -550, so the move is dropped rather than clamped.
		float nextY = mScroller.getCurrY() - dy;
		
		if (dy > 0 && nextY < getMinScrollerY())
			return;
		else if (dy < 0 && nextY > getMaxScrollerY())
			return;
		
		mScroller.abortAnimation();
		mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), -dx, -dy);
		invaliate();
	}
	
	// 可以向左、向右、向上、向下移动，首先会终止现有滑动动画，参数为移动距离
	protected final void scrollBy(float dx, float dy)
	{
		// A zero sum is treated as no movement.
		if (dx + dy != 0)
		{
			// Unlike performScroll, the deltas are applied without negation or boundary checks.
			mScroller.abortAnimation();
			mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), dx, dy);
			invaliate();
		}
	}
	
	// 调用OverScroller2的方法，实现滑动位置
	protected final void scrollTo(float x, float y)
	{
		// The move is expressed as a delta from the current position, so the animation targets (x,
		// y).
		float x0 = mScroller.getCurrX();
		float y0 = mScroller.getCurrY();
		
		mScroller.forceFinished(true);
		mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), x - x0, y - y0);
		invaliate();
	}
	
	@Override
	protected void setCoBox(CoBox coBox)
	{
		super.setCoBox(coBox);

		// The detector and the scroller need the CoBox context, so they are built here rather than
		// in the constructor; touch or draw calls before this would find them null.
		mGestureDetector = new GestureDetector(getCoBox().getContext(), this);
		getGestureRecognizer().unregisterGestureLister(this);

		mScroller = new OverScroller2(getCoBox().getContext());
		mScreenVisibleRect.set(0, 0, coBox.mEnvironment.getScreenWidth(), coBox.mEnvironment.getScreenHeight());
	}
	
	// 设置缩放支点
	protected void setZoomScreenPivotPoint(float pivotX, float pivotY)
	{
		mScreenPivotPoint.x = pivotX;
		mScreenPivotPoint.y = pivotY;
	}

    /**
     * Pass-through hooks that return the delta unchanged, for subclasses to override.
     */
    protected float onScrollYChanged(float dy){
        return dy;
    }

    protected float onScrollXChanged(float dx){
        return dx;
    }

    /**
     * Both default horizontal limits are zero, so horizontal scrolling is pinned unless a subclass
     * overrides them.
     */
    protected float getMinScrollerX(){
		return 0f;
	}

    @Override
    protected void onResetReadyToRender(){
        notReadyToRender();
    }

	// 回弹到边界函数，onUp调用
	protected void snapbackToBoundary()
	{
		if (mHasStartFling)	//如果是fling动作
			return;
			
		// Scroll y 120 past a max of 0 gives dy -120, and the scroller animates from the current
		// point back to 0.
		float dy = checkVerticalBoundary();
		float dx = checkHorizontalBoundary();
		float x = mScroller.getCurrX();
		float y = mScroller.getCurrY();
		mScroller.forceFinished(true);
		mScroller.startScroll(x, y, dx, dy);
		invaliate();
	}
	
	// 设置是否在水平方向显示在中心
	protected final void stayCenterInHorizontal(boolean stayed)
	{
		// Center and start flags are kept exclusive per axis; passing false clears only this flag.
		mIsStayCenterInHorizontal = stayed;
		if (stayed)
			mIsStayStartInHorizontal = false;
	}
	
	// 设置是否在垂直方向显示在中心
	protected final void stayCenterInVertical(boolean stayed)
	{
		mIsStayCenterInVertical = stayed;
		if (stayed)
			mIsStayStartInVertical = false;
	}
	
	// 设置是否在水平方向显示在起始位置
	protected final void stayStartInHorizontal(boolean stayed)
	{
		mIsStayStartInHorizontal = stayed;
		if (stayed)
			mIsStayCenterInHorizontal = false;
	}
	
	// 设置是否在垂直方向显示在起始位置
	protected final void stayStartInVertial(boolean stayed)
	{
		mIsStayStartInVertical = stayed;
		if (stayed)
			mIsStayCenterInVertical = false;
	}
	
	@Override
	public String getClassName()
	{
		return "ScrollLayout";
	}
	
	protected final float getCurrentScrollPositionX()
	{
		return mScroller.getCurrX();
	}
	
	protected final float getCurrentScrollPositionY()
	{
		return mScroller.getCurrY();
	}
	
	// 获取滑动视图下边界的坐标值
	protected final float getLayoutBottomBoundary()
	{
		return getMaxScrollerY();
	}
	
	// 获取滑动视图左边界的坐标值
	protected final float getLayoutLeftBoundary()
	{
		return getMinScrollerX();
	}
	
	// 获取滑动视图右边界的坐标值
	protected final float getLayoutRightBoundary()
	{
		return getMaxScrollerX();
	}
	
	// 获取滑动视图上边界的坐标值
	protected final float getLayoutTopBoundary()
	{
		return getMinScrollerY();
	}

	protected float getMaxScrollerX()
	{
		return 0f;
	}
	
	/**
	 * The default upper limit is 0, and getMinScrollerY is measured down from it.
	 */
	protected float getMaxScrollerY()
	{
		return 0f;
	}

	@Override
	public boolean onUp(MotionEvent e)
	{
		snapbackToBoundary();
		return true;
	}

	public PointF unprojectToOrginal(float x, float y){
		return getTransform().unprojectToOrginal(x,y);
	}

}
