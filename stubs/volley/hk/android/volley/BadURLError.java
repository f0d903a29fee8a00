/*
 * Stand-in for the Volley fork hk.android.volley: its BadURLError (the request URL is malformed).
 * Hands on to com.android.volley (com.android.volley:volley 1.2.1).
 */
package hk.android.volley;

public class BadURLError extends VolleyError {

    public BadURLError(Throwable cause) {
        super(cause);
    }
}
