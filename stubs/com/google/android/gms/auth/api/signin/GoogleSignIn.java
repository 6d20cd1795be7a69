// Stand-in for Google Play services' GoogleSignIn (play-services-auth), which can't be had here:
// the sign-in screen is whatever answers the client's intent; its result intent names the account
// in the extra "authAccount" (AccountManager.KEY_ACCOUNT_NAME).
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            return Tasks.forException(new IllegalStateException("Sign-in gave no account"));
        }
        return Tasks.forResult(new GoogleSignInAccount(email));
    }
}
