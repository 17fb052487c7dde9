/*
 * Defines a cross-process interface in the usual Binder stub-and-proxy form. Stub lives with the
 * request and turns incoming transactions into calls on its own getPacket, onResponse and
 * onFailure. Proxy lives on the caller's side and packs each call into a Parcel for the remote
 * binder. Both sides must agree on the descriptor and the three transaction codes.
 */
package com.tencent.mtt.base.wup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A WUP request that another process hands to the browser's service (ICommonService.dispatchWup).
 * The service reads the encoded packet, posts it, and answers through onResponse or onFailure.
 */
public interface IWupRequest extends IInterface {

    byte[] getPacket() throws RemoteException;

    void onResponse(byte[] packet) throws RemoteException;

    void onFailure(int what) throws RemoteException;

    public static abstract class Stub extends Binder implements IWupRequest {
        private static final String DESCRIPTOR = "com.tencent.mtt.base.wup.IWupRequest";

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order; renumbering one breaks
         * calls between two processes built differently.
         */
        static final int TRANSACTION_getPacket = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onResponse = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onFailure = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Attaching itself lets queryLocalInterface find this object when caller and stub
            // share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IWupRequest asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the stub itself is returned and calls are direct; otherwise a
            // Proxy wraps the binder and each call becomes a transaction.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IWupRequest) {
                return (IWupRequest) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getPacket: {
                    // Throws SecurityException when the parcel carries another interface token, so
                    // calls made for a different interface are rejected.
                    data.enforceInterface(DESCRIPTOR);
                    byte[] result = this.getPacket();
                    // writeNoException comes first because Proxy reads the exception header before
                    // the byte array, and the order must match on both sides.
                    reply.writeNoException();
                    reply.writeByteArray(result);
                    return true;
                }
                case TRANSACTION_onResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onResponse(data.createByteArray());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFailure: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onFailure(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Answers a query for the interface descriptor, which tells a caller which
                // interface this binder implements.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IWupRequest {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public byte[] getPacket() throws RemoteException {
                // Parcels come from a pool and go back to it in finally, even when the transaction
                // throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a blocking two-way call, so the thread waits until the remote
                    // getPacket returns.
                    mRemote.transact(TRANSACTION_getPacket, data, reply, 0);
                    // Rethrows any exception that the remote side wrote into the reply, before the
                    // result is read.
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onResponse(byte[] packet) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null packet is written as length -1 and arrives at the stub as null
                    // through createByteArray.
                    data.writeByteArray(packet);
                    mRemote.transact(TRANSACTION_onResponse, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onFailure(int what) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(what);
                    mRemote.transact(TRANSACTION_onFailure, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
