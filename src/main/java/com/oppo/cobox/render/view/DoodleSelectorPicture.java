/*
 * Implements a doodle layer that is drawn over a picture and built from touch gestures. onDown
 * starts a path in unprojected image coordinates and pushes it on the undo stack. onScroll extends
 * it with smoothed curves, and onUp either closes it or turns a tap into a dot. Older strokes are
 * baked into an offscreen render buffer held by the picture drum, while newer strokes stay live.
 * onDrawOverlay draws the buffer scaled into mOutBounds, then each stroke after
 * mCurrentDrawingStep. undo, redo and resetCurrentDrawStep keep that index consistent with the
 * stacks, and a fading circle previews the brush width and color.
 */
package com.oppo.cobox.render.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.oppo.cobox.animation.LinearSmoother;
import com.oppo.cobox.kernel.SizeF;
import com.oppo.cobox.utils.CloudUserActionStatistics;
import com.oppo.cobox.utils.Debugger;
import com.oppo.cobox.utils.ImageUtils;
import com.oppo.photoeditor.process.PhotoBitmap;
import com.oppo.photoeffects.Config;

import java.util.Stack;

public abstract class DoodleSelectorPicture extends ControlledPicture{

    /**
     * Alpha endpoints for the brush preview circle, animated by mAlphaSmoother between fully
     * hidden and fully opaque.
     */
    private static final int HIDE_ALPHA = 0x00;
    private static final int SHOW_ALPHA =  0xFF;

    protected final Paint mBruchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Stack<DoodlePath> mUndoList=new Stack<DoodlePath>();
    protected final Stack<DoodlePath>mRedoList=new Stack<DoodlePath>();

    protected static final int INVALID_STEP = -1;
    /**
     * Drawing area in the same coordinate space as the unprojected touch points, so strokes,
     * bounds checks and buffer mapping all share one space.
     */
    protected final RectF mOutBounds = new RectF((RectF)null);
    protected final SizeF mPresentImageSize=new SizeF();
    /**
     * Index in mUndoList of the last stroke already baked into the render buffer, or INVALID_STEP
     * when nothing is baked; strokes after it are drawn live on every frame.
     */
    protected int mCurrentDrawingStep = -1;
    private int mCurrentBrushColor = Color.WHITE;
    private float mCurrentBrushLineWidth = 10.0f;
    private DoodlePath mCurrentPath = null;
    private PointF mLastPoint = null;
    /**
     * Stays true from onDown until the first onScroll, so an up event without movement can be
     * drawn as a dot.
     */
    private boolean mIsTap = true;
    private OnDoodleChangedListener mOnDoodleChangedListener = null;
    private boolean mIsEnabled = true;
    private int mCurrentPointerId = -1;

    private Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorFilter mCircleColorFilter = null;
    private LinearSmoother mAlphaSmoother = new LinearSmoother();

    public DoodleSelectorPicture(Context context) {

        super(context);

        // Starts with the first configured color; the preview circle's filter stays null until
        // setBrushColor is called.
        mCurrentBrushColor = Config.DoodlePhotoEditor.COLOR_LIST[0];
        mCurrentBrushLineWidth = Config.DoodlePhotoEditor.getDefaultDoodleLineWidth();
        mBruchPaint.setColor(mCurrentBrushColor);
        mBruchPaint.setStrokeWidth(mCurrentBrushLineWidth);
        mBruchPaint.setStyle(Paint.Style.STROKE);
        mBruchPaint.setStrokeJoin(Paint.Join.ROUND);
        mBruchPaint.setStrokeCap(Paint.Cap.ROUND);

        // Constructed already finished at HIDE_ALPHA, so the preview circle is invisible until
        // triggerSelectorAppear runs.
        mAlphaSmoother.setDuration(500);
        mAlphaSmoother.setDestinationValue(HIDE_ALPHA);
        mAlphaSmoother.setCurrentValue(HIDE_ALPHA);
        mAlphaSmoother.forceFinish();
    }

    @Override
    public abstract String getClassName();

