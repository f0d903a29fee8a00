// Stand-in for the analytics and share SDK (com.umeng), which no registry serves.
// The share service and the platforms' apps cannot be reached through it from here: every share
// fails, and the failure goes to the callback (when one is set). Nothing is sent anywhere.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        // The media is dropped here, whereas the real ShareAction keeps it as the content to
        // share.
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final UMShareListener listener = callback;
        if (listener == null) {
            return;
        }
        final SHARE_MEDIA target = platform;
        final Throwable failure = new IllegalStateException("分享服务不可用: " + target);
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(target, failure));
    }
}
