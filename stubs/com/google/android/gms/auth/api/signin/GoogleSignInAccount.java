// Stand-in for Google Play services' GoogleSignInAccount (play-services-auth), which can't be had
// here: the signed-in account's email and its android.accounts.Account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }
}
