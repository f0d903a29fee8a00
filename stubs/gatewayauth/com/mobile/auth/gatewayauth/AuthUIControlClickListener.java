// Stand-in for the carrier one-key sign-in SDK (com.mobile.auth.gatewayauth), which no registry serves:
// told of taps on the sign-in page's own controls.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {

    void onClick(String code, Context context, String jsonString);
}
