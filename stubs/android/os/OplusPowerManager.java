// Stand-in for the vendor framework class android.os.OplusPowerManager. Screen status listeners
// are served from the platform SCREEN_ON / SCREEN_OFF broadcasts, received in the application
// context; registrations are kept per listener, so any instance can remove them.
package android.os;

import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.oplus.os.OplusScreenStatusListener;

import java.util.HashMap;
import java.util.Map;

public class OplusPowerManager {
    private static final Map<OplusScreenStatusListener, BroadcastReceiver> RECEIVERS = new HashMap<>();

    public OplusPowerManager() {
    }

    public void registerScreenStatusListener(final OplusScreenStatusListener listener) {
        Context context = ActivityThread.currentApplication();
        if (context == null || listener == null) {
            return;
        }
        synchronized (RECEIVERS) {
            if (RECEIVERS.containsKey(listener)) {
                return;
            }
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                        listener.onScreenOn();
                    } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                        listener.onScreenOff();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            RECEIVERS.put(listener, receiver);
        }
    }

    public void unregisterScreenStatusListener(OplusScreenStatusListener listener) {
        Context context = ActivityThread.currentApplication();
        synchronized (RECEIVERS) {
            BroadcastReceiver receiver = RECEIVERS.remove(listener);
            if (context != null && receiver != null) {
                context.unregisterReceiver(receiver);
            }
        }
    }
}
