/*
 * Static helpers that take file names out of paths, read and write whole files in a given charset,
 * copy streams to files, download through the client from EncryptHttpUtils.get(), build shareable
 * file Uris and percent-encode addresses. Reads log failures and return null or an empty string,
 * while string writes throw RuntimeException. Every stream a method opens itself is closed in
 * finally through IOUtil.closeSafely, and the private readAll and mkParentDirs serve the read and
 * write paths.
 */
package com.velvono.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.velvono.common.Callback;
import com.velvono.http.EncryptHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件读写、下载与文件名工具
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * @return 路径或地址中最后一个“/”之后的部分
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // lastIndexOf gives -1 when there is no slash, so +1 keeps the whole string; "a/b/c.jpg"
        // gives "c.jpg", and a trailing slash gives an empty string.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * @return 文件名的后缀，含“.”，如“.jpg”；没有后缀时为空串
     */
    public static String getFileNameSuffix(String path) {
        String name = getFileName(path);
        // The dot is searched only in the name, so a dot in a directory doesn't count; "x.tar.gz"
        // gives ".gz", while "README" and null give "".
        int index = name == null ? -1 : name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(index);
    }

    /**
     * @return 应用私有目录下的文件（或目录），不会创建它
     */
    public static File getFileDir(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    /**
     * 读取assets下的“name.txt”（UTF-8），读取失败时返回空串
     */
    public static String readAssetsTxt(Context context, String name) {
        InputStream is = null;
        try {
            is = context.getAssets().open(name + ".txt");
            return new String(readAll(is), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.ERROR.e("FileUtils", "读取assets文件失败：" + name, e);
            return "";
        } finally {
            IOUtil.closeSafely(is);
        }
    }

    /**
     * @return 文件的全部内容；文件不存在或读取失败时为null
     */
    public static StringBuilder readFile(String path, String encoding) {
        File file = new File(path);
        // isFile is false both for a missing path and for a directory, so both return null without
        // logging.
        if (!file.isFile()) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // An unknown encoding name throws UnsupportedEncodingException, which is an
            // IOException, so it is logged too and null is returned.
            return new StringBuilder(new String(readAll(is), encoding));
        } catch (IOException e) {
            LogUtils.ERROR.e("FileUtils", "读取文件失败：" + path, e);
            return null;
        } finally {
            IOUtil.closeSafely(is);
        }
    }

    public static StringBuilder readFileGBK(String path) {
        return readFile(path, "GBK");
    }

    /**
     * 以UTF-8覆盖写入，失败时抛出RuntimeException
     */
    public static void writeFile(String path, String content) {
        writeFile(path, content, "UTF-8", false);
    }

    public static void writeFileGBK(String path, String content, boolean append) {
        writeFile(path, content, "GBK", append);
    }

    private static void writeFile(String path, String content, String encoding, boolean append) {
        File file = new File(path);
        OutputStream os = null;
        try {
            // Missing parent directories are created first. With append false the file is
            // truncated, and an unknown encoding in getBytes also lands in the catch as a
            // RuntimeException.
            mkParentDirs(file);
            os = new FileOutputStream(file, append);
            os.write(content.getBytes(encoding));
        } catch (IOException e) {
            throw new RuntimeException("写文件失败：" + path, e);
        } finally {
            IOUtil.closeSafely(os);
        }
    }

    /**
     * 把输入流写入文件（覆盖），输入流由调用方关闭
     */
    public static void writeFile(File file, InputStream inputStream) throws IOException {
        mkParentDirs(file);
        // The stream is opened before the try, so if opening fails there is nothing to close and
        // the IOException goes straight to the caller.
        OutputStream os = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } finally {
            IOUtil.closeSafely(os);
        }
    }

    /**
     * 在后台下载，成功时回调(输入流, HTTP状态码, 状态信息)，输入流由回调方关闭；失败时输入流为null
     */
    public static void download(String url, final Callback<InputStream> callback) {
        final Request request;
        try {
            // Request.Builder.url rejects a malformed address with IllegalArgumentException; the
            // callback then runs at once, on the caller's thread, with code -1.
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            callback.nextStep(null, -1, e.toString());
            return;
        }
        // enqueue returns at once. onFailure and onResponse run later on OkHttp's dispatcher
        // threads, so a callback that touches views has to switch threads itself.
        EncryptHttpUtils.get().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.nextStep(null, -1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    // The body stream is handed over open and the response is not closed here, so
                    // the connection stays held until the callback closes that stream.
                    callback.nextStep(body.byteStream(), response.code(), response.message());
                } else {
                    // For a non-2xx code or a missing body the response is closed first, so the
                    // connection is released before the callback receives null.
                    response.close();
                    callback.nextStep(null, response.code(), response.message());
                }
            }
        });
    }

    /**
     * 生成文件的Uri，Android 7.0及以上经由FileProvider（包名+authority）
     */
    public static Uri createUri(Context context, File file, String authority) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name with the given suffix appended: package "com.x"
            // and ".provider" give "com.x.provider". It has to match a provider declared in the
            // manifest, or getUriForFile fails.
            return FileProvider.getUriForFile(context, context.getPackageName() + authority, file);
        }
        return Uri.fromFile(file);
    }

    /**
     * 对地址中的非ASCII字符与空格做UTF-8编码，其余字符（含“:/?&=”）保持不变
     */
    public static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Only characters above 0x7F and spaces are encoded, so existing %-escapes and
            // reserved ASCII pass through untouched.
            if (c > 0x7f || c == ' ') {
                try {
                    // URLEncoder writes a space as "+", which is turned into "%20"; "中" becomes
                    // "%E4%B8%AD" from its three UTF-8 bytes.
                    sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
                } catch (UnsupportedEncodingException e) {
                    sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void mkParentDirs(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1, and leaves closing the stream to the caller.
     */
    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        return bos.toByteArray();
    }
}
