/*
 * Declares a binder interface with two remote calls, each sending its arguments and returning a
 * Bundle result.
 */
package app.auth;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface AuthManager extends IInterface {
    Bundle executeRequest(String url, Bundle args) throws RemoteException;
    Bundle performAccountAction(Account account, String action, Bundle extras) throws RemoteException;
}
