package app.auth;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    /**
     * Writes the standard interface token and returns a parcel for outgoing data.
     */
    protected final Parcel newRequestParcel() {
        Parcel p = Parcel.obtain();
        // The remote side checks this token before reading arguments, so it must be written first.
        p.writeInterfaceToken(descriptor);
        return p;
    }

    /**
     * Sends the parcel to the remote and returns the reply.
     *
     * @throws RemoteException if the transaction fails
     */
    protected final Parcel transactAndReceive(int transactionCode, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(transactionCode, data, reply, 0);
            // Rethrows an exception written by the remote side before any result is read.
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
