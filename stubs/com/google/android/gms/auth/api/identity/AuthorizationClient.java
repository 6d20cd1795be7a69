// Stand-in for Google Play services' AuthorizationClient (play-services-auth), which can't be had
// here: it grants the requested scopes at once, with no consent screen, and a token that the
// loopback Drive replacement (stubs/drive) takes.
package com.google.android.gms.auth.api.identity;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AuthorizationClient {
    public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
        return Tasks.forResult(new AuthorizationResult("stand-in-token"));
    }

    public AuthorizationResult getAuthorizationResultFromIntent(Intent data) {
        return new AuthorizationResult(data == null ? null : data.getStringExtra("access_token"));
    }
}
