/*
 * Pairs a Matrix with the scale factors last given to setScale, so callers can read the scale
 * without decomposing the matrix. postTranslate changes only the matrix. getMatrix returns the
 * live instance, so outside edits also bypass the stored scales.
 */
package app.talnoren;

import android.graphics.Matrix;

public class TransformState {
  private final Matrix matrix = new Matrix();
  private float scaleX = 1.0f;
  private float scaleY = 1.0f;

  public void reset() {
    this.matrix.reset();
    this.scaleX = 1.0f;
    this.scaleY = 1.0f;
  }

  public void set(TransformState transformState) {
    this.matrix.set(transformState.matrix);
    this.scaleX = transformState.scaleX;
    this.scaleY = transformState.scaleY;
  }

  public void setScale(float scaleX, float scaleY) {
    // Matrix.setScale replaces the whole matrix, dropping any earlier translation.
    this.matrix.setScale(scaleX, scaleY);
    this.scaleX = scaleX;
    this.scaleY = scaleY;
  }

  public Matrix getMatrix() {
    return this.matrix;
  }

  public void postTranslate(float dx, float dy) {
    this.matrix.postTranslate(dx, dy);
  }
}
