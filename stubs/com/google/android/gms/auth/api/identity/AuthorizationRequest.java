// Stand-in for Google Play services' AuthorizationRequest (play-services-auth), which can't be
// had here: holds the requested scopes.
package com.google.android.gms.auth.api.identity;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public class AuthorizationRequest {
    private final List<Scope> requestedScopes;

    private AuthorizationRequest(List<Scope> requestedScopes) {
        this.requestedScopes = requestedScopes;
    }

    public List<Scope> getRequestedScopes() {
        return requestedScopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final List<Scope> scopes = new ArrayList<>();

        /**
         * An empty list is accepted here, unlike Play services, which rejects a null or empty
         * list.
         */
        public Builder setRequestedScopes(List<Scope> requestedScopes) {
            scopes.clear();
            scopes.addAll(requestedScopes);
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(new ArrayList<>(scopes));
        }
    }
}