    private final boolean finishTouchEvent(MotionEvent event){

        // An up from a pointer other than the one that began the stroke adds no end point, but the
        // stroke is still checked and kept or discarded below.
        if (mCurrentPointerId != event.getPointerId(0)) {

            Debugger.d(TAG, "finishTouchEvent, mCurrentPointerId = "+mCurrentPointerId +", event = "+event);
        }
        else {

            PointF lastPoint = getTransform().unprojectToOrginal(event.getX(), event.getY());
            float x = lastPoint.x;
            float y = lastPoint.y;

            // No scroll happened and the finger lifted where it went down, so a circle of radius
            // half the stroke width is added and filled, giving a round dot instead of an empty
            // outline.
            if((x == mLastPoint.x) && (y == mLastPoint.y) && mIsTap){
                mCurrentPath.mDoodlePath.addCircle(x, y, mBruchPaint.getStrokeWidth() / 2.0f, Path.Direction.CW);
                mCurrentPath.mDoodleStyle = Paint.Style.FILL;
            }
            else{
                // Draws straight from the last quad midpoint written by onScroll to the actual
                // lift point, so the stroke reaches the finger.
                mCurrentPath.mDoodlePath.lineTo(x, lastPoint.y);
            }
            refreshPathValidation(lastPoint);
        }

        // A stroke counts only if at least one of its sampled points fell strictly inside
        // mOutBounds; otherwise it is dropped without notifying the undo listener.
        if(!mCurrentPath.mIsValid){

            // the path never entered the bounds,
            // so just pop out the last doodle path
            mUndoList.pop();
            return true;
        }
        else {
            // Bakes once five or more strokes are unbaked, e.g. step -1 and last index 4 give
            // delta 5, so indices 0..4 are drawn into the buffer and the step becomes 4.
            final int size = mUndoList.size()-1;
            final int delta = size - mCurrentDrawingStep;
            if (5 <= delta) {

                // Precondition: setPresentImageSize must already have given positive dimensions,
                // since a missing buffer is created at that size.
                flushDoodle(size);
            }
        }

        if(null != mOnDoodleChangedListener){
            mOnDoodleChangedListener.setUndoEnable(canUndo());
        }

        return true;
    }

    private void rebuildRenderBuffer(){

        final Bitmap oldRenderBuffer = getPictureDrum().mRenderBuffer;
        // Three cases: no valid buffer creates one, an unchanged size keeps it with its baked
        // strokes, and a changed size replaces it.
        if( false == getPictureDrum().isRenderBufferValid() ){

            // ARGB_8888 keeps transparency, so unpainted areas of the buffer show the picture
            // beneath when it is overlaid.
            getPictureDrum().mRenderBuffer = Bitmap.createBitmap(
                    (int)mPresentImageSize.mWidth,
                    (int)mPresentImageSize.mHeight,
                    Bitmap.Config.ARGB_8888);

        }
        else if(oldRenderBuffer.getWidth() == (int)mPresentImageSize.mWidth
                && oldRenderBuffer.getHeight() == (int)mPresentImageSize.mHeight){

            // here we do not rebuild the canvas bitmap,
            // if the size of it had not changed.

        }
        else{

            // A resized buffer is a blank new bitmap, so the strokes already baked are drawn
            // into it again before callers such as flushDoodle continue from the next step.
            oldRenderBuffer.recycle();
            getPictureDrum().mRenderBuffer =  Bitmap.createBitmap(
                    (int)mPresentImageSize.mWidth,
                    (int)mPresentImageSize.mHeight,
                    Bitmap.Config.ARGB_8888);
            drawRenderBuffer(INVALID_STEP, mCurrentDrawingStep);
        }
    }

    private final void refreshPathValidation(PointF point){

        if (mCurrentPath.mIsValid) {

            return ;
        }

        // Strict comparisons exclude points on the edge; with empty bounds from setOutBounds(null)
        // no point ever validates a stroke.
        if(mOutBounds.left < point.x && point.x < mOutBounds.right
                && mOutBounds.top < point.y && point.y < mOutBounds.bottom) {

            mCurrentPath.mIsValid = true;
        }
    }

