// Stand-in for Google Play services' GoogleSignInOptions (play-services-auth), which can't be had
// here: the requested scopes and whether the email is asked for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<>(), false);

    private final ArrayList<String> scopeUris;
    private final boolean email;

    private GoogleSignInOptions(ArrayList<String> scopeUris, boolean email) {
        this.scopeUris = scopeUris;
        this.email = email;
    }

    ArrayList<String> getScopeUris() {
        return scopeUris;
    }

    public static class Builder {
        private final ArrayList<String> scopeUris;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            scopeUris = new ArrayList<>(options.scopeUris);
            email = options.email;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        /**
         * Scopes go into a list, so a repeated scope is kept twice, unlike Play services, which
         * keeps them in a set.
         */
        public Builder requestScopes(Scope scope, Scope... scopes) {
            scopeUris.add(scope.getScopeUri());
            for (Scope s : scopes) {
                scopeUris.add(s.getScopeUri());
            }
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopeUris, email);
        }
    }
}
