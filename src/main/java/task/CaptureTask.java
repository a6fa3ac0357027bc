/*
 * Takes the screenshot and fills ScreenshotCache with it, then gives the user feedback and hands
 * off to the blur stage. onExecute captures through ImplCapture, caches a display-width copy as
 * the blur source plus the capture tagged with the top app's package, and picks vibration and
 * sound according to how the shot was triggered. A null capture clears the handler's capture and
 * start state instead. onFinish, when the screen is on and SHOW_EDIT_BLUR is enabled, starts BLUR
 * with a fresh latch and blocks until BlurTask releases it, and then always sends
 * CAPTURE_COMPLETE. The two sound helpers may block this task's thread on SharedData latches.
 */
package task;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;

import app.cache.ScreenshotCache;
import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import hypnus.HypnusAction;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import app.log.SoundCaptureHelper;
import app.shot.system.TopActivityTracker;
import app.thread.EventListener;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.area.AreaScreenshotHelper;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.coloros.screenshot.setting.ScreenshotSettings;
import com.oplus.os.LinearmotorVibrator;
import com.oplus.os.WaveformEffect;
import screenshot.capture.ImplCapture;
import task3.TaskMessage;
import translate.FullScreenTranslateHelper;

import java.util.concurrent.CountDownLatch;

public class CaptureTask extends BaseTask {

    private final ImplCapture capturer;

    public CaptureTask(final ScreenshotContext handler, final String name, final long interval, final LogCategory level) {
        super(handler, name, interval, level);
        capturer = new ImplCapture(handler);
    }

    private void playSound() {
        final SharedData sharedData = handler.getSharedData();
        if (null == sharedData) {
            AppLog.logVerbose(LogCategory.SOUND, logTag, "playSound : sharedData is null");
            return;
        }
        if (!sharedData.isSoundReady()) {
            // The delayed LOAD_SOUND_AWAIT_TIMEOUT message is queued before blocking, so the
            // handler receives it after 1000 ms even while this thread sits in await.
            final CountDownLatch latch = sharedData.getReadyLatch();
            if (null != latch) {
                try {
                    handler.sendEmptyMessageDelayed(ScreenshotMessage.LOAD_SOUND_AWAIT_TIMEOUT.getCode(), 1000L);
                    latch.await();
                } catch (InterruptedException e) {
                    AppLog.logDebug(LogCategory.ERROR, logTag, "signal await error message:" + e.getMessage());
                }
            } else {
                AppLog.logVerbose(LogCategory.SOUND, logTag, "sound not ready, signal is null");
            }
        }
        // Readiness is checked again after the wait, so a wait that ends without the sound
        // becoming ready only logs instead of playing.
        if (!sharedData.isSoundReady()) {
            AppLog.logVerbose(LogCategory.SOUND, logTag, "sound not ready timeout");
        } else {
            handler.playSound();
        }
    }