    private void resetCurrentDrawStep() {

        // Keeps the five newest strokes live and re-bakes everything older from scratch, e.g. 8
        // strokes give index 7 - 5 = 2, so 0..2 are baked and 3..7 drawn live.
        mCurrentDrawingStep = (mUndoList.size()-1)- 5;
        // With five or fewer strokes nothing is baked, and drawRenderBuffer(-1, -1) below just
        // clears the buffer.
        if (0 > mCurrentDrawingStep) {
            mCurrentDrawingStep = INVALID_STEP;
        }

        drawRenderBuffer(INVALID_STEP, mCurrentDrawingStep);
    }

    public void clearDoodle(){
        // Resetting the step to INVALID_STEP makes onDrawOverlay skip the buffer and draw any
        // later strokes live.
        if(getPictureDrum().isRenderBufferValid()){
            getPictureDrum().mRenderBuffer.recycle();
        }
        mUndoList.clear();
        mRedoList.clear();;
        mCurrentDrawingStep = INVALID_STEP;
    }

    protected void drawRenderBuffer(int startStep, int endStep){

        if( false == getPictureDrum().isRenderBufferValid()) {

            return;
        }

        // Also covers an empty range after the last bake, such as a flush when every stroke is
        // already baked.
        if(startStep > endStep){

            return ;
        }

        final Canvas canvas = new Canvas(getPictureDrum().mRenderBuffer);
        final RectF outBounds = mOutBounds;
        // Maps image-space stroke coordinates into buffer pixels: after scale then translate a
        // point x lands at (x - left) * scale, e.g. bounds 500 wide at left 100 and a 1000-pixel
        // buffer put x = 350 at pixel 500.
        final float scale = getPictureDrum().mRenderBuffer.getWidth()/ outBounds.width();
        canvas.save();
        canvas.scale(scale, scale);
        canvas.translate(-outBounds.left, -outBounds.top);

        if( INVALID_STEP == startStep){

            startStep = 0;
        }

        // Clamps to the last stroke index, so callers may pass mUndoList.size() as an open end.
        endStep = ((endStep < (mUndoList.size()-1))?endStep:(mUndoList.size()-1));

        // Only a rebuild from the first stroke wipes the buffer; incremental bakes draw on top of
        // strokes already there.
        if(0 == startStep){

            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        for(int index = startStep; index <= endStep; index++){

            final DoodlePath path = mUndoList.get(index);

            mBruchPaint.setColor(path.mDoodleColor);
            mBruchPaint.setStrokeWidth(path.mDoodleLineWidth);
            mBruchPaint.setStyle(path.mDoodleStyle);

            canvas.drawPath(path.mDoodlePath, mBruchPaint);
            // Advanced per stroke, so the step always names the last stroke actually in the
            // buffer.
            mCurrentDrawingStep = index;
        }

        canvas.restore();
    }

    protected boolean drawThumbIndicer(Canvas canvas){

        // Advanced before the visibility check so the fade keeps progressing; the returned flag
        // tells the caller whether another frame is needed.
        final boolean isAnimating = mAlphaSmoother.compute();
        if(!isVisible()){
            return false;
        }

        RectF oRect = mOutBounds;
        final int alpha = (int) mAlphaSmoother.getCurrentValue();
        final int mainColor = ImageUtils.mixAlphaToColor(0x5AFFFFFF, alpha);
        final int serondColor = ImageUtils.mixAlphaToColor(0x19000000, alpha);
        final float centerX = oRect.centerX();
        final float centerY = oRect.centerY();
        final float strokeWidth = mCurrentBrushLineWidth;

        // The brush color multiplies the white fill, tinting the preview; the circle's diameter
        // equals the current stroke width.
        mCirclePaint.setColorFilter(mCircleColorFilter);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(mainColor);
        canvas.drawCircle(centerX, centerY, strokeWidth / 2, mCirclePaint);

        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(3.0f);
        mCirclePaint.setColor(serondColor);
        canvas.drawCircle(centerX, centerY, strokeWidth / 2, mCirclePaint);

        return isAnimating;
    }

    /**
     * Flushes doodle and delivers the doodle bitmap to the listener.
     */
    public final void flushDoodle(){

        if(mUndoList.isEmpty()){

            return;
        }

        // Passing the size is safe because drawRenderBuffer clamps the end to the last index.
        flushDoodle(mUndoList.size());
        if(null != mOnDoodleChangedListener){
            mOnDoodleChangedListener.onDoodleBitmapReady(
                    new PhotoBitmap(getPictureDrum().mRenderBuffer));
        }
    }

    public PhotoBitmap getDoodleBitmap() {
        // Bakes every remaining stroke so the returned bitmap holds the whole doodle.
        flushDoodle(mUndoList.size()-1);
        return new PhotoBitmap(getPictureDrum().mRenderBuffer);
    }

    @Override
    public boolean onDown(MotionEvent event) {

        if(!mIsEnabled || !isVisible()){

            Debugger.w(TAG, "onDown, error! " +
                    "mIsEnabled = "+mIsEnabled+
                    ", isVisible() = "+isVisible()+
                    ", event = "+event);
            return false;
        }

        mCurrentPointerId = event.getPointerId(0);
        PointF downPoint = getTransform()
                .unprojectToOrginal(event.getX(), event.getY());
        // Each stroke captures the brush color and width in effect at touch down; later brush
        // changes do not alter it.
        mCurrentPath = new DoodlePath(mCurrentBrushColor, mCurrentBrushLineWidth);

        mCurrentPath.mDoodlePath.moveTo(downPoint.x, downPoint.y);
        mCurrentPath.mDoodleStyle = Paint.Style.STROKE;

        mLastPoint = downPoint;
        mIsTap = true;

        // Pushed immediately so onDrawOverlay draws it live while the finger moves; it may be
        // popped again in finishTouchEvent.
        mUndoList.push(mCurrentPath);
        refreshPathValidation(downPoint);

        // A new stroke branches the history, so strokes that were undone can no longer be redone.
        mRedoList.clear();
        if (null != mOnDoodleChangedListener) {

            mOnDoodleChangedListener.onUserOperated();
            mOnDoodleChangedListener.setRedoEnable(canRedo());
        }

        return true;
    }

    @Override
    public boolean onDrawOverlay(Canvas canvas) {

        if (!isVisible()) {

            return false;
        }

        canvas.save();
        final RectF outBounds = mOutBounds;
        if(getPictureDrum().isRenderBufferValid()){

            // The buffer is drawn only when something is baked, using the inverse of the scale
            // used when baking, so it lines up with mOutBounds.
            if(INVALID_STEP < mCurrentDrawingStep) {
                canvas.save();
                float scale = outBounds.width()/getPictureDrum().mRenderBuffer.getWidth();
                canvas.translate(outBounds.left, outBounds.top);
                canvas.scale(scale, scale);
                canvas.drawBitmap(getPictureDrum().mRenderBuffer, 0, 0, null);
                canvas.restore();
            }
        }

        // Clipping is applied after the buffer is drawn and before the live strokes, so live
        // strokes never spill outside the drawing area.
        canvas.clipRect(outBounds);

        final int size = mUndoList.size();
        // Draws only strokes not yet in the buffer, e.g. a baked step of 4 draws indices 5 onward.
        final int step = ((INVALID_STEP < mCurrentDrawingStep)? 1+mCurrentDrawingStep : 0);

        for (int index = step; index < size; index++) {

            final DoodlePath path = mUndoList.get(index);
            mBruchPaint.setColor(path.mDoodleColor);
            mBruchPaint.setStrokeWidth(path.mDoodleLineWidth);
            mBruchPaint.setStyle(path.mDoodleStyle);
            canvas.drawPath(path.mDoodlePath, mBruchPaint);
        }

        canvas.restore();

        return drawThumbIndicer(canvas);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {

        if (mCurrentPointerId != e2.getPointerId(0)) {

            Debugger.w(TAG, "onScroll error! " +
                    "mCurrentPointerId = " + mCurrentPointerId +
                    ", eventEnd.getPointerId(0) = " + e2.getPointerId(0));
            return false;
        }

        mIsTap = false;

        PointF lastPoint = getTransform()
                .unprojectToOrginal(e2.getX(), e2.getY());
        // Uses the previous sample as control point and the midpoint as end, e.g. previous (0,0)
        // and new (10,4) end the curve at (5,2), so consecutive segments join smoothly.
        mCurrentPath.mDoodlePath.quadTo(
                mLastPoint.x, mLastPoint.y,
                (lastPoint.x + mLastPoint.x) / 2,
                (lastPoint.y + mLastPoint.y) / 2);

        mLastPoint = lastPoint;
        // Lets a stroke that began outside the bounds become valid once it moves inside.
        refreshPathValidation(mLastPoint);

        if(null != mOnDoodleChangedListener){
            mOnDoodleChangedListener.onUserOperated();
        }

        return true;
    }

    @Override
    public boolean onUp(MotionEvent event) {

        if(null != mOnDoodleChangedListener){
            mOnDoodleChangedListener.onUserOperated();
        }
        return finishTouchEvent(event);
    }

    @Override
    public void recycle() {

        super.recycle();
        clearDoodle();
    }

    /**
     * Redo operation
     */
    public boolean redo() {
        if (!canRedo()) {
            return false;
        }
        CloudUserActionStatistics.getInstance().onDoodleRedo();
        DoodlePath path = mRedoList.pop();
        mUndoList.push(path);

        // Same check as in undo, made here after the stroke is pushed back; when it matches, the
        // buffer is rebuilt from the current stack.
        if(INVALID_STEP != mCurrentDrawingStep){
            if(mUndoList.size() == mCurrentDrawingStep){

                resetCurrentDrawStep();
            }
        }

        // The drawing loops leave the paint set to the last drawn stroke, so the current brush
        // settings are restored.
        mBruchPaint.setColor(mCurrentBrushColor);
        mBruchPaint.setStrokeWidth(mCurrentBrushLineWidth);

        postInvalidate();

        final boolean canUndo = canUndo();
        final boolean canRedo = canRedo();

        if (null != mOnDoodleChangedListener) {

            mOnDoodleChangedListener.setUndoEnable(canUndo);
            mOnDoodleChangedListener.setRedoEnable(canRedo);
        }

        return canRedo;
    }

    /**
     * Set current doodle color.
     *
     * @param color The color of doodle
     */
    public final void setBrushColor(int color) {
        mCurrentBrushColor = color;
        mBruchPaint.setColor(mCurrentBrushColor);

        // MULTIPLY tints the white preview fill with the brush color in drawThumbIndicer.
        mCircleColorFilter = new PorterDuffColorFilter(mCurrentBrushColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Set current line width of doodle.
     *
     * @param width The line width of doodle
     */
    public final void setLineWidth(float width) {
        mCurrentBrushLineWidth = width;
        mBruchPaint.setStrokeWidth(mCurrentBrushLineWidth);
    }

    public final void setOutBounds(RectF rect) {

        if(null != rect){
            mOutBounds.set(rect);
        }
        else{
            mOutBounds.setEmpty();
        }
    }

    public void setPresentImageSize(int width, int height){

        mPresentImageSize.mWidth = width;
        mPresentImageSize.mHeight = height;
        // A buffer is built only for positive dimensions; otherwise the size is stored and only a
        // redraw is requested.
        if(0<mPresentImageSize.mWidth && 0<mPresentImageSize.mHeight){
            rebuildRenderBuffer();
        }

        postInvalidate();
    }

    public void triggerSelectorAppear(){

        mAlphaSmoother.setDestinationValue(SHOW_ALPHA);
        mAlphaSmoother.start();
        // Finishing at once makes the circle appear fully opaque immediately, while disappearing
        // fades over the 500 ms duration.
        mAlphaSmoother.forceFinish();
    }

    public void triggerSelectorDisappear(){

        mAlphaSmoother.setDestinationValue(HIDE_ALPHA);
        mAlphaSmoother.start();
    }

    /**
     * Undo operation
     */
    public boolean undo() {

        if (!canUndo()) {
            return false;
        }
        CloudUserActionStatistics.getInstance().onDoodleUndo();
        DoodlePath path = mUndoList.pop();
        mRedoList.push(path);

        if(INVALID_STEP != mCurrentDrawingStep){
            // Fires when the popped stroke was baked into the buffer, e.g. 5 strokes all baked at
            // step 4 leave size 4, so the buffer is rebuilt and here simply cleared, leaving all
            // four strokes live.
            if(mUndoList.size() == mCurrentDrawingStep){

                resetCurrentDrawStep();
            }
        }

        mBruchPaint.setColor(mCurrentBrushColor);
        mBruchPaint.setStrokeWidth(mCurrentBrushLineWidth);

        postInvalidate();

        final boolean canUndo = canUndo();
        final boolean canRedo = canRedo();

        if (null != mOnDoodleChangedListener) {

            mOnDoodleChangedListener.setUndoEnable(canUndo);
            mOnDoodleChangedListener.setRedoEnable(canRedo);
        }

        return canUndo;
    }

    protected void flushDoodle(int endStep) {

        rebuildRenderBuffer();
        // Continues from the stroke after the last baked one; if the buffer was resized,
        // rebuildRenderBuffer has already redrawn the earlier strokes.
        drawRenderBuffer(mCurrentDrawingStep + 1, endStep);
    }

    /**
     * Return whether or not redo operation is available
     *
     * @return true indicates at least one doodle path can be redo.
     */
    public final boolean canRedo() {
        return !mRedoList.isEmpty();
    }

    /**
     * Return whether or not undo operation is available
     *
     * @return true indicates at least one doodle path can be undo.
     */
    public final boolean canUndo() {
        return !mUndoList.isEmpty();
    }

    /**
     * Return whether or not doodle is already modify
     *
     * @return true indicates that doodle is used.
     */
    public boolean isModified() {
        return canUndo();
    }

    /**
     * Return the doodle color
     *
     * @return The doodle color
     */
    public final int getDoodleColor() {
        return mCurrentBrushColor;
    }

    public final boolean getEnabled(){
        return mIsEnabled;
    }

    /**
     * Return the line width of doodle
     *
     * @return The line width of doodle
     */
    public final float getLineWidth() {
        return mCurrentBrushLineWidth;
    }

    /**
     * Set whether this view can receive the interactive touch event.
     *
     * @param enabled False if this view take no effect to the touch event
     */
    public final void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
    }

    public final void setOnDoodleChangedListener(OnDoodleChangedListener onDoodleChangedListener) {
        mOnDoodleChangedListener = onDoodleChangedListener;
    }
    /**
     * The interface that receives notification when doodle state changed.
     */
    public static interface OnDoodleChangedListener {
        /**
         * Invoked when pictures is ready.
         *
         * @param bitmap Picture bitmap
         */
        public void onDoodleBitmapReady(PhotoBitmap bitmap);

        /**
         * Called when the availability of undo changes.
         */
        public void setUndoEnable(boolean isEnable);

        /**
         * Called when the availability of redo changes.
         */
        public void setRedoEnable(boolean isEnable);

        /**
         * Called when user does something that could change the doodle,
         * such as brushing.
         */
        public void onUserOperated();
    }

    /**
     * doodle path
     */
    public static class DoodlePath {
        public Path mDoodlePath = null;
        public int mDoodleColor = 0;
        public float mDoodleLineWidth = 0;
        public Paint.Style mDoodleStyle = Paint.Style.STROKE;
        /**
         * Set once any point of the stroke lies inside the bounds, and never cleared afterwards.
         */
        public boolean mIsValid = false;

        public DoodlePath() {
            super();
            mDoodlePath = new Path();
        }

        public DoodlePath(int color, float lineWidth) {

            super();
            mDoodlePath = new Path();
            mDoodleColor = color;
            mDoodleLineWidth = lineWidth;
        }
    }       // End of DoodlePath
}
