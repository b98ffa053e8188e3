/*
 * Reports whether a requested permission ended up granted.
 */
package permission;

public interface PermissionCallback {
    void onPermissionResult(boolean granted);
}
