/*
 * A ListView whose onDraw, after the normal list drawing, draws a one-space string at the canvas
 * origin using a default Paint.
 */
package com.calvofen.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ListView;

public class ForegroundListView extends ListView{
  /**
   * Created once per view and reused on every onDraw call, so drawing allocates no new Paint.
   */
  private Paint mPaint = new Paint();

  public ForegroundListView(Context context) {
    super(context);
  }

  public ForegroundListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ForegroundListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public ForegroundListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Draws a single blank character at the origin after the list content.
    canvas.drawText(" ",0,0,mPaint);
  }

}
