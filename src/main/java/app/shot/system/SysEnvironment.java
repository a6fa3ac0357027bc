/*
 * Picks the Context and the DCIM directories for saving. The constructor compares two user ids
 * and, when they differ, builds a package context for the matching user; getExternalDcimDirectory
 * prefers DCIM on a mounted external SD card and otherwise falls back to the public DCIM
 * directory, while isExternalSdEnabled runs the same mounted check without building a path.
 */
package app.shot.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.os.Environment;
import android.os.UserManager;

import com.oplus.compat.app.ActivityManagerNative;
import com.oplus.os.OplusUsbEnvironment;

import app.log.AppLog;
import app.shot.exception.InitException;

import java.io.File;
import java.util.Iterator;

public class SysEnvironment
{
    private final SysEnvironmentBackend backend;

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("SysEnvironment");
    public static final String DCIM_DIRECTORY = Environment.DIRECTORY_DCIM;

    private abstract class SysEnvironmentBackend
    {
        final Context context;
        final int userId;

        public SysEnvironmentBackend(Context context, UserManager userManager)
        {
            // Both ids start at -1, so a failed lookup still leaves a defined value to log and
            // compare.
            int sysUserId = -1;
            int appUserId = -1;
            try {
                sysUserId = ActivityManagerNative.a();
                appUserId = com.oplus.compat.os.d_2.f();
            } catch (InitException | NullPointerException e) {
                AppLog.logVerbose(AppLog.LogCategory.ERROR, TAG, "GET USERid ERROR:" + e.getMessage());
            }
            AppLog.logVerbose(AppLog.LogCategory.SAVE, TAG, "sysUserId=" + sysUserId + ", appUserId=" + appUserId);

            // userId always holds sysUserId, whichever context is chosen.
            this.userId = sysUserId;
            if (userId == appUserId) {
                this.context = context;
            } else {
                this.context = resolveUserContext(context, userId, userManager);
            }
        }

        /**
         * Walks the users from UserManager and builds a package context for the one whose id
         * matches; with no match, or when the package is not found, the base context is returned.
         */
        private Context resolveUserContext(Context baseContext, int userId, UserManager userManager)
        {
            Context context = baseContext;
            try {
                String packageName = baseContext.getPackageName();
                Iterator<UserInfo> iterator = userManager.getUsers().iterator();

                while (iterator.hasNext()) {
                    UserInfo info = iterator.next();
                    if (info.id == userId) {
                        return baseContext.createPackageContextAsUser(packageName, 0, info.getUserHandle());
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Fall back to the base context.
            }
            return context;
        }

        public File getExternalSdDirectory(String directory)
        {
            File file = OplusUsbEnvironment.getExternalSdDirectory(context);
            String state = OplusUsbEnvironment.getExternalSdState(context);
            // The SD card counts only when a directory exists and its state is exactly "mounted";
            // otherwise the shared public directory is returned instead.
            if ((file == null) || (!state.equals("mounted"))) {
                AppLog.logVerbose(AppLog.LogCategory.SAVE, TAG, "getExternalSdStorageDirectory ERROR: " + file + ", state= " + state);
                return getPublicStorageDirectory(directory);
            }

            AppLog.logVerbose(AppLog.LogCategory.SAVE, TAG, "getExternalSdStorageDirectory OK: " + file);
            // With DCIM as the argument this is the DCIM folder directly under the SD card root.
            return new File(file, directory);
        }

        public boolean isExternalSdStorageEnabled(String directory)
        {
            File file = OplusUsbEnvironment.getExternalSdDirectory(context);
            String state = OplusUsbEnvironment.getExternalSdState(context);
            // Same test as getExternalSdDirectory, so this is true exactly when that method would
            // use the SD card.
            if ((file == null) || (!state.equals("mounted"))) {
                AppLog.logVerbose(AppLog.LogCategory.SAVE, TAG, "getExternalSdStorageDirectoryEnable ERROR: " + file + ", state= " + state);
                return false;
            }

            AppLog.logVerbose(AppLog.LogCategory.SAVE, TAG, "getExternalSdStorageDirectoryEnable OK: " + file);
            return true;
        }

        public Context getContext()
        {
            return context;
        }

        public File getPublicStorageDirectory(String dirName) {
            return Environment.getExternalStoragePublicDirectory(dirName);
        }
    }

    public SysEnvironment(Context context, UserManager userManager)
    {
        backend = new SysEnvironmentImpl(context, userManager);
    }

    public Context getContext() {
        return backend.getContext();
    }

    public File getExternalDcimDirectory()
    {
        return backend.getExternalSdDirectory(DCIM_DIRECTORY);
    }

    public boolean isExternalSdEnabled() {
        return backend.isExternalSdStorageEnabled(DCIM_DIRECTORY);
    }

    /**
     * Skips the SD check and returns the shared external storage DCIM directory.
     */
    public File getPublicDcimDirectory() {
        return backend.getPublicStorageDirectory(DCIM_DIRECTORY);
    }

    private class SysEnvironmentImpl extends SysEnvironmentBackend {
        public SysEnvironmentImpl(Context context, UserManager userManager) {
            super(context, userManager);
        }
    }
}
