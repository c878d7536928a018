/*
 * Binder interface for asking another process to check for, download and install updates for a
 * named package, with each call carrying an IUpdateCallback binder. Stub is the service-side base
 * class: onTransact unpacks each incoming Parcel by transaction code and calls the abstract method
 * a subclass implements. Proxy is the client side: each method writes its arguments into a Parcel
 * in a fixed order and sends it through transact. asInterface chooses between them, returning the
 * local object when the binder lives in the same process. For every call, the write order in Proxy
 * and the read order in onTransact must match exactly.
 */
package com.garvanex.update;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IAppUpdate
  extends IInterface
{
  /**
   * Returns nothing to the caller. Besides the RemoteException path, the callback binder sent with
   * the call is the only channel this interface offers for results.
   */
  public abstract void checkUpdate(String packageName, IUpdateCallback callback)
    throws RemoteException;
  
  public abstract void checkUpdate_v2(String packageName, String extra1, IUpdateCallback callback)
    throws RemoteException;
  
  public abstract void download(String packageName, boolean flag, IUpdateCallback callback)
    throws RemoteException;
  
  /**
   * Only download_checkNetworkType, download_mini and install_mini return an int. Proxy reads that
   * int from the reply after the exception header, and the implementing service decides what it
   * means.
   */
  public abstract int download_checkNetworkType(String packageName, String extra1, String extra2, boolean flag1, boolean flag2, IUpdateCallback callback)
    throws RemoteException;
  
  public abstract int download_mini(String packageName, String extra1, String extra2, String extra3, boolean flag, IUpdateCallback callback)
    throws RemoteException;
  
  public abstract void download_v2(String packageName, String extra1, String extra2, boolean flag, IUpdateCallback callback)
    throws RemoteException;
  
  public abstract void install(String packageName, IUpdateCallback callback)
    throws RemoteException;
  
  public abstract int install_mini(String packageName, String extra1, String extra2, String extra3, IUpdateCallback callback)
    throws RemoteException;
  
  public abstract void install_v2(String packageName, String extra1, String extra2, IUpdateCallback callback)
    throws RemoteException;
  
  /**
   * Subclass this in the service process and implement the nine methods. The instance then serves
   * as the binder handed to clients.
   */
  public static abstract class Stub
    extends Binder
    implements IAppUpdate
  {
    private static final String DESCRIPTOR = "com.garvanex.update.IAppUpdate";
    /**
     * These codes travel on the wire and must be identical on both sides. They do not follow
     * declaration order (checkUpdate_v2 is 4, download is 2), so reordering the methods must not
     * renumber them. Numbering starts at 1, the value of IBinder.FIRST_CALL_TRANSACTION.
     */
    static final int TRANSACTION_checkUpdate = 1;
    static final int TRANSACTION_checkUpdate_v2 = 4;
    static final int TRANSACTION_download = 2;
    static final int TRANSACTION_download_checkNetworkType = 7;
    static final int TRANSACTION_download_mini = 8;
    static final int TRANSACTION_download_v2 = 5;
    static final int TRANSACTION_install = 3;
    static final int TRANSACTION_install_mini = 9;
    static final int TRANSACTION_install_v2 = 6;
    
    public Stub()
    {
      // Without attachInterface, queryLocalInterface would return null, and same-process callers
      // would get a Proxy that parcels every call through transact.
      attachInterface(this, "com.garvanex.update.IAppUpdate");
    }
    
    /**
     * A null binder yields null. If the binder is a Stub in this process registered under the same
     * descriptor, that object itself is returned, and calls become direct Java calls with no
     * parceling. Otherwise a Proxy wraps the binder and each call goes through transact.
     */
    public static IAppUpdate asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.garvanex.update.IAppUpdate");
      if ((localInterface != null) && ((localInterface instanceof IAppUpdate))) {
        return (IAppUpdate)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Runs on a binder thread of the service process for each incoming call and returns true when
     * the code was handled. Unknown codes fall through to Binder.onTransact.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      // Standard query for the interface descriptor. It is answered without checking any interface
      // token.
      case IBinder.INTERFACE_TRANSACTION: 
        reply.writeString("com.garvanex.update.IAppUpdate");
        return true;
      case TRANSACTION_checkUpdate: 
        // enforceInterface checks the token that Proxy wrote first. It throws SecurityException on
        // a mismatch, before any argument is read.
        data.enforceInterface("com.garvanex.update.IAppUpdate");
        // Arguments are read in the order Proxy wrote them: the string, then the callback binder.
        // A null binder becomes a null callback through IUpdateCallback.Stub.asInterface.
        checkUpdate(data.readString(), IUpdateCallback.Stub.asInterface(data.readStrongBinder()));
        // Marks the reply as successful, so the Proxy's readException returns normally.
        reply.writeNoException();
        return true;
      case TRANSACTION_download: 
        data.enforceInterface("com.garvanex.update.IAppUpdate");
        String downloadPackageName = data.readString();
        boolean downloadFlag;
        // The boolean travels as an int, and any nonzero value means true. Both branches make the
        // same call and differ only in the flag; for example, an int of 1 gives download(name,
        // true, callback).
        if (data.readInt() != 0)
        {
          downloadFlag = true;
          download(downloadPackageName, downloadFlag, IUpdateCallback.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        }
        downloadFlag = false;
        download(downloadPackageName, downloadFlag, IUpdateCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_install: 
        data.enforceInterface("com.garvanex.update.IAppUpdate");
        install(data.readString(), IUpdateCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_checkUpdate_v2: 
        data.enforceInterface("com.garvanex.update.IAppUpdate");
        // Java evaluates arguments left to right, so the two readString calls consume packageName
        // and then extra1, matching the Proxy's write order.
        checkUpdate_v2(data.readString(), data.readString(), IUpdateCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_download_v2: 
        data.enforceInterface("com.garvanex.update.IAppUpdate");
        String v2PackageName = data.readString();
        String v2Extra1 = data.readString();
        String v2Extra2 = data.readString();
        boolean v2Flag;
        if (data.readInt() != 0)
        {
          v2Flag = true;
          download_v2(v2PackageName, v2Extra1, v2Extra2, v2Flag, IUpdateCallback.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        }
        v2Flag = false;
        // Same call as the true branch but with the flag false. The callback binder is still read
        // last, after the flag int.
        download_v2(v2PackageName, v2Extra1, v2Extra2, v2Flag, IUpdateCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_install_v2: 
        data.enforceInterface("com.garvanex.update.IAppUpdate");
        // Three strings are read left to right (package name, extra1, extra2) before the callback
        // binder, the order install_v2 in Proxy writes them.
        install_v2(data.readString(), data.readString(), data.readString(), IUpdateCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_download_checkNetworkType: 
        data.enforceInterface("com.garvanex.update.IAppUpdate");
        String netPackageName = data.readString();
        String netExtra1 = data.readString();
        String netExtra2 = data.readString();
        // The two flags arrive as separate ints, flag1 first. Swapping these reads would silently
        // swap their meanings.
        boolean netFlag1 = data.readInt() != 0;
        boolean netFlag2 = data.readInt() != 0;
        int netResult = download_checkNetworkType(netPackageName, netExtra1, netExtra2, netFlag1, netFlag2, IUpdateCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        // The int result follows the no-exception header, which is the layout Proxy expects when
        // it calls readException and then readInt.
        reply.writeInt(netResult);
        return true;
      case TRANSACTION_download_mini: 
        data.enforceInterface("com.garvanex.update.IAppUpdate");
        String miniPackageName = data.readString();
        String miniExtra1 = data.readString();
        String miniExtra2 = data.readString();
        String miniExtra3 = data.readString();
        boolean miniFlag = data.readInt() != 0;
        // The flag int is read after all three extra strings, because Proxy writes it after
        // extra3.
        int miniResult = download_mini(miniPackageName, miniExtra1, miniExtra2, miniExtra3, miniFlag, IUpdateCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        reply.writeInt(miniResult);
        return true;
      case TRANSACTION_install_mini: 
        data.enforceInterface("com.garvanex.update.IAppUpdate");
        String installPackageName = data.readString();
        String installExtra1 = data.readString();
        String installExtra2 = data.readString();
        String installExtra3 = data.readString();
        // The callback is read last because Proxy writes it after the three extra strings. Here it
        // is stored in a local before the call, which does not change the read order.
        IUpdateCallback installCallback = IUpdateCallback.Stub.asInterface(data.readStrongBinder());
        int installResult = install_mini(installPackageName, installExtra1, installExtra2, installExtra3, installCallback);
        reply.writeNoException();
        reply.writeInt(installResult);
        return true;        
      }
    }
    
    /**
     * Client-side implementation that holds the remote binder. Each method obtains two pooled
     * Parcels, fills the data Parcel and calls transact with flags 0, so the caller blocks until
     * the service replies. Both Parcels are recycled in finally, even when transact or
     * readException throws.
     */
    static class Proxy
      implements IAppUpdate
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
      
      public void checkUpdate(String packageName, IUpdateCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // The interface token must be written first, because Stub's enforceInterface reads it
          // before anything else.
          data.writeInterfaceToken("com.garvanex.update.IAppUpdate");
          data.writeString(packageName);
          IBinder binder = null;
          // A null callback is sent as a null binder, which Stub turns back into a null
          // IUpdateCallback.
          if (callback != null) {
            binder = callback.asBinder();
          }
          data.writeStrongBinder(binder);
          this.mRemote.transact(TRANSACTION_checkUpdate, data, reply, 0);
          // readException rethrows on this thread any exception the service reported in the reply.
          // Otherwise it consumes the header and returns.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void checkUpdate_v2(String packageName, String extra1, IUpdateCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvanex.update.IAppUpdate");
          data.writeString(packageName);
          data.writeString(extra1);
          IBinder binder = null;
          if (callback != null) {
            binder = callback.asBinder();
          }
          data.writeStrongBinder(binder);
          this.mRemote.transact(TRANSACTION_checkUpdate_v2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void download(String packageName, boolean flag, IUpdateCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvanex.update.IAppUpdate");
          data.writeString(packageName);
          // Booleans are sent as ints, 1 for true and 0 for false, which Stub decodes with its
          // nonzero test.
          int flagValue = 0;
          if (flag) {
            flagValue = 1;
          }
          data.writeInt(flagValue);
          IBinder binder = null;
          if (callback != null) {
            binder = callback.asBinder();
          }
          data.writeStrongBinder(binder);
          this.mRemote.transact(TRANSACTION_download, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int download_checkNetworkType(String packageName, String extra1, String extra2, boolean flag1, boolean flag2, IUpdateCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvanex.update.IAppUpdate");
          data.writeString(packageName);
          data.writeString(extra1);
          data.writeString(extra2);
          int flagValue = 0;
          if (flag1) {
            flagValue = 1;
          }
          data.writeInt(flagValue);
          // flag2 uses the same 1 or 0 encoding as flag1, in the second int slot.
          data.writeInt(flag2 ? 1 : 0);
          IBinder binder = null;
          if (callback != null) {
            binder = callback.asBinder();
          }
          data.writeStrongBinder(binder);
          this.mRemote.transact(TRANSACTION_download_checkNetworkType, data, reply, 0);
          reply.readException();
          // Read only after readException, because the exception header comes before the result in
          // the reply.
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int download_mini(String packageName, String extra1, String extra2, String extra3, boolean flag, IUpdateCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvanex.update.IAppUpdate");
          data.writeString(packageName);
          data.writeString(extra1);
          data.writeString(extra2);
          data.writeString(extra3);
          int flagValue = 0;
          if (flag) {
            flagValue = 1;
          }
          data.writeInt(flagValue);
          IBinder binder = null;
          if (callback != null) {
            binder = callback.asBinder();
          }
          data.writeStrongBinder(binder);
          this.mRemote.transact(TRANSACTION_download_mini, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void download_v2(String packageName, String extra1, String extra2, boolean flag, IUpdateCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvanex.update.IAppUpdate");
          data.writeString(packageName);
          data.writeString(extra1);
          data.writeString(extra2);
          int flagValue = 0;
          if (flag) {
            flagValue = 1;
          }
          data.writeInt(flagValue);
          IBinder binder = null;
          if (callback != null) {
            binder = callback.asBinder();
          }
          data.writeStrongBinder(binder);
          this.mRemote.transact(TRANSACTION_download_v2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Returns the same descriptor that Stub registers and enforces.
       */
      public String getInterfaceDescriptor()
      {
        return "com.garvanex.update.IAppUpdate";
      }
      
      public void install(String packageName, IUpdateCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvanex.update.IAppUpdate");
          data.writeString(packageName);
          IBinder binder = null;
          if (callback != null) {
            binder = callback.asBinder();
          }
          data.writeStrongBinder(binder);
          this.mRemote.transact(TRANSACTION_install, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int install_mini(String packageName, String extra1, String extra2, String extra3, IUpdateCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvanex.update.IAppUpdate");
          data.writeString(packageName);
          data.writeString(extra1);
          data.writeString(extra2);
          data.writeString(extra3);
          IBinder binder = null;
          if (callback != null) {
            binder = callback.asBinder();
          }
          data.writeStrongBinder(binder);
          this.mRemote.transact(TRANSACTION_install_mini, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Like install, but writes two extra strings between the package name and the callback
       * binder.
       */
      public void install_v2(String packageName, String extra1, String extra2, IUpdateCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvanex.update.IAppUpdate");
          data.writeString(packageName);
          data.writeString(extra1);
          data.writeString(extra2);
          IBinder binder = null;
          if (callback != null) {
            binder = callback.asBinder();
          }
          data.writeStrongBinder(binder);
          this.mRemote.transact(TRANSACTION_install_v2, data, reply, 0);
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
