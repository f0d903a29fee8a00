// Stand-in for the analytics and share SDK (com.umeng), which no registry serves:
// told how a share ended.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Only onError here, whereas the real listener also has onStart, onResult and onCancel.
 */
public interface UMShareListener {

    void onError(SHARE_MEDIA platform, Throwable t);
}
