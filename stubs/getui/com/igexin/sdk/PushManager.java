// Stand-in for the push SDK (com.igexin.sdk), which no registry serves.
// The push server cannot be reached from here: the app is never registered, so it gets no client
// id (getClientid answers null) and no message; whether push is turned on is only remembered.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private boolean pushTurnedOn;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public boolean isPushTurnedOn(Context context) {
        return pushTurnedOn;
    }

    public void turnOnPush(Context context) {
        pushTurnedOn = true;
    }

    /** Would connect to the push server through the app's service; there is none to reach. */
    public void initialize(Context context, Class<? extends Service> pushService) {
    }

    /** Would deliver the server's messages to this service; none arrive. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
    }

    public void setPrivacyPolicyStrategy(Context context, boolean agreed) {
    }

    /** The id the push server gave this install: none, as it was never reached. */
    public String getClientid(Context context) {
        return null;
    }
}
