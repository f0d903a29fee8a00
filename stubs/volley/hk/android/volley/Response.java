/*
 * Stand-in for the Volley fork hk.android.volley: the listener types of its Response.
 * Hands on to com.android.volley (com.android.volley:volley 1.2.1).
 */
package hk.android.volley;

public final class Response {

    private Response() {
    }

    /** Receives the parsed reply; a com.android.volley listener, so Volley requests take it directly. */
    public interface Listener<T> extends com.android.volley.Response.Listener<T> {
    }

    /** Receives the error of a request, as the hk error type (see VolleyError.from). */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
