/*
 * Binder contract for passing statistics between processes. A client wraps the service's IBinder
 * with StatCallbackStub.asInterface and calls methods on the result. Across processes that result
 * is a Proxy, which writes the interface token and the arguments into a Parcel and issues a
 * numbered transaction. On the service side, onTransact checks the token, reads the arguments back
 * and calls the matching abstract method. Each of the 37 methods owns one code from 1 to 37, and
 * the write order in Proxy must match the read order in onTransact, or the arguments are misread.
 */
package com.tencent.mtt.base.stat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * The statistics service's binder interface: the browser sends its statistics through it to the
 * statistics process (StatRemoteService). Struct arguments travel JCE-encoded.
 */
public interface StatCallbacks extends IInterface {
    /**
     * Every Proxy call writes this string as the interface token, each stub case checks it, and
     * attachInterface registers the stub under it. Changing it on one side only makes
     * enforceInterface reject every call.
     */
    String DESCRIPTOR = "com.tencent.mtt.base.stat.StatCallbacks";

    /**
     * Transaction 1; the parcel carries only the interface token.
     */
    void start() throws RemoteException;
    /**
     * Transaction 2; value goes first as an int, key second as a long.
     */
    void reportCounter(int value, long key) throws RemoteException;
    /**
     * Transaction 3, one byte array; reportETPV, which differs only in letter case, is a separate
     * call.
     */
    void reportEtpv(byte[] data) throws RemoteException;
    /**
     * Transaction 4, one byte array.
     */
    void reportMetrics(byte[] data) throws RemoteException;
    /**
     * Transaction 5, one byte array; reportVideoStat is a separate call with code 34.
     */
    void reportVideoPlay(byte[] data) throws RemoteException;
    /**
     * Transaction 6, one int.
     */
    void setSessionId(int id) throws RemoteException;
    /**
     * Transaction 7, one byte array; reportUserBehaviorWithFlag uses code 33 and adds a boolean.
     */
    void reportUserBehavior(byte[] data) throws RemoteException;
    /**
     * Transaction 8; the boolean crosses as int 1 or 0.
     */
    void notifyBackground(boolean background) throws RemoteException;
    /**
     * Transaction 9, one byte array.
     */
    void reportAppInfo(byte[] data) throws RemoteException;
    /**
     * Transaction 10; reportCommContentPV is a separate call with code 22.
     */
    void reportContentPv(byte[] data) throws RemoteException;
    /**
     * Transaction 11, one byte array.
     */
    void reportStatData(byte[] data) throws RemoteException;
    /**
     * Transaction 12 with one long; the overload without arguments is a different call, code 32.
     */
    void reportTimestamp(long time) throws RemoteException;
    /**
     * Transaction 13: string, int, string in that order; the byte-array overload uses code 23.
     */
    void reportCommStat(String contentId, int stage, String extra) throws RemoteException;
    /**
     * Transaction 14: the byte array, then the flag as int 1 or 0.
     */
    void reportPageView(byte[] data, boolean realtime) throws RemoteException;
    /**
     * Transaction 15, one string.
     */
    void reportUrlVisit(String key) throws RemoteException;
    /**
     * Transaction 16: string, map, then flag. The map goes through Parcel.writeMap, so its keys
     * and values must be types a Parcel can write.
     */
    void reportBeaconEvent(String eventId, Map params, boolean realtime) throws RemoteException;
    /**
     * Transaction 17, token only.
     */
    void sendPendingLogs() throws RemoteException;
    /**
     * Transaction 18, token only.
     */
    void flushStats() throws RemoteException;
    /**
     * Transaction 19: an int then a long, the same layout as reportCounter under a different code.
     */
    void recordEvent(int eventId, long value) throws RemoteException;
    /**
     * Transaction 20: string, int, string.
     */
    void recordKeyValue(String key, int value, String extra) throws RemoteException;
    /**
     * Transaction 21, laid out like reportBeaconEvent: string, map, flag.
     */
    void reportBeacon(String content, Map reserved, boolean show) throws RemoteException;
    /**
     * Transaction 22, one byte array.
     */
    void reportCommContentPV(byte[] data) throws RemoteException;
    /**
     * Transaction 23, one byte array.
     */
    void reportCommStat(byte[] data) throws RemoteException;
    /**
     * Transaction 24, one byte array.
     */
    void reportETPV(byte[] data) throws RemoteException;
    /**
     * Transaction 25, one byte array.
     */
    void reportPayload(byte[] data) throws RemoteException;
    /**
     * Transaction 26, one byte array.
     */
    void reportPayloadB(byte[] data) throws RemoteException;
    /**
     * Transaction 27, one byte array.
     */
    void reportPayloadC(byte[] data) throws RemoteException;
    /**
     * Transaction 28, one byte array.
     */
    void reportPayloadD(byte[] data) throws RemoteException;
    /**
     * Transaction 29, one byte array.
     */
    void reportPayloadF(byte[] data) throws RemoteException;
    /**
     * Transaction 30: the byte array first, then the int code.
     */
    void reportPayloadWithCode(byte[] data, int code) throws RemoteException;
    /**
     * Transaction 31, one string.
     */
    void reportString(String action) throws RemoteException;
    /**
     * Transaction 32, token only.
     */
    void reportTimestamp() throws RemoteException;
    /**
     * Transaction 33: the byte array, then the flag as int 1 or 0.
     */
    void reportUserBehaviorWithFlag(byte[] data, boolean emergency) throws RemoteException;
    /**
     * Transaction 34, one byte array.
     */
    void reportVideoStat(byte[] data) throws RemoteException;
    /**
     * Transaction 35, the boolean as int 1 or 0.
     */
    void setRealtimeEnabled(boolean enable) throws RemoteException;
    /**
     * Transaction 36, one long.
     */
    void setSessionTime(long millis) throws RemoteException;
    /**
     * Transaction 37, one int; this is the highest code the stub handles.
     */
    void setStatMode(int mode) throws RemoteException;

