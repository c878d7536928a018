/*
 * Binder interface through which a client receives reports from the update service. It carries
 * three kinds of report: a check-update result with an int code and a string, a progress int, and
 * a state int, each tagged with a package name. Stub and Proxy follow the same pattern as the
 * update interface: the receiving side subclasses Stub, and a sender holding a remote binder calls
 * through Proxy. Transaction codes 1 to 3 must match on both sides.
 */
package com.garvanex.update;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IUpdateCallback
  extends IInterface
{
  public abstract void onCheckUpdateResult(String packageName, int resultCode, String result)
    throws RemoteException;
  
  public abstract void onProgress(String packageName, int progress)
    throws RemoteException;
  
  public abstract void onStateChanged(String packageName, int state)
    throws RemoteException;
  
  /**
   * Subclass on the receiving side. The constructor registers this object under the callback
   * descriptor, so asInterface returns it directly when sender and receiver share a process,
   * skipping parceling.
   */
  public static abstract class Stub
    extends Binder
    implements IUpdateCallback
  {
    private static final String DESCRIPTOR = "com.garvanex.update.IUpdateCallback";
    static final int TRANSACTION_onCheckUpdateResult = 1;
    static final int TRANSACTION_onProgress = 2;
    static final int TRANSACTION_onStateChanged = 3;
    
    public Stub()
    {
      attachInterface(this, "com.garvanex.update.IUpdateCallback");
    }
    
    public static IUpdateCallback asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.garvanex.update.IUpdateCallback");
      if ((localInterface != null) && ((localInterface instanceof IUpdateCallback))) {
        return (IUpdateCallback)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Each case checks the token, reads arguments in the Proxy's write order and calls the
     * subclass method. No case writes a return value; each writes only the no-exception header.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      case IBinder.INTERFACE_TRANSACTION: 
        reply.writeString("com.garvanex.update.IUpdateCallback");
        return true;
      case TRANSACTION_onCheckUpdateResult: 
        data.enforceInterface("com.garvanex.update.IUpdateCallback");
        // The order is string, int, string. Reading the int first would misparse the whole call.
        String resultPackageName = data.readString();
        int resultCode = data.readInt();
        String result = data.readString();
        onCheckUpdateResult(resultPackageName, resultCode, result);
        reply.writeNoException();
        return true;
      case TRANSACTION_onProgress: 
        data.enforceInterface("com.garvanex.update.IUpdateCallback");
        String progressPackageName = data.readString();
        int progress = data.readInt();
        onProgress(progressPackageName, progress);
        reply.writeNoException();
        return true;
      case TRANSACTION_onStateChanged: 
        data.enforceInterface("com.garvanex.update.IUpdateCallback");
        String statePackageName = data.readString();
        int state = data.readInt();
        onStateChanged(statePackageName, state);
        reply.writeNoException();
        return true;
      }
    }
    
    /**
     * Sends each callback as a blocking transact with flags 0, so the sending thread waits until
     * the receiver's method returns. Both Parcels are recycled in finally.
     */
    static class Proxy
      implements IUpdateCallback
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
        return "com.garvanex.update.IUpdateCallback";
      }
      
      public void onCheckUpdateResult(String packageName, int resultCode, String result)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvanex.update.IUpdateCallback");
          data.writeString(packageName);
          // resultCode is written between the two strings, matching Stub's read order.
          data.writeInt(resultCode);
          data.writeString(result);
          this.mRemote.transact(TRANSACTION_onCheckUpdateResult, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void onProgress(String packageName, int progress)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvanex.update.IUpdateCallback");
          data.writeString(packageName);
          data.writeInt(progress);
          this.mRemote.transact(TRANSACTION_onProgress, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void onStateChanged(String packageName, int state)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvanex.update.IUpdateCallback");
          data.writeString(packageName);
          data.writeInt(state);
          this.mRemote.transact(TRANSACTION_onStateChanged, data, reply, 0);
          reply.readException();
          return;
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
