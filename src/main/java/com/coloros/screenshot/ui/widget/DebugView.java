package com.coloros.screenshot.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug overlay of the long screenshot: draws the scroll points, the scroll rect and the shot rect
 * that the stitching reports.
 */
public class DebugView extends View {
    private static final float POINT_RADIUS = 8f;
    private final Paint mScrollPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<PointF> mScrollPoints = new ArrayList<>();
    private final Rect mScrollRect = new Rect();
    private final Rect mShotRect = new Rect();

    public DebugView(Context context) {
        this(context, null);
    }

    public DebugView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScrollPaint.setStyle(Paint.Style.STROKE);
        mScrollPaint.setStrokeWidth(4f);
        mScrollPaint.setColor(Color.GREEN);
        mShotPaint.setStyle(Paint.Style.STROKE);
        mShotPaint.setStrokeWidth(4f);
        mShotPaint.setColor(Color.RED);
        mPointPaint.setColor(Color.YELLOW);
    }

    /**
     * Elements that are neither Point nor PointF are skipped.
     */
    public void setScrollPoints(List points) {
        mScrollPoints.clear();
        for (Object point : points) {
            if (point instanceof PointF) {
                mScrollPoints.add(new PointF(((PointF) point).x, ((PointF) point).y));
            } else if (point instanceof Point) {
                mScrollPoints.add(new PointF(((Point) point).x, ((Point) point).y));
            }
        }
        invalidate();
    }

    public void setScrollRect(Rect rect) {
        setRect(mScrollRect, rect);
    }

    public void setShotRect(Rect rect) {
        setRect(mShotRect, rect);
    }

    private void setRect(Rect target, Rect rect) {
        if (rect == null) {
            target.setEmpty();
        } else {
            target.set(rect);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mScrollRect.isEmpty()) {
            canvas.drawRect(mScrollRect, mScrollPaint);
        }
        if (!mShotRect.isEmpty()) {
            canvas.drawRect(mShotRect, mShotPaint);
        }
        for (PointF point : mScrollPoints) {
            canvas.drawCircle(point.x, point.y, POINT_RADIUS, mPointPaint);
        }
    }
}
