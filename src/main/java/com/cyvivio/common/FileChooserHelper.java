/*
 * Lets a WebView page or other caller pick an image from the album or the camera through one
 * ImageHelper. The two WebView entry points show a choice dialog and answer a single-Uri or a
 * Uri-array ValueCallback. openPhotoSelectImpl skips the dialog and returns the image as a Base64
 * string with its file type. The isSelected flag ties each dialog's item click to its dismiss
 * listener, so a dismissal without a choice answers the callback with null. Activity and
 * permission results reach ImageHelper only through the two forwarding methods, and release hands
 * the helper back at the end.
 */
package com.cyvivio.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cyvivio.R;
import com.cyvivio.app.widget.dialog.CommonDialog;
import com.cyvivio.common.listener.Callback;
import com.velvono.util.BitmapUtils;
import com.velvono.util.EncryptUtil;
import com.velvono.util.FileUtils;
import com.velvono.util.LogUtils;

import java.io.File;

public final class FileChooserHelper {

    /**
     * Dialog item index 0 and request code 0 in openPhotoSelectImpl both mean album; any other
     * value means camera.
     */
    private static final int TYPE_SELECT_PHOTO = 0;

    private final Context mContext;

    /**
     * 选择取消时的回调
     */
    private Callback mCallback;

    private final ImageHelper mImageHelper;

    /**
     * The Activity serves as the dialog Context and is also handed to ImageHelper.
     */
    public FileChooserHelper(Activity activity) {
        mContext = activity;
        mImageHelper = new ImageHelper(activity);
    }