    /** The service side: decodes calls and dispatches them to this object. */
    abstract class StatCallbackStub extends Binder implements StatCallbacks {

        public StatCallbackStub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this
            // object when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object in the same process, else a proxy that sends the calls. */
        public static StatCallbacks asInterface(IBinder binder) {
            // A null binder yields null rather than a Proxy wrapped around nothing.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Same process: calls then go straight to the stub's methods, with no parceling and no
            // transaction codes.
            if (local instanceof StatCallbacks) {
                return (StatCallbacks) local;
            }
            // Another process: each call is parceled and sent through transact.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, while a Proxy returns the remote one.
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each numbered case enforces the token, reads the arguments in the Proxy's write
            // order, calls the method, then writes an empty reply.
            switch (code) {
                // The platform's query for the interface name, answered with DESCRIPTOR and no
                // token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    // Throws SecurityException when the caller wrote a different interface token,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    start();
                    // Marks success in the reply so that the Proxy's readException returns
                    // normally; the reply carries no return value.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // readInt then readLong mirrors the Proxy's writeInt(value) then
                    // writeLong(key); swapping them would misread both values.
                    reportCounter(data.readInt(), data.readLong());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray returns null when the Proxy wrote a null array, so the
                    // implementation sees null as it was passed.
                    reportEtpv(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    reportMetrics(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    reportVideoPlay(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    setSessionId(data.readInt());
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    reportUserBehavior(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int counts as true; the Proxy only writes 1 or 0.
                    notifyBackground(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    reportAppInfo(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 10:
                    data.enforceInterface(DESCRIPTOR);
                    reportContentPv(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 11:
                    data.enforceInterface(DESCRIPTOR);
                    reportStatData(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 12:
                    data.enforceInterface(DESCRIPTOR);
                    reportTimestamp(data.readLong());
                    reply.writeNoException();
                    return true;
                case 13:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads contentId, stage and extra in the order the Proxy wrote them.
                    reportCommStat(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 14:
                    data.enforceInterface(DESCRIPTOR);
                    reportPageView(data.createByteArray(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 15:
                    data.enforceInterface(DESCRIPTOR);
                    reportUrlVisit(data.readString());
                    reply.writeNoException();
                    return true;
                case 16:
                    data.enforceInterface(DESCRIPTOR);
                    // The map is rebuilt with the class loader of the concrete stub class, which
                    // is used for any Parcelable values in it; the flag is read after the map,
                    // matching the write order.
                    reportBeaconEvent(data.readString(), data.readHashMap(getClass().getClassLoader()), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 17:
                    data.enforceInterface(DESCRIPTOR);
                    sendPendingLogs();
                    reply.writeNoException();
                    return true;
                case 18:
                    data.enforceInterface(DESCRIPTOR);
                    flushStats();
                    reply.writeNoException();
                    return true;
                case 19:
                    data.enforceInterface(DESCRIPTOR);
                    // Same int-then-long layout as case 2.
                    recordEvent(data.readInt(), data.readLong());
                    reply.writeNoException();
                    return true;
                case 20:
                    data.enforceInterface(DESCRIPTOR);
                    // String, int, string, in the order reportKeyValue's Proxy wrote them.
                    recordKeyValue(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 21:
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as case 16.
                    reportBeacon(data.readString(), data.readHashMap(getClass().getClassLoader()), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 22:
                    data.enforceInterface(DESCRIPTOR);
                    reportCommContentPV(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 23:
                    data.enforceInterface(DESCRIPTOR);
                    reportCommStat(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 24:
                    data.enforceInterface(DESCRIPTOR);
                    reportETPV(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 25:
                    data.enforceInterface(DESCRIPTOR);
                    reportPayload(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 26:
                    data.enforceInterface(DESCRIPTOR);
                    reportPayloadB(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 27:
                    data.enforceInterface(DESCRIPTOR);
                    reportPayloadC(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 28:
                    data.enforceInterface(DESCRIPTOR);
                    reportPayloadD(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 29:
                    data.enforceInterface(DESCRIPTOR);
                    reportPayloadF(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 30:
                    data.enforceInterface(DESCRIPTOR);
                    // The array before the int, as the Proxy writes them.
                    reportPayloadWithCode(data.createByteArray(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 31:
                    data.enforceInterface(DESCRIPTOR);
                    reportString(data.readString());
                    reply.writeNoException();
                    return true;
                case 32:
                    data.enforceInterface(DESCRIPTOR);
                    // The timestamp call without arguments; case 12 is separate and reads a long.
                    reportTimestamp();
                    reply.writeNoException();
                    return true;
                case 33:
                    data.enforceInterface(DESCRIPTOR);
                    // The array first, then the flag as an int.
                    reportUserBehaviorWithFlag(data.createByteArray(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 34:
                    data.enforceInterface(DESCRIPTOR);
                    reportVideoStat(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 35:
                    data.enforceInterface(DESCRIPTOR);
                    // Nonzero means enabled.
                    setRealtimeEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 36:
                    data.enforceInterface(DESCRIPTOR);
                    setSessionTime(data.readLong());
                    reply.writeNoException();
                    return true;
                case 37:
                    data.enforceInterface(DESCRIPTOR);
                    setStatMode(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    // Any other code goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /** The client side: writes each call into a parcel for the service. */
    class Proxy implements StatCallbacks {
        /**
         * The service's binder, kept as given; every call goes through its transact.
         */
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            // Returns the remote binder, unlike the stub, which returns itself.
            return remote;
        }

        @Override
        public void start() throws RemoteException {
            // Parcels come from the platform's pool and must be recycled, which the finally block
            // does for both.
            Parcel _d = Parcel.obtain();
            // A separate reply parcel is needed even with no return value, because readException
            // reads the service's status from it.
            Parcel _r = Parcel.obtain();
            try {
                // The token goes first so the stub's enforceInterface can check it before any
                // argument is read.
                _d.writeInterfaceToken(DESCRIPTOR);
                // Flags 0 makes a blocking call: the thread waits until the service's onTransact
                // has run.
                remote.transact(1, _d, _r, 0);
                // Rethrows an exception the service side recorded in the reply; after
                // writeNoException it returns normally.
                _r.readException();
            } finally {
                // Runs even when transact throws RemoteException, so neither parcel is left
                // unrecycled.
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportCounter(int value, long key) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                // The order must match the stub's readInt then readLong.
                _d.writeInt(value);
                _d.writeLong(key);
                // Code 2 must equal the case label in onTransact that reads these arguments.
                remote.transact(2, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportEtpv(byte[] data) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                // A null array is written so that the stub's createByteArray gives null back.
                _d.writeByteArray(data);
                remote.transact(3, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportMetrics(byte[] data) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeByteArray(data);
                remote.transact(4, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportVideoPlay(byte[] data) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeByteArray(data);
                remote.transact(5, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void setSessionId(int id) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeInt(id);
                remote.transact(6, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportUserBehavior(byte[] data) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeByteArray(data);
                remote.transact(7, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void notifyBackground(boolean background) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                // Booleans travel as 1 or 0.
                _d.writeInt(background ? 1 : 0);
                remote.transact(8, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportAppInfo(byte[] data) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeByteArray(data);
                remote.transact(9, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportContentPv(byte[] data) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeByteArray(data);
                remote.transact(10, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportStatData(byte[] data) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeByteArray(data);
                remote.transact(11, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportTimestamp(long time) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                // Code 12 carries the long; the overload without arguments uses 32.
                _d.writeLong(time);
                remote.transact(12, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportCommStat(String contentId, int stage, String extra) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                // contentId, stage and extra go in the order case 13 reads them.
                _d.writeString(contentId);
                _d.writeInt(stage);
                _d.writeString(extra);
                remote.transact(13, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportPageView(byte[] data, boolean realtime) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeByteArray(data);
                // The flag follows the array; case 14 reads it second.
                _d.writeInt(realtime ? 1 : 0);
                remote.transact(14, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportUrlVisit(String key) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                // One string, read by case 15 with readString.
                _d.writeString(key);
                remote.transact(15, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportBeaconEvent(String eventId, Map params, boolean realtime) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeString(eventId);
                // writeMap comes before the flag; case 16 reads the map with readHashMap and then
                // the int.
                _d.writeMap(params);
                _d.writeInt(realtime ? 1 : 0);
                remote.transact(16, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void sendPendingLogs() throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                // No arguments: the parcel holds just the token.
                remote.transact(17, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void flushStats() throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                remote.transact(18, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void recordEvent(int eventId, long value) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                // Same layout as reportCounter, but sent as code 19.
                _d.writeInt(eventId);
                _d.writeLong(value);
                remote.transact(19, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void recordKeyValue(String key, int value, String extra) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeString(key);
                _d.writeInt(value);
                _d.writeString(extra);
                remote.transact(20, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportBeacon(String content, Map reserved, boolean show) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeString(content);
                // Same layout as reportBeaconEvent, sent as code 21.
                _d.writeMap(reserved);
                _d.writeInt(show ? 1 : 0);
                remote.transact(21, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportCommContentPV(byte[] data) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                // Code 22, kept apart from reportContentPv's code 10.
                _d.writeByteArray(data);
                remote.transact(22, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportCommStat(byte[] data) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeByteArray(data);
                remote.transact(23, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportETPV(byte[] data) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeByteArray(data);
                remote.transact(24, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportPayload(byte[] data) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeByteArray(data);
                remote.transact(25, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportPayloadB(byte[] data) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeByteArray(data);
                remote.transact(26, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportPayloadC(byte[] data) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeByteArray(data);
                remote.transact(27, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportPayloadD(byte[] data) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeByteArray(data);
                remote.transact(28, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportPayloadF(byte[] data) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeByteArray(data);
                remote.transact(29, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportPayloadWithCode(byte[] data, int code) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeByteArray(data);
                // The int follows the array, matching case 30.
                _d.writeInt(code);
                remote.transact(30, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportString(String action) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                // One string, read by case 31.
                _d.writeString(action);
                remote.transact(31, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportTimestamp() throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                // Code 32 carries only the token, unlike code 12.
                remote.transact(32, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportUserBehaviorWithFlag(byte[] data, boolean emergency) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeByteArray(data);
                // The emergency flag goes after the array as 1 or 0.
                _d.writeInt(emergency ? 1 : 0);
                remote.transact(33, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void reportVideoStat(byte[] data) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeByteArray(data);
                remote.transact(34, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void setRealtimeEnabled(boolean enable) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                // Enabled as 1, disabled as 0.
                _d.writeInt(enable ? 1 : 0);
                remote.transact(35, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void setSessionTime(long millis) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                // One long, read by case 36 with readLong.
                _d.writeLong(millis);
                remote.transact(36, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }

        @Override
        public void setStatMode(int mode) throws RemoteException {
            Parcel _d = Parcel.obtain();
            Parcel _r = Parcel.obtain();
            try {
                _d.writeInterfaceToken(DESCRIPTOR);
                _d.writeInt(mode);
                // Code 37 is the last one the stub's switch handles.
                remote.transact(37, _d, _r, 0);
                _r.readException();
            } finally {
                _r.recycle();
                _d.recycle();
            }
        }
    }
}