    private void vibrate() {
        String content = "Support linearmotor vibrator. Vibrate with it.";
        // The linear-motor service is used when present; the standard Vibrator is tried only when
        // that lookup returns null.
        LinearmotorVibrator linearmotorVibrator = (LinearmotorVibrator) handler.getContext().getSystemService("linearmotor");
        if (linearmotorVibrator != null) {
            AppLog.logVerbose(LogCategory.SOUND, logTag, content);
            linearmotorVibrator.vibrate(new WaveformEffect.Builder().setEffectType(1)
                    .setStrengthSettingEnabled(false).build());
            return;
        }

        Vibrator vibrator = (Vibrator) handler.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            content = "vibrate.";
            AppLog.logVerbose(LogCategory.SOUND, logTag, content);
            // This fires one pulse lasting VIBRATE_TIME milliseconds at the default amplitude.
            VibrationEffect effect = VibrationEffect.
                    createOneShot(LongShotConfig.TimingParams.VIBRATE_TIME.getValue(), VibrationEffect.DEFAULT_AMPLITUDE);
            vibrator.vibrate(effect);
        } else if (vibrator == null) {
            content = "fail to get vibrator service.";
            AppLog.logDebug(LogCategory.SOUND, logTag, content);
        } else {
            content = "no vibrator.";
            AppLog.logDebug(LogCategory.SOUND, logTag, content);
        }
    }

    private Bitmap scaleBitmap(final Bitmap b) {
        Bitmap scaled = null;
        // Holding the bitmap's monitor keeps the isRecycled check and the copy under one lock
        // against other code that synchronizes on the same bitmap; a recycled bitmap yields null.
        synchronized (b) {
            if (!b.isRecycled()) {
                final SharedData sharedData = handler.getSharedData();
                final Display display = sharedData.getDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getRealMetrics(dm);
                // Only narrower captures are stretched: a 540x1200 bitmap on a 1080-pixel-wide
                // display gets scale 2.0 and becomes 1080x2400, while wider or equal ones get an
                // immutable copy of the same size.
                if (b.getWidth() < dm.widthPixels) {
                    float scale = (float) dm.widthPixels / b.getWidth();
                    scaled = Bitmap.createScaledBitmap(b,
                            Math.round(b.getWidth() * scale),
                            Math.round(b.getHeight() * scale), false);
                } else {
                    scaled = b.copy(b.getConfig(), false);
                }
            }
        }
        return scaled;
    }

    private boolean playForceSound() {
        final SharedData sharedData = handler.getSharedData();
        if (null == sharedData) {
            AppLog.logVerbose(LogCategory.SOUND, logTag, "playForceSound : sharedData is null");
            return false;
        }
        // The return value tells the caller whether a forced sound applied, which the
        // normal-capture branch uses to skip the regular sound.
        boolean shouldForce = SoundCaptureHelper.getInstance().shouldForceCaptureSound();
        if (shouldForce) {
            if (!sharedData.isSoundInitialized()) {
                final CountDownLatch latch = sharedData.getDeleteLatch();
                if (null != latch) {
                    try {
                        handler.sendEmptyMessageDelayed(ScreenshotMessage.LOAD_FORCE_SOUND_AWAIT_TIMEOUT.getCode(), 1000L);
                        latch.await();
                    } catch (InterruptedException e) {
                        AppLog.logDebug(LogCategory.ERROR, logTag, "force soundsignal await error message:" + e.getMessage());
                    }
                } else {
                    AppLog.logVerbose(LogCategory.SOUND, logTag, "force sound not ready, signal is null");
                }
            }

            // Unlike playSound, the forced sound is played even if initialisation still has not
            // finished; that case is only logged.
            if (!sharedData.isSoundInitialized()) {
                AppLog.logVerbose(LogCategory.SOUND, logTag, "force sound not ready timeout");
            }
            handler.playForceSound();
        }
        return shouldForce;
    }

    @Override
    protected final void onExecute(ConcurrentBundle o) {
        if (null == o) {
            // A fresh bundle keeps the put below from hitting null, and the replacement is what
            // reaches super.onExecute.
            o = new ConcurrentBundle();
        }
        o.put("EnqueueMessage", false);
        handler.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
        final ScreenshotCache cache = ScreenshotCache.getInstance();
        // The slot is cleared before capturing so a failed capture cannot leave the previous
        // bitmap there.
        cache.setCaptureBitmap(null);
        final Bitmap capture = capturer.capture(false);
        handler.setToJump(false);
        if (null != capture) {
            String pkgName = null;
            // pkgName stays null when there is no tracker or no top component.
            TopActivityTracker tracker = TopActivityTracker.getCurrent();
            if (null != tracker) {
                ComponentName cn = tracker.getTopActivity();
                if (null != cn) {
                    pkgName = cn.getPackageName();
                }
            }
            // The enlarged copy becomes the source that BlurTask reads and clears, separate from
            // the capture stored on the next line.
            cache.setBlurBitmap(scaleBitmap(capture));
            cache.setCapture(capture, pkgName);
            // No feedback at all is given while the user guide is showing, but the capture is
            // still finished.
            if (!handler.getUserGuideController().isShowing()) {
                // Three-finger area shots always vibrate and announce for TalkBack, and play the
                // forced sound only when it applies.
                if (AreaScreenshotHelper.getInstance().isFromThreeFingers()) {
                    AppLog.logVerbose(LogCategory.CAPTURE, logTag, "start area screenshot, vibrate");
                    vibrate();
                    playForceSound();
                    handler.speakIfTalkBackEnabled();
                } else if (!FullScreenTranslateHelper.getInstance().isTranslating()) {
                    AppLog.logVerbose(LogCategory.CAPTURE, logTag, "start normal capture, play sound");
                    // For a normal capture, the regular sound plays only if no forced sound played
                    // and the sound setting is on.
                    if (!playForceSound()
                            && ScreenshotSettings.getInstance(handler.getContext()).isSoundEnabled()) {
                        playSound();
                    }
                } else {
                    AppLog.logVerbose(LogCategory.CAPTURE, logTag, "start screenshot translating, no prompt");
                    // While translating, the only feedback is a forced sound, and only if one is
                    // required.
                    playForceSound();
                }
            }
            handler.finishCapture();
        } else {
            AppLog.logDebug(LogCategory.ERROR, logTag, "Capture bitmap=null");
            handler.clearCapture();
            handler.clearStart();
        }
        super.onExecute(o);
    }

    @Override
    protected final void onFinish(ConcurrentBundle o) {
        if (handler.isScreenOn()) {
            CountDownLatch signal = null;
            final ScreenshotCache cache = ScreenshotCache.getInstance();
            if (FeatureFlag.SHOW_EDIT_BLUR.isEnabled()) {
                // A count of 1 matches the single countDown in BlurTask.onFinish; the latch
                // travels to it inside the same bundle.
                signal = new CountDownLatch(1);
                o.put("BlurSignal", signal);
                ActionDispatcher.BLUR.start(o);
            }
            if (null != signal) {
                // This waits for the blur so CAPTURE_COMPLETE is not sent before the cached blur
                // bitmap is replaced; the second argument is whether the handler is not quitting.
                ShotUtils.awaitLatchIndefinitely(signal, !handler.isQuiting(), getClassName());
            }
            AppLog.logVerbose(LogCategory.CAPTURE, logTag, "CaptureCache=" + cache.getCacheInfo());
        }
        // This is sent whether or not the screen was on.
        sendMessageNow(ScreenshotMessage.CAPTURE_COMPLETE.getCode(), o);
        super.onFinish(o);
    }

    @Override
    protected final EventListener getScheduler() {
        return TaskMessage.CAPTURE;
    }

    @Override
    public final String getClassName() {
        return "TaskCapture";
    }
}
