/*
 * Tells whether this process holds a permission, by checking the current pid and uid.
 */
package com.tapsdk.tapad.internal.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionUtil {
    private PermissionUtil() {
    }

    public static boolean checkPermission(Context context, String permission) {
        // True only for PERMISSION_GRANTED.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
