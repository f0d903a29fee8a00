/*
 * Loads images from an address into an ImageView through Glide, optionally center-cropped. It can
 * report the result to a Callback whose return value decides whether Glide still sets the image
 * itself. Every address-based display method ends in the private load, while the Bitmap overload
 * sets the bitmap directly without Glide.
 */
package com.velvono.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 经由Glide加载网络图片
 */
public final class ImageUtils {

    /**
     * 图片加载结束时回调：成功时为加载到的图片，失败时为null。
     */
    public interface Callback {
        /**
         * @return true表示调用方已自行设置了ImageView，false时成功加载的图片由ImageUtils设置
         */
        boolean useDefaultIcon(Drawable icon);
    }

    private ImageUtils() {
    }

    public static void displayNormalImage(Context context, Bitmap bitmap, ImageView view) {
        view.setImageBitmap(bitmap);
    }

    public static void displayNormalImage(Context context, String url, ImageView view) {
        load(context, url, view, false, null);
    }

    /**
     * Behaves exactly like displayNormalImage with an address.
     */
    public static void displayImage(Context context, String url, ImageView view) {
        load(context, url, view, false, null);
    }

    public static void displayImage(Context context, String url, ImageView view, Callback callback) {
        load(context, url, view, false, callback);
    }

    public static void displayImageCenterCrop(Context context, String url, ImageView view, Callback callback) {
        load(context, url, view, true, callback);
    }

    private static void load(Context context, String url, ImageView view, boolean centerCrop, final Callback callback) {
        RequestBuilder<Drawable> builder = Glide.with(context).load(url);
        if (centerCrop) {
            builder = builder.centerCrop();
        }
        if (callback != null) {
            // A listener is added only when a callback is given; without one, Glide handles
            // failure and success on its own.
            builder = builder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    LogUtils.ERROR.e("ImageUtils", "图片加载失败：" + model, e);
                    // Returning true stops Glide from calling the target's failure handling, so no
                    // error drawable is set; the failure is logged either way.
                    return callback.useDefaultIcon(null);
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning true stops Glide from putting the resource on the view, which
                    // leaves that to the callback.
                    return callback.useDefaultIcon(resource);
                }
            });
        }
        // into starts the request, and Glide requires this call on the main thread.
        builder.into(view);
    }
}
