// Stand-in for Google Play services' Identity (play-services-auth), which can't be had here:
// hands out the stand-in AuthorizationClient.
package com.google.android.gms.auth.api.identity;

import android.content.Context;

public final class Identity {
    private Identity() {
    }

    public static AuthorizationClient getAuthorizationClient(Context context) {
        return new AuthorizationClient();
    }
}
