/*
 * Launches the gallery picker or the camera for an Activity and turns the result into a decoded
 * Bitmap plus a File in the cache images folder. The host must forward its onActivityResult and
 * onRequestPermissionsResult calls here. Between those calls the helper keeps the listeners, the
 * capture file and a flag for a capture waiting on the camera permission. After release the
 * launching methods return without doing anything.
 */
package com.cyvivio.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.velvono.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从相册选图、拍照取图：结果在宿主的 onActivityResult / onRequestPermissionsResult 中转交本类。
 */
public class ImageHelper {
    private static final String TAG = "ImageHelper";
    /**
     * These request codes are matched in onActivityResult and onRequestPermissionsResult, so they
     * must not clash with codes the host uses itself.
     */
    public static final int REQUEST_SELECT_IMAGE = 0x3101;
    public static final int REQUEST_CAPTURE_IMAGE = 0x3102;
    public static final int REQUEST_CAMERA_PERMISSION = 1;

    public interface OnImageSelectListener {
        void onImageSelected(Bitmap bitmap, File file, boolean isCrop);

        void onImageSelectedResult(int requestCode, int resultCode, Intent data);
    }

    public interface OnImageCaptureListener {
        void onImageCaptured(Bitmap bitmap, File file, boolean isCrop);
    }

    private Activity mActivity;
    private OnImageSelectListener mSelectListener;
    private OnImageCaptureListener mCaptureListener;
    /**
     * Kept between launching the camera and its result, because the camera writes the photo to
     * this file instead of returning it in the Intent.
     */
    private File mCaptureFile;
    private boolean mCapturePending;

    public ImageHelper(Activity activity) {
        mActivity = activity;
    }

    /** 打开相册选图 */
    public void selectImage(OnImageSelectListener listener, boolean crop) {
        if (mActivity == null) return;
        mSelectListener = listener;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    /** 拍照；没有相机权限时先申请，获准后再拍 */
    public void captureImage(OnImageCaptureListener listener, boolean crop) {
        if (mActivity == null) return;
        mCaptureListener = listener;
        if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.CAMERA)) {
            // Remembers the interrupted capture; onRequestPermissionsResult calls captureImage
            // again once the permission is granted.
            mCapturePending = true;
            PermissionUtils.requestPermissions(mActivity, REQUEST_CAMERA_PERMISSION, Manifest.permission.CAMERA);
            return;
        }
        mCaptureFile = createFile(System.currentTimeMillis() + ".jpg");
        if (mCaptureFile == null) {
            // Reports the failure at once with null bitmap and file, the same shape as a cancelled
            // capture.
            listener.onImageCaptured(null, null, false);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtil.createUri(mActivity, mCaptureFile));
        // Lets the camera app write through the content Uri into the app's cache file.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mActivity.startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
    }

    /** 在应用缓存目录下建图片文件，失败时为 null */
    public File createFile(String name) {
        if (mActivity == null) return null;
        // Only the images folder is created here; the returned File does not exist on disk until
        // something writes to it.
        File dir = new File(mActivity.getCacheDir(), "images");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, name);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_IMAGE && mSelectListener != null) {
            OnImageSelectListener listener = mSelectListener;
            // The raw result goes to onImageSelectedResult first, even on cancel; onImageSelected
            // follows only for RESULT_OK with a Uri, with a null bitmap when copying or decoding
            // fails.
            listener.onImageSelectedResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                File file = copyToFile(data.getData());
                Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
                listener.onImageSelected(bitmap, file, false);
            }
        } else if (requestCode == REQUEST_CAPTURE_IMAGE && mCaptureListener != null) {
            // A cancel, a missing capture file or a file the camera never wrote all report nulls;
            // the bitmap can still be null if the file cannot be decoded.
            if (resultCode == Activity.RESULT_OK && mCaptureFile != null && mCaptureFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(mCaptureFile.getAbsolutePath());
                mCaptureListener.onImageCaptured(bitmap, mCaptureFile, false);
            } else {
                mCaptureListener.onImageCaptured(null, null, false);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION && mCapturePending) {
            // The pending flag is cleared whatever the answer, so on denial the capture listener
            // gets no callback at all.
            mCapturePending = false;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mCaptureListener != null) {
                captureImage(mCaptureListener, false);
            }
        }
    }

    public void release() {
        // Drops the references so the Activity is no longer held; mCaptureFile is left as it is.
        mActivity = null;
        mSelectListener = null;
        mCaptureListener = null;
    }

    private File copyToFile(Uri uri) {
        // Copies the picked Uri's bytes into a cache file so BitmapFactory can decode from a path;
        // any exception is logged and turns into null.
        File file = createFile(System.currentTimeMillis() + ".jpg");
        if (file == null) return null;
        try (InputStream in = mActivity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return file;
        } catch (Exception e) {
            LogUtils.ERROR.e(TAG, "读取图片失败>>" + e);
            return null;
        }
    }
}
