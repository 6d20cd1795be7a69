/*
 * Client side of the AuthManager binder interface. Each call writes its arguments into a request
 * parcel and sends it with a fixed transaction code through RemoteProxy. It then reads one Bundle
 * back from the reply.
 */
package app.auth;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AuthManagerProxy extends RemoteProxy implements AuthManager {
    AuthManagerProxy(IBinder remote) {
        super(remote, "com.google.android.auth.IAuthManagerService");
    }

    @Override
    public final Bundle executeRequest(String url, Bundle args) throws RemoteException {
        Parcel request = newRequestParcel();
        // The write order (url, then args) must match the order the receiving side reads them;
        // reordering breaks decoding.
        request.writeString(url);
        ParcelHelper.writeParcelable(request, args);

        Parcel response = transactAndReceive(2, request);
        Bundle result = ParcelHelper.readParcelable(response, Bundle.CREATOR);
        // transactAndReceive hands back the reply, so this method owns it and must recycle it once
        // the Bundle has been read.
        response.recycle();
        return result;
    }

    @Override
    public final Bundle performAccountAction(Account account, String action, Bundle extras) throws RemoteException {
        Parcel request = newRequestParcel();
        ParcelHelper.writeParcelable(request, account);
        request.writeString(action);
        ParcelHelper.writeParcelable(request, extras);

        Parcel response = transactAndReceive(5, request);
        Bundle result = ParcelHelper.readParcelable(response, Bundle.CREATOR);
        response.recycle();
        return result;
    }
}
