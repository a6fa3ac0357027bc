/*
 * Spec for the phone-state read permission. It is required only on newer Android versions, when
 * the in-call UI check fails and the permission is not yet granted.
 */
package permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.coloros.screenshot.common.receiver.InCallListener;
import com.lanmenix.talnoren.R;

public class PhoneStatePermission implements PermissionSpec {

    @Override
    public boolean isRequired(Context context) {
        // SDK levels 31 and up pass this check, so on level 30 the permission is never required.
        // The null check comes before the two calls that use context, so short-circuiting keeps
        // them from running with null.
        return Build.VERSION.SDK_INT > 30
                && context != null
                && !InCallListener.isUseOppoInCallUi(context, context.getPackageManager())
                && !PermissionUtil.isGranted(context, getPermission());
    }

    @Override
    public String getPermission() {
        return Manifest.permission.READ_PHONE_STATE;
    }

    @Override
    public int getTitleRes() {
        return R.string.oplus_runtime_phone_state;
    }
}
