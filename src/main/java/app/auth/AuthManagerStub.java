/*
 * Turns an IBinder into an AuthManager: null stays null, a same-process implementation is returned
 * directly, and any other binder is wrapped in an AuthManagerProxy.
 */
package app.auth;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AuthManagerStub extends BinderStub implements AuthManager {
    public static AuthManager asInterface(IBinder binder) {
        if (binder == null) return null;
        IInterface local = binder.queryLocalInterface("com.google.android.auth.IAuthManagerService");
        if (local instanceof AuthManager) return (AuthManager) local;
        return new AuthManagerProxy(binder);
    }
}
