/*
 * Configures a service client for the auth service by supplying its interface descriptor, start
 * action, binder conversion and an initially empty Bundle kept per instance. The constructor
 * forwards the looper, settings and callbacks to the superclass, which uses these overrides.
 */
package app.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Service client for the auth API service.
 */
public final class AuthServiceClient extends c6.g_2 {
    private final Bundle extras = new Bundle();

    public AuthServiceClient(
            Context context,
            Looper looper,
            c6.d_2 clientSettings,
            t5.c_2 googleApiOptions,
            com.google.android.gms.common.api.c_2.a_2 connectionCallbacks,
            com.google.android.gms.common.api.c_2.b_2 connectionFailedListener
    ) {
        super(context, looper, 16, clientSettings, connectionCallbacks, connectionFailedListener);
    }

    @Override
    protected final String E() {
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    @Override
    protected final String F() {
        return "com.google.android.gms.auth.service.START";
    }

    @Override
    protected final IInterface s(IBinder service) {
        if (service == null) return null;
        IInterface i = service.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
        // A binder from this process that already implements AuthService is used as-is; otherwise
        // calls go through an AuthServiceProxy.
        return i instanceof AuthService ? (AuthService) i : new AuthServiceProxy(service);
    }

    @Override
    protected final Bundle A() {
        return extras;
    }

    @Override
    public final int k() {
        return 12451000;
    }

    @Override
    public final boolean o() {
        c6.d_2 settings = j0();
        // True only when settings.b() is a non-empty string and the collection returned by
        // settings.e(...) is non-empty; both must hold.
        return !TextUtils.isEmpty(settings.b()) && !settings.e(t5.b_2.c).isEmpty();
    }
}
