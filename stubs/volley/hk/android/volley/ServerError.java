/*
 * Stand-in for the Volley fork hk.android.volley: its ServerError (the server answered with an error status).
 * Hands on to com.android.volley (com.android.volley:volley 1.2.1).
 */
package hk.android.volley;

import com.android.volley.NetworkResponse;

public class ServerError extends VolleyError {

    public ServerError(Throwable cause) {
        super(cause);
    }

    public ServerError(NetworkResponse response) {
        super(response);
    }
}
