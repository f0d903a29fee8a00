/*
 * Stand-in for the Volley fork hk.android.volley: its toolbox.HurlStack.
 * Hands on to com.android.volley (com.android.volley:volley 1.2.1).
 */
package hk.android.volley.toolbox;

import javax.net.ssl.SSLSocketFactory;

public class HurlStack extends com.android.volley.toolbox.HurlStack {

    public HurlStack() {
    }

    public HurlStack(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
        super(urlRewriter, sslSocketFactory);
    }
}
