// Stand-in for the carrier one-key sign-in SDK (com.mobile.auth.gatewayauth), which no registry serves:
// set up by the app for a layout that it adds to the sign-in page.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {

    public abstract void onViewCreated(View view);
}
