// Stand-in for the push SDK (com.igexin.sdk), which no registry serves:
// the service that keeps the SDK's connection to the push server, which the app subclasses. The
// push server cannot be reached from here, so it holds no connection; it binds to nothing.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
