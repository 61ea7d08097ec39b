/*
 * Declares a binder interface through which another component registers or unregisters an
 * IUserTrackerCb callback. Stub receives the calls on the serving side, and Proxy sends them from
 * the calling side. Proxy writes the interface token and the callback's binder into a parcel and
 * makes a blocking transact. Stub checks the token, rebuilds the callback from the binder, invokes
 * the matching method and writes an empty success reply. Both sides must agree on DESCRIPTOR and
 * on the transaction codes.
 */
package com.iqiyi.passportsdk.internal.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUserTracker extends IInterface {
    void startTracking(IUserTrackerCb cb) throws RemoteException;

    void stopTracking(IUserTrackerCb cb) throws RemoteException;

    public static abstract class Stub extends Binder implements IUserTracker {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact; a
         * mismatch makes enforceInterface throw instead of running the call.
         */
        private static final String DESCRIPTOR = "com.iqiyi.passportsdk.internal.ipc.IUserTracker";

        /**
         * Codes are positional: startTracking is FIRST_CALL_TRANSACTION and stopTracking is the
         * next one, so both ends must use the same numbering.
         */
        static final int TRANSACTION_startTracking = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stopTracking = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object itself when the binder lives in this process, which skips
         * parceling; any other binder is wrapped in a Proxy, and a null binder gives null.
         */
        public static IUserTracker asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IUserTracker))) {
                return ((IUserTracker) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a descriptor query without invoking any tracking method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startTracking: {
                    data.enforceInterface(DESCRIPTOR);
                    IUserTrackerCb cb;
                    // A null binder written by the caller comes back here as a null callback.
                    cb = IUserTrackerCb.Stub.asInterface(data.readStrongBinder());
                    this.startTracking(cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopTracking: {
                    data.enforceInterface(DESCRIPTOR);
                    IUserTrackerCb cb;
                    cb = IUserTrackerCb.Stub.asInterface(data.readStrongBinder());
                    this.stopTracking(cb);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUserTracker {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void startTracking(IUserTrackerCb cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((cb != null)) ? (cb.asBinder()) : (null));
                    // Flag 0 makes this a two-way call that blocks until the server replies;
                    // readException then rethrows any exception the server wrote into the reply.
                    mRemote.transact(Stub.TRANSACTION_startTracking, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Parcels come from a shared pool, so both are returned in finally even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopTracking(IUserTrackerCb cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((cb != null)) ? (cb.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_stopTracking, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
