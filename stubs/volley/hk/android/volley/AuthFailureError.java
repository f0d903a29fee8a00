/*
 * Stand-in for the Volley fork hk.android.volley: its AuthFailureError (the server refused the credentials (401/403)).
 * Hands on to com.android.volley (com.android.volley:volley 1.2.1).
 */
package hk.android.volley;

import com.android.volley.NetworkResponse;

public class AuthFailureError extends VolleyError {

    public AuthFailureError(Throwable cause) {
        super(cause);
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
