// Stand-in for the vendor framework class android.telephony.OplusPhoneStateListener: a
// PhoneStateListener whose callbacks run on the given looper.
package android.telephony;

import android.os.Looper;

public class OplusPhoneStateListener extends PhoneStateListener {
    public OplusPhoneStateListener(Looper looper) {
        super(looper);
    }
}
