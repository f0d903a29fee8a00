/*
 * Runs the in-app upgrade. showUpgradeDialog offers the version, and its update button starts
 * download. download shows a progress dialog and saves the package to a fixed file on a background
 * thread; install then passes that file to the system package installer. The volatile cancelled
 * flag is shared between the UI thread, which sets it from the progress dialog, and the download
 * loop, which stops on it. For a forced upgrade, cancelling or a failed download also finishes the
 * activity.
 */
package com.cyvivio.app.main.launcher.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cyvivio.app.main.userset.bean.VersionBean;
import com.cyvivio.common.JumpActivityPermissionHelper;
import com.velvono.util.CommonUtils;
import com.velvono.util.FileUtils;
import com.velvono.util.IOUtil;
import com.velvono.util.LogUtils;
import com.velvono.util.PreferencesUtils;
import com.velvono.util.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本升级: shows the upgrade dialog for a new version, downloads the package with a progress
 * dialog and hands it to the system installer. A forced upgrade cannot be dismissed; closing an
 * optional one stops its hint for that version.
 */
public class UpgradeHelper {

    private static final String TAG = "UpgradeHelper";

    private final Activity activity;
    /**
     * Created only in download, and replaced by each new download.
     */
    private UpdateProgressDialog progressDialog;
    /**
     * Written on the UI thread and read by the download thread. Volatile makes the write visible
     * to the loop without locking.
     */
    private volatile boolean cancelled;

    public UpgradeHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * False before any download has started, since progressDialog is still null then.
     */
    public boolean isDownloadDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void showUpgradeDialog(VersionBean version, boolean isForce, JumpActivityPermissionHelper permissionHelper) {
        // A finishing activity cannot show a dialog, so the call is dropped.
        if (version == null || activity.isFinishing()) {
            return;
        }
        // A forced upgrade shows the forced version number when the server gives a non-empty one.
        // Otherwise, and for every optional upgrade, the ordinary version number is shown.
        String newVersion = isForce && !TextUtils.isEmpty(version.getForceUpgradeVerNumber())
                ? version.getForceUpgradeVerNumber() : version.getVersionNumber();
        UpdateDialog dialog = new UpdateDialog(activity, version.getVerInfo(), newVersion, isForce);
        // Blocks the back key for a forced upgrade; outside taps never close either kind.
        dialog.setCancelable(!isForce);
        dialog.setCanceledOnTouchOutside(false);
        // The upgrade dialog is closed before the progress dialog opens, so only one of them is on
        // screen.
        dialog.setUpdateClickListener(v -> {
            dialog.dismiss();
            download(version.getVerFileUrl(), isForce, permissionHelper);
        });
        dialog.setCancelClickListener(v -> {
            // Read back by MainActivity.isUserClose: no more hint for this version.
            PreferencesUtils.putString(activity, "sp_config", "save_version", version.getVersionNumber());
            PreferencesUtils.putBoolean(activity, "sp_config", "no_more_upgrade_hint", true);
        });
        dialog.show();
    }

    private void download(String url, boolean isForce, JumpActivityPermissionHelper permissionHelper) {
        // Reset for each download, so a cancel from an earlier attempt does not stop this one.
        cancelled = false;
        progressDialog = new UpdateProgressDialog(activity);
        // Only the cancel button closes the progress dialog.
        progressDialog.setCancelable(false);
        progressDialog.setCancelClickListener(v -> {
            cancelled = true;
            progressDialog.dismiss();
            // The progress dialog is dismissed here, so the UI callback below must not touch it
            // again once cancelled is set.
            if (isForce) {
                activity.finish();
            }
        });
        progressDialog.show();

        File dir = FileUtils.getFileDir(activity, "apk");
        dir.mkdirs();
        // The same file name is used every time; FileOutputStream overwrites any earlier package.
        File file = new File(dir, "upgrade.apk");
        // save blocks on network and disk, so it runs on the ThreadUtils pool, and all dialog work
        // is posted back to the UI thread.
        ThreadUtils.getService().execute(() -> {
            boolean done = save(url, file);
            activity.runOnUiThread(() -> {
                // After a cancel, the dialog is already gone and a forced upgrade has already
                // finished the activity, so nothing more is done.
                if (cancelled) {
                    return;
                }
                progressDialog.dismiss();
                if (done) {
                    install(file, permissionHelper);
                } else {
                    CommonUtils.showToast(activity, "下载失败，请稍后重试");
                    // A forced upgrade that fails to download closes the activity after the toast;
                    // an optional one just leaves the user where they were.
                    if (isForce) {
                        activity.finish();
                    }
                }
            });
        });
    }

    /**
     * Returns true only when the server answered 200 and the whole stream was written without a
     * cancel. Any exception is logged and counts as failure.
     */
    private boolean save(String url, File file) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 15 seconds; a stall longer than that throws and ends in the catch.
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(15_000);
            // Any status other than 200, such as 404, counts as failure, and no file is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength returns -1 when the length is unknown; total is then not positive,
            // so no progress is posted.
            long total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long read = 0;
            int len;
            // The flag is checked before each read, so a cancel stops the download after the
            // current buffer of at most 8 KB.
            while (!cancelled && (len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                read += len;
                if (total > 0) {
                    // Computed in long before the cast, so large files do not overflow: 4,096,000
                    // of 8,192,000 bytes gives 50.
                    int progress = (int) (read * 100 / total);
                    // progress is a new effectively final local on each pass, as the lambda needs,
                    // and one update is posted per buffer.
                    activity.runOnUiThread(() -> progressDialog.setProgress(progress));
                }
            }
            // A loop stopped by cancel returns false, so a partial file is never reported as done.
            return !cancelled;
        } catch (Exception e) {
            LogUtils.ERROR.e(TAG, "下载安装包失败：" + url, e);
            return false;
        } finally {
            // Runs on every path, including the early return for a bad status, before the streams
            // are opened.
            IOUtil.closeSafely(out);
            IOUtil.closeSafely(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void install(File file, JumpActivityPermissionHelper permissionHelper) {
        // canRequestPackageInstalls exists only from Android 8.0 (API 26), so the check is skipped
        // on older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !activity.getPackageManager().canRequestPackageInstalls()) {
            // The helper opens the "install unknown apps" setting and runs this again once granted.
            permissionHelper.requestInstallPermission(activity, () -> install(file, permissionHelper));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUtils.createUri(activity, file, ".fileProvider"),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI. NEW_TASK starts the installer in
        // its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
