// Stand-in for the analytics and share SDK (com.umeng), which no registry serves:
// an image to share, from a resource or a url.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * Keeps neither argument, whereas the real UMImage holds the image.
 */
public class UMImage {

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
