/*
 * Defines a two-method binder interface and its hand-written IPC plumbing. Callers turn an IBinder
 * into an ICommonService with Stub.asInterface, which returns the local object in the same process
 * and a Proxy otherwise. The Proxy writes the interface token and the arguments into a Parcel and
 * transacts by code. On the receiving side, Stub.onTransact checks the token, reads the arguments
 * in the same order, and calls the implementation's method. Transaction codes and argument order
 * must match on both sides.
 */
package com.tencent.mtt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.mtt.base.wup.IWupRequest;

public interface ICommonService extends IInterface {
    public void dispatchWup(IWupRequest request) throws RemoteException;

    public void notifyState(byte state) throws RemoteException;

    public static abstract class Stub extends Binder implements ICommonService {
        /**
         * The Proxy writes this interface token and enforceInterface checks it; it is also the key
         * for queryLocalInterface, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.tencent.mtt.ICommonService";

        /**
         * Codes count up from FIRST_CALL_TRANSACTION, with dispatchWup at +0 and notifyState at
         * +1; onTransact switches on these values.
         */
        private static final int TRANSACTION_dispatchWup = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static final int TRANSACTION_notifyState = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Cast an IBinder object into an ICommonService interface */
        public static ICommonService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // A binder from the same process already holds this object, so its calls skip
            // parceling; a remote binder yields null here and is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICommonService) {
                return (ICommonService) iin;
            }
            return new Proxy(obj);
        }

        /** Retrieve a binder for the current interface. */
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                case TRANSACTION_dispatchWup: {
                    data.enforceInterface(DESCRIPTOR);
                    // The request travels as a strong binder and is rebuilt through
                    // IWupRequest.Stub.asInterface, so a null binder gives a null request.
                    IWupRequest request = IWupRequest.Stub.asInterface(data.readStrongBinder());
                    this.dispatchWup(request);
                    // Writing no exception lets the Proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyState: {
                    data.enforceInterface(DESCRIPTOR);
                    byte state = data.readByte();
                    this.notifyState(state);
                    reply.writeNoException();
                    return true;
                }
                // Answers the framework's descriptor query without checking an interface token.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Unknown codes fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICommonService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void dispatchWup(IWupRequest request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null request is sent as a null binder rather than failing.
                    data.writeStrongBinder((request != null)?request.asBinder():null);
                    // Flags of 0 make this a blocking two-way call that waits for the reply
                    // Parcel.
                    mRemote.transact(Stub.TRANSACTION_dispatchWup, data, reply, 0);
                    // Rethrows here any exception the remote side recorded in the reply.
                    reply.readException();
                } finally {
                    // Both Parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void notifyState(byte state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByte(state);
                    mRemote.transact(Stub.TRANSACTION_notifyState, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }

}