    /**
     * Both dialog flows share this one flag; each open resets it and each dismissal resets it
     * again, so it reflects only the dialog currently shown.
     */
    private boolean isSelected = false;
    /**
     * 打开文件选择器实现（单个Uri回调）
     */
    public void openFileChooserImpl(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Reset before showing, so a choice left over from an earlier dialog cannot suppress the
        // null answer on cancel.
        isSelected = false;
        CommonDialog.Builder builder = new CommonDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_select)
                .setTitleGravity(Gravity.START | Gravity.CENTER_VERTICAL)
                .setItems(R.array.upload_file, (dialog, which) -> {
                    // Set before the pick starts, so when the dialog is later dismissed the
                    // listener skips its null answer and the pick flow answers uploadMsg instead.
                    isSelected = true;
                    toChoosePhoto(uploadMsg, which);
                });
        builder.setOnDismissListener(dialog -> {
            // A dismissal with no item click answers null, so the WebView callback is not left
            // pending.
            if (!isSelected) {
                if (uploadMsg != null) {
                    uploadMsg.onReceiveValue(null);
                }
            }
            isSelected = false;
        });
        builder.create().show();
    }

    public void openPhotoSelectImpl(int requestCode, PickPhotoCallback callback) {
        LogUtils.DEBUG.e("openPhotoSelectImpl", "onImageSelectedResult(" + (requestCode == TYPE_SELECT_PHOTO ? "相册" : "拍照") + ")");
        // requestCode here only picks the source: 0 opens the album, anything else the camera.
        if (requestCode == TYPE_SELECT_PHOTO) {
            mImageHelper.selectImage(new ImageHelper.OnImageSelectListener(){
                @Override
                public void onImageSelectedResult(int requestCode, int resultCode, Intent data) {
                    // Only logs; the picked image arrives through onImageSelected.
                    LogUtils.DEBUG.e("openPhotoSelectImpl", "相册==>>onImageSelectedResult");
                }

                @Override
                public void onImageSelected(Bitmap bitmap, File file, boolean isOrigin) {
                    if (callback == null) {
                        return;
                    }
                    // A file takes priority over a bitmap. Its bytes are Base64-encoded, and the
                    // type is FileUtils' suffix for the path with every dot removed, so ".jpg"
                    // becomes "jpg".
                    if (file != null) {
                        LogUtils.DEBUG.e("openPhotoSelectImpl", "相册==>>getFileBase64StringByUrlSafe=>>" + file.length());
                        String fileStr = EncryptUtil.getFileBase64String(file);
                        String type = FileUtils.getFileNameSuffix(file.getAbsolutePath()).replace(".", "");
                        callback.onPick(fileStr, type);
                    } else if (bitmap != null) {
                        String fileStr = BitmapUtils.bitmapToBase64(bitmap);
                        long fileSize = file != null ? file.length() : 0;
                        LogUtils.DEBUG.e("openPhotoSelectImpl", "相册==>>bitmapToBase64==" + bitmap.getByteCount() + ", file_size=" + fileSize);
                        callback.onPick(fileStr, "");
                    } else {
                        // With neither a file nor a bitmap, the album path passes null as the
                        // data, while the camera path below passes an empty string.
                        callback.onPick(null, "");
                    }
                }

            }, false);
        } else {
            mImageHelper.captureImage((bitmap, file, flip) -> {
                LogUtils.DEBUG.e("openPhotoSelectImpl", "拍照==>>captureImage");
                if (callback == null) {
                    return;
                }
                if (file != null) {
                    LogUtils.DEBUG.e("openPhotoSelectImpl", "拍照==>>getFileBase64StringByUrlSafe=>>" + file.length() + ", type=" + file.toString());
                    callback.onPick(EncryptUtil.getFileBase64String(file), FileUtils.getFileNameSuffix(file.getAbsolutePath()).replace(".", ""));
                } else if (bitmap != null) {
                    String fileStr = BitmapUtils.bitmapToBase64(bitmap);
                    long fileSize = file != null ? file.length() : 0;
                    LogUtils.DEBUG.e("openPhotoSelectImpl", "拍照==>>bitmapToBase64=" + bitmap.getByteCount() + ", file_size=" + fileSize);
                    callback.onPick(fileStr, "");
                } else {
                    callback.onPick("", "");
                }
            }, false);
        }
    }

    /**
     * Album results come back through onImageSelectedResult as an Intent, so the Uri is read from
     * its data; onImageSelected is left empty in this flow.
     */
    private void toChoosePhoto(ValueCallback<Uri> uploadMsg, int which) {

        if (which == TYPE_SELECT_PHOTO) {
            mImageHelper.selectImage(new ImageHelper.OnImageSelectListener(){

                @Override
                public void onImageSelected(Bitmap bitmap, File file, boolean isOrigin) {
                }

                @Override
                public void onImageSelectedResult(int requestCode, int resultCode, Intent data) {
                    Uri result = null;
                    // A non-OK result or a null intent gives a null Uri. That null still answers
                    // uploadMsg, and the cancel is then reported through mCallback.
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        result = data.getData();
                    }
                    if (uploadMsg != null) {
                        uploadMsg.onReceiveValue(result);
                    }
                    if (result == null && mCallback != null) {
                        mCallback.nextStep(-1, "cancel option.");
                    }
                }
            }, false);
        } else {
            mImageHelper.captureImage((bitmap, file, flip) -> {
                if (file != null && uploadMsg != null) {
                    // The captured file is handed back as a Uri built by AppUtil.createUri.
                    uploadMsg.onReceiveValue(AppUtil.createUri(mContext, file));
                }
                // With no captured file, the single-Uri callback is answered with null so the
                // WebView is not left waiting. The error callback, if one is set, is told about the cancel.
                if (file == null && uploadMsg != null) {
                    uploadMsg.onReceiveValue(null);
                }
                if (file == null && mCallback != null) {
                    mCallback.nextStep(-1, "cancel option.");
                }
            }, false);
        }
    }

    /**
     * 打开文件选择器实现（Uri数组回调）
     */
    public boolean onShowFileChooserImpl(WebView webView, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Same dialog flow as openFileChooserImpl, but for the Uri-array callback.
        isSelected = false;
        CommonDialog.Builder builder = new CommonDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_select)
                .setTitleGravity(Gravity.START | Gravity.CENTER_VERTICAL)
                .setItems(R.array.upload_file, (dialog, which) -> {
                    isSelected = true;
                    toChoosePhotoList(filePathCallback, which);
                });
        builder.setOnDismissListener(dialog -> {
            if (!isSelected) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
            }
            isSelected = false;
        });
        builder.create().show();

        // Returning true tells the WebView that this method has taken the request and will answer
        // filePathCallback.
        return true;
    }

    private void toChoosePhotoList(final ValueCallback<Uri[]> uploadMsg, int which) {
        if (which == TYPE_SELECT_PHOTO) {
            mImageHelper.selectImage(new ImageHelper.OnImageSelectListener(){
                @Override
                public void onImageSelected(Bitmap bitmap, File file, boolean isOrigin) {
                }

                @Override
                public void onImageSelectedResult(int requestCode, int resultCode, Intent data) {
                    // The callback is answered first, with null on a non-OK result, and only then
                    // is the error callback told about the cancel.
                    onActivityResultAboveL(uploadMsg, requestCode, resultCode, data);
                    if (resultCode != Activity.RESULT_OK && mCallback != null) {
                        mCallback.nextStep(-1, "cancel option");
                    }
                }
            }, false);
        } else {
            mImageHelper.captureImage((bitmap, file, flip) -> {
                if (file != null && uploadMsg != null) {
                    // A capture always yields a one-element array.
                    uploadMsg.onReceiveValue(new Uri[] {AppUtil.createUri(mContext, file)});
                }
                // As in the single-Uri path, a missing file also answers the array callback with
                // null so the WebView is not left waiting.
                if (file == null && uploadMsg != null) {
                    uploadMsg.onReceiveValue(null);
                }
                if (file == null && mCallback != null) {
                    mCallback.nextStep(-1, "cancel option.");
                }
            }, false);
        }
    }

    private void onActivityResultAboveL(ValueCallback<Uri[]> uploadMsg, int requestCode, int resultCode, Intent intent) {
        Uri[] results = null;
        // Any result other than RESULT_OK, or a null intent, leaves results null, which is what
        // the callback receives.
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // ClipData carries a multi-selection; each item's Uri fills the array in order.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When the intent also has a data string, a single Uri replaces the ClipData
                // array; for example, three clip items plus a data string yield one Uri.
                if (dataString != null) {
                    results = new Uri[] { Uri.parse(dataString) };
                }
            }
        }
        if (uploadMsg != null) {
            uploadMsg.onReceiveValue(results);
        }
    }

    /**
     * The album and camera flows above start through ImageHelper, and this hands it the host's
     * activity result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mImageHelper != null) {
            mImageHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Forwards permission results to the same ImageHelper.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mImageHelper != null) {
            mImageHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The listener is called with -1 and a cancel message when an album or camera pick started
     * from a dialog returns nothing. openPhotoSelectImpl never calls it.
     */
    public void setErrorSelectedCallback(Callback listener) {
        mCallback = listener;
    }

    /**
     * Releases the ImageHelper created in the constructor.
     */
    public void release() {
        mImageHelper.release();
    }

    /**
     * Receives the Base64 data and the file type without a dot. The type is empty when only a
     * bitmap was available; the data is null (album) or empty (camera) when nothing was picked.
     */
    public interface PickPhotoCallback {
        void onPick(String fileBase64String, String s);
    }
}
