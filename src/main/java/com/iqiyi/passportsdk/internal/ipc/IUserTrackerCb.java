/*
 * Declares the callback that carries two UserInfo values, the new user and the previous one,
 * across a binder. Proxy flattens each value as a presence flag followed by its parcel form. Stub
 * reads the values back in the same order and then calls onCurrentUserChanged on the receiving
 * object. Callbacks of this type are registered through IUserTracker.
 */
package com.iqiyi.passportsdk.internal.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.iqiyi.passportsdk.model.UserInfo;

public interface IUserTrackerCb extends IInterface {
    void onCurrentUserChanged(UserInfo newUser, UserInfo oldUser) throws RemoteException;

    public static abstract class Stub extends Binder implements IUserTrackerCb {
        /**
         * Must be identical on both ends, since Proxy writes it as the token and onTransact
         * enforces it.
         */
        private static final String DESCRIPTOR = "com.iqiyi.passportsdk.internal.ipc.IUserTrackerCb";

        static final int TRANSACTION_onCurrentUserChanged = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder is in the same process, the receiving object is returned directly, so
         * UserInfo arguments then reach it through a plain method call rather than a parcel.
         */
        public static IUserTrackerCb asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IUserTrackerCb))) {
                return ((IUserTrackerCb) iin);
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
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onCurrentUserChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    UserInfo newUser;
                    // Reads the flag written by Proxy: 0 means null, and any other value means a
                    // UserInfo follows and is rebuilt through its CREATOR.
                    if (0 != data.readInt()) {
                        newUser = UserInfo.CREATOR.createFromParcel(data);
                    } else {
                        newUser = null;
                    }
                    UserInfo lastUser;
                    if (0 != data.readInt()) {
                        // Must be read after newUser because the parcel is sequential; for a null
                        // newUser and a set lastUser the data is 0, then 1 followed by lastUser's
                        // fields.
                        lastUser = UserInfo.CREATOR.createFromParcel(data);
                    } else {
                        lastUser = null;
                    }
                    this.onCurrentUserChanged(newUser, lastUser);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUserTrackerCb {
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
            public void onCurrentUserChanged(UserInfo newUser, UserInfo lastUser) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 followed by the object, or a lone 0 for null, matching the reads in
                    // onTransact.
                    if (newUser != null) {
                        _data.writeInt(1);
                        newUser.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (lastUser != null) {
                        _data.writeInt(1);
                        lastUser.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Blocks until the receiver's onCurrentUserChanged returns, since the flags
                    // are 0.
                    mRemote.transact(Stub.TRANSACTION_onCurrentUserChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
