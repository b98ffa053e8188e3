/*
 * Runs a runtime permission request in its own activity and reports a single boolean to a
 * callback. startActivity stores the callback statically and passes the permission names as an
 * intent extra. Before Marshmallow it reports true at once without launching anything. On resume,
 * the activity requests any denied permissions; either the system result or finding none denied
 * sends the outcome, clears the callback and finishes.
 */
package com.alveza.basic.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alveza.lxy.R;

import permission.PermissionCallback;
import permission.PermissionChecker;
import app.util.Logger;
import app.core.common.utils.VersionUtils;

public class PermissionsActivity extends AppCompatActivity {

    public static final int PERMISSIONS_GRANTED = 0; // 权限授权
    public static final int PERMISSIONS_DENIED = 1; // 权限拒绝
    public static final String TAG = PermissionsActivity.class.getSimpleName();
    /**
     * Static so the caller and the launched activity share it; a new startActivity call replaces
     * any pending callback.
     */
    public static PermissionCallback callback;
    public static String permissionExtraKey;

    public static void startActivity(Activity activity, PermissionCallback callback, String... permissionArrays) {
        PermissionsActivity.callback = callback;
        if (VersionUtils.isMarshmallowOrLater()) {
            Intent intent = new Intent(activity, PermissionsActivity.class);
            // The key is kept statically and read back by onCreate and getRequestedPermissions.
            permissionExtraKey = activity.getPackageName() + ".extra_permission";
            intent.putExtra(permissionExtraKey, permissionArrays);
            ContextCompat.startActivity(activity, intent, null);
        } else {
            PermissionsActivity.callback.onPermissionResult(true);
            PermissionsActivity.callback = null;
        }

    }

    public final void requestPermissions(String... permissions) {
        // The request code is PERMISSIONS_GRANTED (0), which onRequestPermissionsResult checks
        // for.
        ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_GRANTED);
    }

    public final String[] getRequestedPermissions() {
        return getIntent().getStringArrayExtra(permissionExtraKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == getIntent() || !getIntent().hasExtra(permissionExtraKey)) {
            Logger.debug(TAG, "Please call->PermissionsActivity.startActivity method.");
            finish();
        }
        setContentView(R.layout.common_activity_permissions);
        permissionChecker = new PermissionChecker(this);
        checkOnResume = true;
    }

    public PermissionChecker permissionChecker;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Any other request code, or any denied entry, is reported as false.
        if (requestCode == PERMISSIONS_GRANTED && allGranted(grantResults)) {
            checkOnResume = true;
            if (null != callback) {
                callback.onPermissionResult(true);
            }
        } else {
            // With the flag cleared, the next onResume skips the check once and resets it, so a
            // denial does not trigger an immediate re-request.
            checkOnResume = false;
            if (null != callback) {
                callback.onPermissionResult(false);
            }
        }
        // The callback is cleared after either outcome so that it fires at most once per request.
        callback = null;
        finish();
    }

    public boolean checkOnResume;

    @Override
    public void onResume() {
        super.onResume();
        if (checkOnResume) {
            String[] permissions = getRequestedPermissions();
            if (permissionChecker.isAnyDenied(permissions)) {
                requestPermissions(permissions);
                return;
            } else {
                if (null != callback) {
                    callback.onPermissionResult(true);
                }
                callback = null;
                finish();
            }
        } else {
            checkOnResume = true;
        }
    }

    /**
     * -1 is PERMISSION_DENIED. An empty result array (an interrupted request) counts as denied.
     */
    public final boolean allGranted(int[] grantResults) {
        // For {0, 0} both entries pass and index reaches 2, which returns true; for {0, -1} the
        // second entry returns false.
        int count = grantResults.length;
        int index = 0;
        while (true) {
            if (index >= count) {
                return count > 0;
            }
            if (grantResults[index] == PackageManager.PERMISSION_DENIED)
                return false;
            ++index;
        }
    }
}
