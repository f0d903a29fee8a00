/*
 * Downloads images over HTTP on background threads and hands the decoded Bitmap to a listener, an
 * ImageView, or a file plus a callback; it also writes and reads bitmap files. Every download
 * overload funnels into downloadImageImpl, which optionally encodes the URL with
 * FileUtils.encodeUrl, requires a 200 response, decodes the stream and reports through
 * HttpImageResponseListener. Listener methods run on the downloading thread, so ImageView updates
 * go through setImageViewBitmap, which posts to the view's queue. Nothing is cached, and each call
 * opens a new connection.
 */
package com.velvono.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.velvono.common.Callback;
import com.velvono.common.CallbackAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * 获取网络的bitmap
 */
public class BitmapLoader {

    /**
     * Starts a new thread per call and encodes the URL; the listener is called on that thread.
     */
    public static void downloadImage(final String imageUrl, final HttpImageResponseListener responseListener) {
        new Thread() {
            public void run() {
                downloadImageImpl(imageUrl, true, responseListener);
            }
        }.start();
    }

    /**
     * Same as above, but with isEncoder false the URL is requested exactly as given.
     */
    public static void downloadImage(final String imageUrl, boolean isEncoder, final HttpImageResponseListener responseListener) {
        new Thread() {
            public void run() {
                downloadImageImpl(imageUrl, isEncoder, responseListener);
            }
        }.start();
    }

    /**
     * Runs on the executor from ThreadUtils.getService() instead of a new thread; on failure the
     * view shows defaultDrawableId, or keeps its current image when that is -1.
     */
    public static void downloadImage(final String imageUrl, final ImageView imageView, final int defaultDrawableId) {
        ThreadUtils.getService().execute(new Runnable() {
            @Override
            public void run() {
                downloadImageImpl(imageUrl, true, new HttpImageResponseListener() {
                    @Override
                    public void onSuccess(String imageUrl, Bitmap bitmap) {
                        setImageViewBitmap(imageView, bitmap, defaultDrawableId);
                    }

                    @Override
                    public void onError(String imageUrl, Throwable e) {
                        setImageViewBitmap(imageView, null, defaultDrawableId);
                    }
                });
            }
        });
    }

    /**
     * The callback gets the bitmap with code 0 and the URL, on the worker thread and before the
     * view update is posted; on error it is not called.
     */
    public static void downloadImage(final String imageUrl, final ImageView imageView, final int defaultDrawableId, final Callback<Bitmap> downloaded) {
        ThreadUtils.getService().execute(new Runnable() {
            @Override
            public void run() {
                downloadImageImpl(imageUrl, true, new HttpImageResponseListener() {
                    @Override
                    public void onSuccess(String imageUrl, Bitmap bitmap) {
                        if (downloaded != null) {
                            downloaded.nextStep(bitmap, 0, imageUrl);
                        }
                        setImageViewBitmap(imageView, bitmap, defaultDrawableId);
                    }

                    @Override
                    public void onError(String imageUrl, Throwable e) {
                        setImageViewBitmap(imageView, null, defaultDrawableId);
                    }
                });
            }
        });
    }

