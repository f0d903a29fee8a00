/*
 * Stand-in for the Volley fork hk.android.volley: its NoConnectionError (no connection could be made).
 * Hands on to com.android.volley (com.android.volley:volley 1.2.1).
 */
package hk.android.volley;

public class NoConnectionError extends VolleyError {

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
