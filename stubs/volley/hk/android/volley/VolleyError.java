/*
 * Stand-in for the Volley fork hk.android.volley: its VolleyError, a com.android.volley.VolleyError; from() gives the hk type of an error that Volley delivers.
 * Hands on to com.android.volley (com.android.volley:volley 1.2.1).
 */
package hk.android.volley;

import com.android.volley.NetworkResponse;

import java.net.MalformedURLException;

public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError() {
    }

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }

    public VolleyError(NetworkResponse response) {
        super(response);
    }

    /** The hk error type (ServerError, TimeoutError, ...) for an error that com.android.volley delivered. */
    public static VolleyError from(com.android.volley.VolleyError error) {
        if (error instanceof VolleyError) {
            return (VolleyError) error;
        }
        NetworkResponse response = error.networkResponse;
        Throwable cause = error.getCause() != null ? error.getCause() : error;
        if (error instanceof com.android.volley.TimeoutError) {
            return new TimeoutError(cause);
        } else if (error instanceof com.android.volley.NoConnectionError) {
            return new NoConnectionError(cause);
        } else if (error instanceof com.android.volley.AuthFailureError) {
            return response != null ? new AuthFailureError(response) : new AuthFailureError(cause);
        } else if (error instanceof com.android.volley.ServerError) {
            return response != null ? new ServerError(response) : new ServerError(cause);
        } else if (error instanceof com.android.volley.ParseError) {
            return new ParseError(cause);
        } else if (cause.getCause() instanceof MalformedURLException) {
            // Volley's BasicNetwork turns a MalformedURLException into RuntimeException("Bad URL ...").
            return new BadURLError(cause);
        }
        return response != null ? new VolleyError(response) : new VolleyError(cause);
    }
}
