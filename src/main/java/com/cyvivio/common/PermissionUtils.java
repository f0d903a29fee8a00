/*
 * Thin wrappers over ContextCompat and ActivityCompat: the has methods compare the permission
 * state with PERMISSION_GRANTED, and the request methods start the system dialog, whose answer
 * arrives in the activity's onRequestPermissionsResult with the same requestCode.
 */
package com.cyvivio.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 运行时权限的检查与申请。
 */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * requestCode comes before the varargs list, the reverse of ActivityCompat's argument order.
     */
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean hasWriteStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestWriteStoragePermission(Activity activity, int requestCode) {
        requestPermissions(activity, requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
