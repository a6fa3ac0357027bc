/*
 * Abstract callback whose subclasses receive a CaptureParams object through onResult.
 */
package app.callback2;

import app.capture.CaptureParams;

public abstract class ResultCallback {
  public abstract void onResult(CaptureParams captureParams);
}
