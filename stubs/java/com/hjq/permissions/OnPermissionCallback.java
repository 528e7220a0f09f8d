// Stand-in for XXPermissions (not served): result callback of a permission request.
// Declared in Java so Kotlin callers may override with List<String>, MutableList<String> or
// List<String?>.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Called when at least one permission is granted; all tells whether every one was. */
    void onGranted(List<String> permissions, boolean all);

    /** Called when at least one permission is denied. */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
