/*
 * Stand-in for the Volley fork hk.android.volley: its Request, a com.android.volley.Request whose errors reach an hk ErrorListener.
 * Hands on to com.android.volley (com.android.volley:volley 1.2.1).
 */
package hk.android.volley;

public abstract class Request<T> extends com.android.volley.Request<T> {

    public Request(int method, String url, final Response.ErrorListener listener) {
        super(method, url, listener == null ? null : error -> listener.onErrorResponse(VolleyError.from(error)));
    }
}
