/*
 * Stand-in for the Volley fork hk.android.volley: its ParseError (the reply could not be parsed).
 * Hands on to com.android.volley (com.android.volley:volley 1.2.1).
 */
package hk.android.volley;

public class ParseError extends VolleyError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
