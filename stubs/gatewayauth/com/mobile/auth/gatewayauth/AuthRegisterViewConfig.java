// Stand-in for the carrier one-key sign-in SDK (com.mobile.auth.gatewayauth), which no registry serves:
// a view that the app adds to the sign-in page. The stand-in shows no sign-in page, so nothing of
// it is kept.
package com.mobile.auth.gatewayauth;

public class AuthRegisterViewConfig {

    public static class Builder {

        public Builder setRootViewId(int rootViewId) {
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig();
        }
    }
}
