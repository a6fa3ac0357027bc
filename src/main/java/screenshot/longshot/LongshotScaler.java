/*
 * Singleton that decides whether long screenshots on a display whose short side exceeds 1080
 * pixels are reduced to 1080, and converts lengths, rects and bitmaps between screen and reduced
 * sizes. checkScale derives originalLength, scaledLength and scaleFactor from the display metrics
 * and should run before updateResolution, whose needsScaling test reads originalLength. The
 * length, deviation, rect and bitmap conversions act only while scaleActive is set, getPageLimit
 * depends on scaleLimited, and scaleRectToScreen depends on the needUpdate flag left by
 * updateResolution. State is shared by all callers through the one instance.
 */
package screenshot.longshot;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.UserManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.oplus.screenmode.IOplusScreenMode;

import app.feature.SystemFeatureLoader;
import app.log.AppLog;
import app.log.MemoryLog;
import app.talnoren.BitmapUtils2;
import app.talnoren.DisplayUtils;
import app.shot.system.TopActivityTracker;

import java.util.ArrayList;
import java.util.List;

public class LongshotScaler {
    private static final String logTag = "[TalnoRen]" + AppLog.padTag("LongshotScaleUtil");
    /**
     * Ratio scaledLength/originalLength from the last checkScale, e.g. a 1440-pixel short side
     * gives 1080/1440 = 0.75.
     */
    private float scaleFactor = 1.0f;
    /**
     * Value reported by getLongshotScale; checkScale makes it scaleFactor only when scaleActive is
     * set, otherwise 1.
     */
    private float longshotScale = 1.0f;
    /**
     * Both lengths start at 1080, so every ratio is 1 and needsScaling is false until checkScale
     * runs.
     */
    private int originalLength = 1080;
    private int scaledLength = 1080;
    /**
     * Written only by updateResolution; gates scaleRectToScreen.
     */
    private boolean needUpdate;
    /**
     * Cleared by checkScale and set again only through setReady.
     */
    private boolean ready = false;
    private boolean scaleActive = false;
    /**
     * True when the short side exceeds 1080; makes getPageLimit cap pages at 18.
     */
    private boolean scaleLimited = false;
    private boolean supportsResolution = false;
    /**
     * Default 1 matches the fallback updateResolution uses when the setting is absent, and 1 is
     * one of the modes isDisplayCompat accepts.
     */
    private int resolutionMode = 1;

    private final List<String> pendingPackages = new ArrayList<>();
    private final List<String>  ignoredPackages = new ArrayList<>();



    private LongshotScaler() {
    }

    private static class SingletonHolder{
        private static LongshotScaler instance = new LongshotScaler();
    }

    public static LongshotScaler getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Queries the screen-mode system service only when a top activity is known, the resolution
     * switch is supported and the mode is 1 or 3. A missing binder or service, or any thrown
     * error, is logged and leaves the result false.
     */
    private boolean isDisplayCompat() {
        boolean compat = false;
        final TopActivityTracker tracker = TopActivityTracker.getCurrent();
        if (tracker != null && supportsResolution && (resolutionMode == 1 || resolutionMode == 3)) {
            ComponentName activityName = tracker.getTopActivity();
            if (activityName != null) {
                try {
                    IBinder binder = com.oplus.compat.os.ServiceManagerCompat.getBinderService("opposcreenmode");
                    if (binder != null) {
                        IOplusScreenMode service = IOplusScreenMode.Stub.asInterface(binder);
                        if (service != null) {
                            compat = service.isDisplayCompat(activityName.getPackageName(), -1);
                            if(compat){
                                AppLog.logVerbose(AppLog.LogCategory.INIT, logTag, "isDisplayCompatFhd : long shot need to scale rect:" + activityName.getPackageName());
                            }
                        } else {
                            AppLog.logDebug(AppLog.LogCategory.INIT, logTag, "isDisplayCompatFhd : Fail to create service OPPO_SCREEN_MODE from binder");
                        }
                    } else {
                        AppLog.logDebug(AppLog.LogCategory.INIT, logTag, "isDisplayCompatFhd : No binder for service OPPO_SCREEN_MODE");
                    }
                } catch (android.os.RemoteException exception) {
                    AppLog.logDebug(AppLog.LogCategory.INIT, logTag, "isDisplayCompatFhd ERROR : Remote error when access OPPO_SCREEN_MODE : " + exception);
                } catch (java.lang.NoSuchMethodError exception) {
                    AppLog.logDebug(AppLog.LogCategory.INIT, logTag, "isDisplayCompatFhd ERROR : Unsupported method isDisplayCompat in OPPO_SCREEN_MODE : " + exception);
                } catch (java.lang.Throwable throwable) {
                    AppLog.logDebug(AppLog.LogCategory.INIT, logTag, "isDisplayCompatFhd ERROR : Abnormal when access OPPO_SCREEN_MODE : " + throwable);
                }
            }
        }
        return compat;
    }

