/*
 * Checks runtime permissions against the application context and reports whether any permission in
 * a given set is currently denied.
 */
package permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {
    public final Context appContext;

    public PermissionChecker(Context appContext) {
        // Holds the application context instead of the one passed in.
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * Stops at the first denied permission; an empty argument list returns false.
     */
    public boolean isAnyDenied(String... permissions) {
        for (String permission : permissions) {
            if (isDenied(permission)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isDenied(String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_DENIED;
    }
}
