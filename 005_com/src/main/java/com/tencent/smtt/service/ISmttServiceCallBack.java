package com.tencent.smtt.service;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Cross-process callback that the web core hands to SmttService: the service answers a location
 * request through it. Parameter order matches the order in which Proxy writes and Stub reads.
 */
public interface ISmttServiceCallBack extends IInterface
{
  public void geoLocationSucced(Location location)
    throws RemoteException;

  public void geoLocationFailed()
    throws RemoteException;

  /**
   * Core-side base class. An implementation extends Stub and fills in the methods; onTransact
   * unpacks each incoming call.
   */
  public static abstract class Stub extends Binder
    implements ISmttServiceCallBack
  {
    private static final String DESCRIPTOR = "com.tencent.smtt.service.ISmttServiceCallBack";
    static final int TRANSACTION_geoLocationSucced = 1;
    static final int TRANSACTION_geoLocationFailed = 2;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null; a binder of this process gives the implementation itself, any
     * other a Proxy.
     */
    public static ISmttServiceCallBack asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && ((iin instanceof ISmttServiceCallBack)))
        return (ISmttServiceCallBack)iin;
      return new Proxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_geoLocationSucced:
        data.enforceInterface(DESCRIPTOR);
        Location location = data.readInt() != 0 ? Location.CREATOR.createFromParcel(data) : null;
        geoLocationSucced(location);
        reply.writeNoException();
        return true;
      case TRANSACTION_geoLocationFailed:
        data.enforceInterface(DESCRIPTOR);
        geoLocationFailed();
        reply.writeNoException();
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    /** Parcels every call into a transaction on the remote binder. */
    private static class Proxy
      implements ISmttServiceCallBack
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public void geoLocationSucced(Location location)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          if (location != null)
          {
            data.writeInt(1);
            location.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(TRANSACTION_geoLocationSucced, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void geoLocationFailed()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_geoLocationFailed, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
