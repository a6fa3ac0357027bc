/*
 * Asks the user for the runtime permissions still pending and, when none of the refused ones map
 * to a PermissionSpec, starts a foreground service in this package and closes. Otherwise it shows
 * a dialog that offers the app's page in system settings. onCreate first makes the system bars
 * transparent and hidden, then either requests the permissions or ends at once.
 * onRequestPermissionsResult picks between the service start and the dialog. Any dismissal of the
 * dialog ends the activity through the overridden finish, which waits briefly and closes without
 * animation.
 */
package com.lanmenix.talnoren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.log.AppLog;

import permission.PermissionSpec;

import service.TalnorenService;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One instance is the click listener for both dialog buttons and the dialog's dismiss listener, so
 * every dialog event comes back here.
 */
public class AuthorizeActivity extends Activity implements View.OnClickListener, DialogInterface.OnDismissListener {

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("AuthorizeActivity");

    /**
     * Only results carrying this code are handled in onRequestPermissionsResult; any other code is
     * ignored.
     */
    private static final int PERMISSIONS_REQUEST = 1001;
    /**
     * Set as the dialog window's title in showGuideSettingsDialog, so that window is labelled in
     * its layout parameters.
     */
    private static final String RECORDER_FLOAT_VIEW_OPLUS = "com.lanmenix.talnoren.AuthorizeActivity.subWindow";
    /**
     * Created only by showGuideSettingsDialog, so it stays null until a refusal; onDestroy
     * dismisses it so the dialog window does not outlive the activity.
     */
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the window flags and bar colours are in place before the
        // content view is attached.
        onPreCreate();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize);

        ArrayList<String> pendingPermissions = TalnorenService.obtain(this).getStore().getRequiredPermissions(this);
        // The array form is needed by requestPermissions; an empty list gives a zero-length array,
        // which takes the else branch.
        String[] permissionsNeed = pendingPermissions.toArray(new String[pendingPermissions.size()]);
        // Requests only on a fresh start: after a recreation (savedInstanceState non-null) or with
        // nothing pending, the activity closes instead of asking again.
        if (permissionsNeed != null && permissionsNeed.length > 0 && savedInstanceState == null) {
            //request the permissionsNeed need.
            requestPermissions(permissionsNeed, PERMISSIONS_REQUEST);
        } else {
            AppLog.logError(AppLog.LogCategory.TOAST, TAG, "do not need to show again ");
            // Removes the whole task along with this activity rather than just finishing it.
            finishAndRemoveTask();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Setup translucent status bar and navigation bar
     */
    protected void onPreCreate() {
        Window window = getWindow();
        // Without a window there is nothing to style, and the activity still starts.
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        window.setNavigationBarColor(Color.TRANSPARENT);

        if (decorView != null) {
            // Lays content out behind a hidden navigation bar with stable insets; IMMERSIVE keeps
            // the bar hidden across touches until the user swipes it in.
            int newVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(newVisibility);
        }

        // System bar backgrounds must be drawn by the window for setStatusBarColor to apply, and
        // the translucent-status flag is cleared because it would override that colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLog.logInfo(AppLog.LogCategory.BROADCAST, TAG, "onCallStateChanged :-------- "
                + requestCode + ";" + Arrays.toString(permissions) + ";" + Arrays.toString(grantResults));
        if (requestCode == PERMISSIONS_REQUEST) {
            // Example: permissions [A, B] with results [GRANTED, DENIED] yield only B's title (if
            // B has a spec), so the settings dialog is shown.
            ArrayList<String> lackedPermission = getLackPermissions(permissions, grantResults);
            if (lackedPermission.size() <= 0) {
                //Open Movie Shot Service
                Intent intent = new Intent("com.coloros.screenshot.MOVIE_SHOT");
                // The explicit package keeps the action from resolving to a service in another
                // app.
                intent.setPackage(getPackageName());
                startForegroundService(intent);
                // Goes through the delayed finish override below.
                finish();
            } else {
                showGuideSettingsDialog();
            }
        }
    }

    /**
     * Walks permissions by index and returns display titles, not permission names, for each result
     * other than PERMISSION_GRANTED. Refused permissions with no PermissionSpec are logged but
     * left out. grantResults must be at least as long as permissions.
     */
    private ArrayList<String> getLackPermissions(String[] permissions, int[] grantResults) {
        ArrayList<String> lackedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // The logged rationale flag helps tell an ordinary refusal from one the system
                // will no longer prompt for.
                AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "Request Permission Result : "
                        + permissions[i] + " = " + grantResults[i]
                        + "--shouldShowRequestPermissionRationale="
                        + shouldShowRequestPermissionRationale(permissions[i])
                );
                PermissionSpec spec = TalnorenService.obtain(this).getStore().getPermission(permissions[i]);
                if (spec != null) {
                    lackedPermissions.add(getString(spec.getTitleRes()));
                }
            }
        }
        return lackedPermissions;
    }

    /**
     * Builds the refusal dialog from a custom layout. Both buttons call onClick here, and any
     * dismissal ends the activity through onDismiss.
     */
    private void showGuideSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View customizeView = LayoutInflater.from(this).inflate(R.layout.dailog_switch_to_detail, null);
        View quit = customizeView.findViewById(R.id.dialog_btn_exit);
        quit.setOnClickListener(this);
        View setting = customizeView.findViewById(R.id.dialog_btn_switch_setting);
        setting.setOnClickListener(this);
        TextView msg = customizeView.findViewById(R.id.dialog_message);
        msg.setText(R.string.oplus_runtime_dialog_for_phone_msg);
        TextView title = customizeView.findViewById(R.id.dialog_title);
        title.setText(R.string.oplus_runtime_dialog_for_phone_title);
        builder.setView(customizeView);

        mAlertDialog = builder.create();
        mAlertDialog.setOnDismissListener(this);
        Window window = mAlertDialog.getWindow();
        // A transparent window background means only the inflated layout's own background shows.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.setTitle(RECORDER_FLOAT_VIEW_OPLUS);
        layoutParams.packageName = this.getPackageName();
        // Full width, height fitted to content, centred on screen.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        mAlertDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Exit only dismisses the dialog; the dismiss listener then finishes the activity.
        if (id == R.id.dialog_btn_exit) {
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
            }

        } else if (id == R.id.dialog_btn_switch_setting) {
            Intent intent = new Intent();
            // Opens this app's details page in system settings in a new task. A failed launch is
            // swallowed so the dialog is still dismissed and the activity still finishes.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception ignore) {
            }
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
            }
        }
    }

    /**
     * Defers the real finish by 500 ms on the main looper. It first changes the decor view's
     * system UI flags, then finishes without a transition. Each call posts its own delayed task.
     */
    @Override
    public void finish() {
        // finish after a short delay, without a transition animation
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            // update UI flag
            Window window = getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    int originVisibility = decorView.getVisibility();
                    int newVisibility = originVisibility & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    decorView.setSystemUiVisibility(newVisibility);
                }
            }

            super.finish();
            // Called straight after super.finish so the zero animations replace the exit
            // transition.
            overridePendingTransition(0, 0);
        }, 500);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal, from either button or any other way, closes the activity.
        finish();
    }
}
