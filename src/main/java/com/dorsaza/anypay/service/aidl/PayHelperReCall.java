/*
 * Defines the service side of the payment binder: a client gets it through asInterface, starts
 * work with doTrans, and registers an IOnTransProcessListener binder that the service later calls
 * back. Proxy marshals each call and Stub.onTransact unmarshals it and calls the implementation,
 * so the two must agree on the descriptor, the codes and the argument order. All three calls block
 * the caller until the service returns.
 */
package com.dorsaza.anypay.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hand-written binder interface of the pay service: doTrans starts a transaction and returns at
 * once; its result reaches the registered IOnTransProcessListeners.
 */
public interface PayHelperReCall extends IInterface {
	abstract class Stub extends Binder implements PayHelperReCall {
		private static final String DESCRIPTOR = "com.dorsaza.anypay.service.aidl.PayHelperReCall";
		/**
		 * Codes 1 to 3 identify the methods in the parcel; changing one requires changing it on
		 * both the client and the service side.
		 */
		static final int TRANSACTION_doTrans = 1;
		static final int TRANSACTION_registerListener = 2;
		static final int TRANSACTION_unregisterListener = 3;

		static class Proxy implements PayHelperReCall {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public String doTrans(String appName, String transId, String transData) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Written in this order because onTransact reads the three strings back in the
					// same order: appName, transId, transData.
					data.writeString(appName);
					data.writeString(transId);
					data.writeString(transData);
					mRemote.transact(Stub.TRANSACTION_doTrans, data, reply, 0);
					// Checked before the result, since onTransact writes the no-exception marker
					// ahead of the string.
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void registerListener(IOnTransProcessListener listener) throws RemoteException {
				sendListener(TRANSACTION_registerListener, listener);
			}

			@Override
			public void unregisterListener(IOnTransProcessListener listener) throws RemoteException {
				sendListener(TRANSACTION_unregisterListener, listener);
			}

			/**
			 * Register and unregister send the same payload, just the listener's binder, and
			 * differ only in transaction code.
			 */
			private void sendListener(int code, IOnTransProcessListener listener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null listener travels as a null binder, and asInterface on the service
					// side turns it back into null.
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static PayHelperReCall asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof PayHelperReCall) {
				return (PayHelperReCall) iin;
			}
			return new Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_doTrans: {
				data.enforceInterface(DESCRIPTOR);
				// Java evaluates the arguments left to right, so the reads match the Proxy's write
				// order.
				String result = this.doTrans(data.readString(), data.readString(), data.readString());
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_registerListener:
				data.enforceInterface(DESCRIPTOR);
				// For a caller in another process this builds a fresh Proxy each time, so an
				// implementation that pairs register with unregister must compare asBinder()
				// results, not listener objects.
				this.registerListener(IOnTransProcessListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_unregisterListener:
				data.enforceInterface(DESCRIPTOR);
				this.unregisterListener(IOnTransProcessListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}

	String doTrans(String appName, String transId, String transData) throws RemoteException;

	void registerListener(IOnTransProcessListener listener) throws RemoteException;

	void unregisterListener(IOnTransProcessListener listener) throws RemoteException;
}