    private static void setImageViewBitmap(final ImageView imageView, final Bitmap bitmap, final int defaultDrawableId) {
        if (imageView != null) {
            // post moves the update onto the view's UI thread, because the download callbacks
            // arrive on a worker thread.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        // -1 means no fallback: the view keeps whatever it was showing.
                        if (defaultDrawableId != -1) {
                            imageView.setImageResource(defaultDrawableId);
                        }
                    }
                }
            });
        }
    }

    /**
     * On success the bitmap is saved under dstPath plus a timestamped file name, and the callback
     * gets one Result with code 0; on failure it gets an empty list, code -1 and the error text.
     */
    public static void downloadImageAndWrite(final String imageUrl, final String dstPath, final CallbackAdapter<Result> callback) {
        new Thread() {
            public void run() {
                downloadImageImpl(imageUrl, true, new HttpImageResponseListener() {
                    @Override
                    public void onSuccess(String imageUrl, Bitmap bitmap) {
                        String newName = getNewName(imageUrl);
                        String fullPath = null;
                        if (!TextUtils.isEmpty(dstPath)) {
                            // This is plain concatenation, so dstPath needs a trailing separator:
                            // "img/" gives "img/<name>", while "img" gives "img<name>". The result
                            // of the write is not checked.
                            fullPath = dstPath + newName;
                            writeBitmap(bitmap, fullPath);
                        }

                        if (callback != null) {
                            List<Result> results = callback.createList(1);
                            Result result = new Result();
                            result.bitmap = bitmap;
                            result.dstPath = fullPath;
                            result.fileName = newName;
                            result.url = imageUrl;
                            results.add(result);
                            callback.callback(results, 0, "");
                        }
                    }

                    @Override
                    public void onError(String imageUrl, Throwable e) {
                        if (callback != null) {
                            List<Result> results = callback.createList(0);
                            // imageUrl here holds the message text that downloadImageImpl passes
                            // as the first argument of onError.
                            callback.callback(results, -1, imageUrl);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Prefixes the text after the last '/' with DateTimeUtils.getTimeWithYMDHMS(); for
     * "a/b/photo.png" the suffix is "photo.png". With no '/', lastIndexOf gives -1, so the whole
     * URL is kept.
     */
    private static String getNewName(String imageUrl) {
        return DateTimeUtils.getTimeWithYMDHMS() + imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
    }

    /**
     * Blocks on network I/O and is only called from the worker threads above. A null listener
     * still downloads, but the result is dropped.
     */
    private static void downloadImageImpl(String imageUrl, boolean isEncoder, HttpImageResponseListener responseListener) {
        InputStream is = null;
        try {
            String requestUrl = imageUrl;
            if (isEncoder) {
                requestUrl = encodeUrl(imageUrl);
            }
            Log.e("BitmapLoader", "下载图片地址：" + requestUrl);
            URL url = new URL(requestUrl);
            try {
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setDoInput(true);
                urlConn.setDefaultUseCaches(false);
                urlConn.setUseCaches(false);
                urlConn.connect();

                int responseCode = urlConn.getResponseCode();
                // Any other status becomes an IOException, which the catch below reports through
                // onError.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    is = urlConn.getInputStream();
                } else {
                    throw new IOException("error[" + responseCode + "], message=" + urlConn.getResponseMessage());
                }

                // decodeStream returns null for data it cannot decode as an image; that case is
                // reported as an IllegalArgumentException, not an IOException.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                if (responseListener != null) {
                    if (bitmap != null) {
                        responseListener.onSuccess(imageUrl, bitmap);
                    } else {
                        String message = "The image data could not be decoded. The bitmap is null.";
                        IllegalArgumentException e = new IllegalArgumentException("This url cannot be decoded" + ". url[" + imageUrl + "]");
                        // Like the two catch blocks below, this passes a descriptive message, not
                        // the URL, as onError's first argument.
                        responseListener.onError(message, e);
                    }
                }
            } catch (IOException e) {
                String message = "An error occurs while downloading image";
                if (responseListener != null) {
                    responseListener.onError(message, e);
                }
            } finally {
                // is stays null when the status was not 200; close ignores null.
                close(is);
            }
        } catch (MalformedURLException e) {
            String message = "This url could not be parsed as a URL.";
            if (responseListener != null) {
                responseListener.onError(message, e);
            }
        }
    }

    private static String encodeUrl(String imageUrl) {
        return FileUtils.encodeUrl(imageUrl);
    }


    /**
     * Null-tolerant close that logs instead of throwing, so it can be used in finally blocks.
     */
    public static void close(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void close(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean writeBitmap(Bitmap bitmap, String localFile) {
        // PNG is lossless, so the quality value of 90 has no effect on the output.
        return writeBitmap(bitmap, localFile, Bitmap.CompressFormat.PNG, 90);
    }

    public static boolean writeBitmap(Bitmap bitmap, String localFile, Bitmap.CompressFormat compressFormat, int score) {
        if (bitmap == null || TextUtils.isEmpty(localFile)) {
            return false;
        }
        File file = new File(localFile);
        // An existing file is removed first so the new image fully replaces it.
        if (file.exists()) {
            file.delete();
        }
        try {
            // Throws IOException, and so returns false, when the parent directory does not exist.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(compressFormat, score, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when the file is missing or cannot be decoded, whether decodeFile returns null
     * or throws.
     */
    public static Bitmap readBitmap(String filePath) {
        Bitmap originalImageBitmap = null;
        try {
            originalImageBitmap = BitmapFactory.decodeFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originalImageBitmap;
    }

    public static Bitmap readBitmap(String filePath, int imageSampleLength) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inJustDecodeBounds = false;
            // Each side is divided by this factor: 4 turns a 4000x3000 image into 1000x750, one
            // sixteenth of the pixels. The decoder rounds the factor to a power of two and treats
            // values below 1 as 1.
            ops.inSampleSize = imageSampleLength;
            bitmap = BitmapFactory.decodeFile(filePath, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Filled by downloadImageAndWrite; dstPath is null when no destination directory was given,
     * and toString leaves out fileName.
     */
    public static class Result {
        public String url;
        public String dstPath;
        public Bitmap bitmap;
        public String fileName;

        @Override
        public String toString() {
            return "url=" + url
                    + ", path=" + dstPath
                    + ", bitmap=" + bitmap;
        }
    }

    /**
     * Both methods are called on the downloading thread, not the UI thread.
     */
    public interface HttpImageResponseListener {
        void onSuccess(String imageUrl, Bitmap bitmap);

        void onError(String imageUrl, Throwable e);
    }

    /**
     * The empty implementations let a subclass override only the callback it needs.
     */
    public abstract static class HttpImageResponseAdapter implements HttpImageResponseListener {

        @Override
        public void onSuccess(String imageUrl, Bitmap bitmap) {

        }

        @Override
        public void onError(String imageUrl, Throwable e) {

        }
    }
}
