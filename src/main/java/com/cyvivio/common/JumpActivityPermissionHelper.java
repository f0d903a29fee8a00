/*
 * Runs a task only when the app may install packages: requestInstallPermission runs it at once or
 * parks it and opens the settings page, and the activity must forward its onActivityResult here so
 * the parked task is checked again.
 */
package com.cyvivio.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 需要跳到系统设置页开权限的场景（如安装未知来源应用）：
 * 没有权限时打开设置页，回到页面后在 onActivityResult 中检查，已开启则执行等待的操作。
 */
public class JumpActivityPermissionHelper {
    public static final int REQUEST_CODE_INSTALL = 10086;

    private Runnable mPendingTask;

    /** 是否可以安装应用 */
    public static boolean canInstallPackages(Activity activity) {
        // Below Android O there is no per-app install switch, so this is always true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || activity.getPackageManager().canRequestPackageInstalls();
    }

    /** 有安装权限时立即执行 task，否则打开“安装未知应用”设置页，开启后再执行 */
    public void requestInstallPermission(Activity activity, Runnable task) {
        if (canInstallPackages(activity)) {
            task.run();
            return;
        }
        mPendingTask = task;
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_CODE_INSTALL);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_INSTALL || mPendingTask == null) {
            return;
        }
        // Cleared before the check, so a denial drops the task and a repeated result cannot run it
        // twice; resultCode is ignored and only the permission state counts.
        Runnable task = mPendingTask;
        mPendingTask = null;
        if (canInstallPackages(activity)) {
            task.run();
        }
    }
}
