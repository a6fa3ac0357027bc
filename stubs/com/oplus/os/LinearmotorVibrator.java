// Stand-in for the vendor framework's com.oplus.os.LinearmotorVibrator ("linearmotor" system service).
package com.oplus.os;

/**
 * The linear-motor vibrator service; devices without one return no such service.
 */
public abstract class LinearmotorVibrator {
    public abstract void vibrate(WaveformEffect effect);
}
