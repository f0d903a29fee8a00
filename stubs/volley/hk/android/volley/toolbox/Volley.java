/*
 * Stand-in for the Volley fork hk.android.volley: its toolbox.Volley.
 * Hands on to com.android.volley (com.android.volley:volley 1.2.1).
 */
package hk.android.volley.toolbox;

import android.content.Context;

import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

import hk.android.volley.RequestQueue;

import java.io.File;

public final class Volley {

    private Volley() {
    }

    /** A started queue with a disk cache in the app's cache folder, sending through the given stack. */
    public static RequestQueue newRequestQueue(Context context, BaseHttpStack stack) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir),
                new BasicNetwork(stack != null ? stack : new HurlStack()));
        queue.start();
        return queue;
    }
}
