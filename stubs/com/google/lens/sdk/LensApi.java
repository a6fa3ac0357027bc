// Stand-in for the Google Lens SDK entry point com.google.lens.sdk.LensApi. No Lens app is
// reachable here, so availability is always reported as unavailable (non-zero status) and the
// translate path is never offered.
package com.google.lens.sdk;

import android.content.Context;
import android.graphics.Bitmap;

public class LensApi {
    /** Status passed to the callback when Lens cannot be used. */
    public static final int STATUS_UNAVAILABLE = 1;

    public interface AvailabilityCallback {
        void onAvailabilityStatusFetched(int status);
    }

    public LensApi(Context context) {
    }

    public void checkPostCaptureAvailability(AvailabilityCallback callback) {
        callback.onAvailabilityStatusFetched(STATUS_UNAVAILABLE);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Never reached: availability is never reported as 0.
     */
    public void launchLensActivityWithBitmapForTranslate(Bitmap bitmap) {
    }
}
