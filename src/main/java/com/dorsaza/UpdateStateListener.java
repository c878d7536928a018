/*
 * Binder IPC contract for a single int status callback, in the usual AIDL shape: Stub receives
 * calls and Proxy sends them. A holder of an IBinder calls asInterface to get either the local
 * object or a Proxy. Proxy.onStateChange writes the descriptor token and the int and transacts
 * with code 1. Stub.onTransact checks the token, reads the int and dispatches to onStateChange.
 * Both sides must agree on the descriptor string and the transaction code.
 */
package com.dorsaza;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UpdateStateListener extends IInterface
{
  public void onStateChange(int state)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements UpdateStateListener
  {
    private static final String DESCRIPTOR = "com.dorsaza.UpdateStateListener";
    static final int TRANSACTION_onStateChange = 1;

    public Stub()
    {
      attachInterface(this, "com.dorsaza.UpdateStateListener");
    }

    public static UpdateStateListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // When the binder lives in this process, this returns the object itself, so calls skip
      // parceling.
      IInterface localInterface = binder.queryLocalInterface("com.dorsaza.UpdateStateListener");
      if ((localInterface != null) && ((localInterface instanceof UpdateStateListener)))
        return (UpdateStateListener)localInterface;
      return new Proxy(binder);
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
      default:
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION:
        reply.writeString("com.dorsaza.UpdateStateListener");
        return true;
      // This empty case leaves the switch and falls through to the unmarshalling code below.
      case TRANSACTION_onStateChange:
      }
      // Throws SecurityException if the caller wrote a different interface token.
      data.enforceInterface("com.dorsaza.UpdateStateListener");
      onStateChange(data.readInt());
      reply.writeNoException();
      return true;
    }

    static class Proxy
      implements UpdateStateListener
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

      public String getInterfaceDescriptor()
      {
        return "com.dorsaza.UpdateStateListener";
      }

      public void onStateChange(int state)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dorsaza.UpdateStateListener");
          data.writeInt(state);
          // Flags 0 makes the call synchronous, so the caller blocks until the reply arrives;
          // readException then rethrows any exception raised on the remote side.
          this.mRemote.transact(TRANSACTION_onStateChange, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          // The finally block recycles both parcels even when transact throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
