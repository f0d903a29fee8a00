// Stand-in for the analytics and share SDK (com.umeng), which no registry serves:
// its start-up. The analytics service cannot be reached from here, so nothing is counted or sent.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    /**
     * Does nothing here, whereas the real UMConfigure.init starts the SDK.
     */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
