package com.alveza.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.alveza.basic.permission.PermissionsActivity;

import permission.PermissionChecker;

/**
 * Runtime permissions for the common screens: the check goes through permission.PermissionChecker;
 * once the user has refused, the app's system settings page is opened so that they can be
 * granted there.
 */
public class PermissionUtils {

    public static boolean hasPermissions(Context context, String[] permissions) {
        return !new PermissionChecker(context).isAnyDenied(permissions);
    }

    /**
     * Opens the settings page of the app named packageName; the activity gets requestCode back in
     * onActivityResult when the user returns.
     */
    public static void requestPermissions(Activity activity, int requestCode, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Asks for the permissions through PermissionsActivity (the system prompt) and tells callback
     * whether all of them were granted.
     */
    public static void requestPermissions(FragmentActivity activity, final PermissionCallback callback, String... permissions) {
        PermissionsActivity.startActivity(activity, granted -> callback.onResult(granted), permissions);
    }

    public interface PermissionCallback {
        void onResult(boolean allPermission, PermissionResult... permissionResults);
    }

    /**
     * The answer for one permission (a callback gets them only where it is told more than the
     * overall outcome).
     */
    public static class PermissionResult {
    }
}
