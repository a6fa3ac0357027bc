// Stand-in for the vendor support library class
// color.support.v7.widget.pageindicator.ColorPageIndicator: a row of page dots that follows a pager
// and reports taps on a dot.
package color.support.v7.widget.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPageIndicator extends View {
    public interface OnDotClickListener {
        void onClick(int index);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpacing;
    private int mDotsCount = 0;
    private int mCurrentPosition = 0;
    private OnDotClickListener mOnDotClickListener = null;

    public ColorPageIndicator(Context context) {
        this(context, null);
    }

    public ColorPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mSpacing = 12 * density;
    }

    public void setDotsCount(int count) {
        mDotsCount = Math.max(0, count);
        requestLayout();
        invalidate();
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
        invalidate();
    }

    public void setOnDotClickListener(OnDotClickListener listener) {
        mOnDotClickListener = listener;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        setCurrentPosition(position);
    }

    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(mDotsCount * mSpacing) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(mSpacing) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float startX() {
        return (getWidth() - mDotsCount * mSpacing) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float cy = getHeight() / 2f;
        for (int i = 0; i < mDotsCount; i++) {
            mPaint.setColor(i == mCurrentPosition ? Color.rgb(0x21, 0x5F, 0xD0) : Color.rgb(0xC4, 0xC4, 0xC4));
            canvas.drawCircle(startX() + (i + 0.5f) * mSpacing, cy, mRadius, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mDotsCount > 0) {
            int index = (int) ((event.getX() - startX()) / mSpacing);
            if (index >= 0 && index < mDotsCount && mOnDotClickListener != null) {
                mOnDotClickListener.onClick(index);
            }
            return true;
        }
        return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }
}
