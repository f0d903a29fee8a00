// Stand-in for the carrier one-key sign-in SDK (com.mobile.auth.gatewayauth), which no registry serves:
// gets the service's answer to a token request, as a JSON string (see model.TokenRet).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
