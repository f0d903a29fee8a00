/*
 * Static helpers that derive new bitmaps from an existing one (blur, edge crops, vertical mirror,
 * circular crop) and encode a bitmap as Base64 JPEG text. The crop helpers rely on
 * Bitmap.createBitmap, which throws IllegalArgumentException when the requested region falls
 * outside the source.
 */
package com.velvono.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class BitmapUtils {

    public static Bitmap createBlurBitmap(Bitmap sentBitmap, int radius) {
        return GaussianBlurUtils.blur(sentBitmap, radius);
    }

    /**
     * Keeps the top height pixel rows at full width; height must be between 1 and the source
     * height.
     */
    public static Bitmap clipBitmapByHeight(Bitmap mBitmap, int height) {
        return Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), height);
    }

    public static Bitmap createMirrorBitmap(Bitmap originalImage) {
        Matrix m = new Matrix();
        // Scaling y by -1 flips the image top to bottom; createBitmap shifts the result back into
        // view, so the size is unchanged.
        m.postScale(1, -1); // 镜像垂直翻转
        return Bitmap.createBitmap(originalImage,
                0,
                0,
                originalImage.getWidth(),
                originalImage.getHeight(), m, true);
    }

    public static Bitmap createBitmapBottom(Context mContext, Bitmap originalImage, int height) {
        int width = originalImage.getWidth();
        int tall = originalImage.getHeight();
        // Takes the bottom h rows, where h comes from UIUtils.dp2px(height); if h is larger than
        // the source height, createBitmap throws.
        int h = UIUtils.dp2px(mContext, height);
        return Bitmap.createBitmap(originalImage, 0, tall - h, width, h);
    }

    public static Bitmap createCircleBitmap(Bitmap bitmap, int width, int height) {
        //拉伸的
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger factor makes the image cover the whole target. For a 100x50 source drawn into
        // 200x200 it uses max(2, 4) = 4, giving 400x200; because the shader is anchored at the
        // top-left, the right half falls outside the circle and is cut off.
        float px = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(px, px);
        bitmapShader.setLocalMatrix(matrix);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(bitmapShader);
        // Draws onto a new width by height bitmap, so the source is left as it was; outside the
        // circle the result is transparent.
        Bitmap circle = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Uses integer division: for 201x100 the center is (100, 50) and the radius is 50.
        new Canvas(circle).drawCircle(width / 2, height / 2, Math.min(width, height) / 2, paint);
        return circle;
    }


    /**
     * Bitmap → Base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // JPEG has no alpha channel, so transparent pixels do not survive the encoding.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into long output; null is returned when
                // bitmap is null.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    // Closing a ByteArrayOutputStream has no effect, so repeating the earlier
                    // flush and close changes nothing.
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


}
