// Stand-in for the Google Lens SDK entry point com.google.lens.sdk.LensApi. Lens counts as available (status 0)
// while an installed app can be started with the intent com.google.lens.action.TRANSLATE (the Lens app); the launch starts that
// app with the image in the extra "image".
package com.google.lens.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

public class LensApi {
    /** Status passed to the callback when Lens cannot be used. */
    public static final int STATUS_UNAVAILABLE = 1;

    private final Context context;

    public interface AvailabilityCallback {
        void onAvailabilityStatusFetched(int status);
    }

    public LensApi(Context context) {
        this.context = context;
    }

    private static Intent translate() {
        return new Intent("com.google.lens.action.TRANSLATE");
    }

    public void checkPostCaptureAvailability(AvailabilityCallback callback) {
        boolean installed = context.getPackageManager().resolveActivity(translate(),
                PackageManager.MATCH_DEFAULT_ONLY) != null;
        callback.onAvailabilityStatusFetched(installed ? 0 : STATUS_UNAVAILABLE);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void launchLensActivityWithBitmapForTranslate(Bitmap bitmap) {
        context.startActivity(translate().putExtra("image", bitmap).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
