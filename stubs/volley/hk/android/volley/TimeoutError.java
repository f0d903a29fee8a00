/*
 * Stand-in for the Volley fork hk.android.volley: its TimeoutError (the request timed out).
 * Hands on to com.android.volley (com.android.volley:volley 1.2.1).
 */
package hk.android.volley;

public class TimeoutError extends VolleyError {

    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
