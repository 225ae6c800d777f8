/*
 * Entry point for creating ad loaders and asking the host Activity for runtime permissions. A
 * single eager instance is shared by every caller.
 */
package com.tapsdk.tapad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.tapsdk.tapad.internal.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public final class TapAdManager {
    /**
     * Built when the class loads, so get() never returns null.
     */
    private static final TapAdManager INSTANCE = new TapAdManager();
    /**
     * Passed to requestPermissions, so the Activity's result callback sees this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 10010;

    private TapAdManager() {
    }

    public static TapAdManager get() {
        return INSTANCE;
    }

    /**
     * Each call makes a separate TapAdNative that holds the given context.
     */
    public TapAdNative createAdNative(Context context) {
        return new TapAdNative(context);
    }

    /**
     * Asks an Activity for the phone-state, storage and, when withLocation is set, location
     * permissions it does not hold yet. Any other context, or nothing missing, asks nothing.
     */
    public void requestPermissionIfNecessary(Context context, boolean withLocation) {
        // Runtime permission requests exist from API 23 and only an Activity can make them, so
        // anything else returns early.
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < 23) {
            return;
        }
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (withLocation) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // Only permissions not yet granted are asked for. With location requested and phone state
        // already granted, three names are asked for.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionUtil.checkPermission(context, permission)) {
                missing.add(permission);
            }
        }
        // When nothing is missing, no dialog is requested at all.
        if (!missing.isEmpty()) {
            ((Activity) context).requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }
}