    public float getLongshotScale() {
        if (scaleActive) {
            return longshotScale;
        }
        return 1.0f;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Recomputes the lengths from the smaller screen dimension. Example: 1440x3168 gives 1440 >
     * 1080, so originalLength 1440, scaledLength 1080, scaleFactor 0.75, scaleLimited true, and
     * longshotScale 1 because scaleActive is cleared here. A 1080x2400 screen takes the else
     * branch and every ratio becomes 1. A null context only logs, but ready is still cleared.
     */
    public void checkScale(Context context) {
        ready = false;
        if (context != null) {
            DisplayMetrics displayMetrics = DisplayUtils.getInstance().getScreenMetrics(context);
            int sMinLength = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            if (sMinLength > 1080) {
                originalLength = sMinLength;
                scaledLength = 1080;
                scaleActive = false;
                scaleLimited = true;
                // Float conversion is needed: int division 1080/1440 would yield 0.
                scaleFactor = Integer.valueOf(scaledLength).floatValue() / Integer.valueOf(originalLength).floatValue();
                AppLog.logVerbose(AppLog.LogCategory.CAPTURE, logTag, "checkScale : mLongshotScales=" + scaleFactor);
                if (scaleActive) {
                    longshotScale = scaleFactor;
                } else {
                    longshotScale = 1.0f;
                }
                AppLog.logVerbose(AppLog.LogCategory.CAPTURE, logTag, "checkScale : longshot scale=" + longshotScale);
            } else {
                scaleActive = false;
                scaleLimited = false;
                longshotScale = 1.0f;
                scaleFactor = 1.0f;
                originalLength = sMinLength;
                scaledLength = sMinLength;
            }
        } else {
            AppLog.logDebug(AppLog.LogCategory.CAPTURE, logTag, "checkScale ERROR: context is null");
        }
    }

    /**
     * Refreshes switch support and the stored resolution mode, then sets needUpdate. A null
     * context leaves needUpdate false.
     */
    public void updateResolution(Context context) {
        needUpdate = false;
        if (context != null) {
            supportsResolution = SystemFeatureLoader.SystemFeature.RESOLUTION_SWITCH.isSupported(context);
            UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
            resolutionMode = Settings.Secure.getInt(context.getContentResolver(), "coloros_screen_resolution_adjust", 1);
            // && short-circuits, so the remote service is asked only when originalLength exceeds
            // 1080. Before any checkScale that is never the case.
            needUpdate = needsScaling() && isDisplayCompat();
            AppLog.logVerbose(AppLog.LogCategory.CAPTURE, logTag, "mIsSupportResolution:" + supportsResolution + ";mResolutionMode:" + resolutionMode + ";mNeedUpdate: " + needUpdate);
        }
    }

    /**
     * Inverse of getScaledLength: with 1440/1080, 810 becomes 1440*810/1080 = 1080. Multiplying
     * first means integer division truncates once, but the product must fit in an int.
     */
    public int getDescaledLength(String pkg, String activity, int length) {
        int returnValue = length;
        if (scaleActive) {
            returnValue = (originalLength * length) / scaledLength;
            AppLog.logVerbose(AppLog.LogCategory.CAPTURE, logTag, "getDescaledLength : [" + pkg + "][" + activity + "] result=" + returnValue + ", origin=" + length);
        }
        return returnValue;
    }

    /**
     * With scaleLimited the result is min(limit, 18), e.g. 30 becomes 18 and 10 stays 10;
     * otherwise limit comes back unchanged.
     */
    public int getPageLimit(int limit) {
        int returnValue = limit;
        if (scaleLimited) {
            returnValue = 18;
            AppLog.logVerbose(AppLog.LogCategory.CAPTURE, logTag, "getPageLimitUnderScaleMode : limit longshot max page number to " + returnValue);
        }
        return Math.min(limit, returnValue);
    }

    /**
     * Scales by the squared ratio originalLength/scaledLength, e.g. 100 with 1440/1080 gives
     * 100*1.777... = 177 after truncation to int.
     */
    public int getScaledDeviation(int deviation) {
        int scaledValue = deviation;
        if (scaleActive) {
            scaledValue = (int) (deviation * (Math.pow(originalLength, 2.0) / Math.pow(scaledLength, 2.0)));
            AppLog.logVerbose(AppLog.LogCategory.STITCH, logTag, "getScaledDeviation : origin=" + deviation + ", result=" + scaledValue);
        }
        return scaledValue;
    }

    /**
     * Maps a screen length to the reduced size, e.g. 720 with 1440/1080 gives 1080*720/1440 = 540.
     */
    public int getScaledLength(String pkg, String activity, int length) {
        int returnValue = length;
        if (scaleActive) {
            returnValue = (scaledLength * length) / originalLength;
            AppLog.logVerbose(AppLog.LogCategory.CAPTURE, logTag, "getScaledLength : [" + pkg + "][" + activity + "] result=" + returnValue + ", origin=" + length);
        }
        return returnValue;
    }

    /**
     * Builds a new rect and leaves the input untouched; when inactive, or when rect is null, the
     * same reference comes back. Each edge truncates on its own, e.g. left 1 with 1080/1440
     * becomes 0.
     */
    public Rect scaleRect(String pkg, String activity, Rect rect) {
        Rect scaledRect = rect;
        if (scaleActive) {
            if (rect != null) {
                scaledRect = new Rect(rect.left * scaledLength / originalLength,
                        rect.top * scaledLength / originalLength,
                        rect.right * scaledLength / originalLength,
                        rect.bottom * scaledLength / originalLength);
                AppLog.logVerbose(AppLog.LogCategory.CAPTURE, logTag, "scaleScreenCapture : [" + pkg + "][" + activity + "]origin=" + rect);
                AppLog.logVerbose(AppLog.LogCategory.CAPTURE, logTag, "scaleScreenCapture : [" + pkg + "][" + activity + "]result=" + scaledRect);
            } else {
                AppLog.logDebug(AppLog.LogCategory.CAPTURE, logTag, "scaleLongshotRect ERROR : [" + pkg + "][" + activity + "]origin rect is null" );
            }
        }
        return scaledRect;
    }

    /**
     * Downscales both dimensions by scaledLength/originalLength with filtering, then passes the
     * result to BitmapUtils2.toAshmem on every path, including inactive or invalid input. Callers
     * must use the returned bitmap, since the argument may have been recycled.
     */
    public Bitmap scaleBitmap(Bitmap capture) {
        if (scaleActive) {
            if (capture == null || capture.isRecycled()) {
                AppLog.logDebug(AppLog.LogCategory.CAPTURE, logTag, "scaleScreenCapture ERROR : origin capture is invalid");
            } else {
                Bitmap cropped = Bitmap.createScaledBitmap(capture, capture.getWidth() * scaledLength / originalLength, capture.getHeight() * scaledLength / originalLength, true);
                // Recycling only a distinct bitmap avoids recycling the one about to be returned
                // if the same object comes back.
                if (cropped != null && cropped != capture) {
                    AppLog.logVerbose(AppLog.LogCategory.CAPTURE, logTag, "scaleScreenCapture : origin=(" + capture.getWidth() + "x" + capture.getHeight() + ")");
                    MemoryLog.logNativeMemory("scaleScreenCapture, scale=true : after scale");
                    BitmapUtils2.recycleBitmap(capture);
                    capture = cropped;

                    AppLog.logVerbose(AppLog.LogCategory.CAPTURE, logTag, "scaleScreenCapture : result=(" + capture.getWidth() + "x" + capture.getHeight() + ")");
                } else {
                    AppLog.logDebug(AppLog.LogCategory.CAPTURE, logTag, "scaleScreenCapture ERROR : fail to create scaled capture");
                }
            }
        } else {
            AppLog.logVerbose(AppLog.LogCategory.CAPTURE, logTag, "scaleScreenCapture : need not to scale capture");
        }
        capture = BitmapUtils2.toAshmem(capture);
        MemoryLog.logNativeMemory("scaleScreenCapture : after transfer to ashmem");
        return capture;
    }

    /**
     * Maps a reduced-size rect back to screen size in place and returns the same object. This
     * happens only when needUpdate is set and the mapped right edge stays within originalLength,
     * so rect must be non-null then. With 1440/1080, right 1080 maps to 1440 and passes; right
     * 1200 would map to 1600, so the rect is left as is.
     */
    public Rect scaleRectToScreen(Rect rect) {
        if (isUpdateNeeded() && rect.right * originalLength / scaledLength <= originalLength) {
            rect.set(new Rect(rect.left * originalLength / scaledLength,
                    rect.top * originalLength / scaledLength,
                    rect.right * originalLength / scaledLength,
                    rect.bottom * originalLength / scaledLength));
        }
        return rect;
    }

    /**
     * Reads originalLength from the last checkScale; the initial 1080 yields false.
     */
    public boolean needsScaling() {
        return originalLength > 1080;
    }

    public boolean isScaleActive(){
        return this.scaleActive;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isUpdateNeeded() {
        return needUpdate;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

}
