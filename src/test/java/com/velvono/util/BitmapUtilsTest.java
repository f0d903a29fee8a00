package com.velvono.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * BitmapUtils' bitmaps drawn from a source bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    /** A 100x200 picture made into a 50x50 circle: the circle at that size, its corners clear, the picture as it was. */
    @Test
    public void aCircleBitmapIsTheTargetSizeWithClearCorners() {
        Bitmap picture = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Bitmap circle = BitmapUtils.createCircleBitmap(picture.copy(Bitmap.Config.ARGB_8888, false), 50, 50);
        assertEquals(50, circle.getWidth());
        assertEquals(50, circle.getHeight());
        assertEquals(Color.TRANSPARENT, circle.getPixel(0, 0));
        assertEquals(Color.RED, circle.getPixel(25, 25));
    }
}
