/*
 * Defines the callback side of a cross-process exchange: Stub is the receiving end a client
 * extends, and Proxy is the sending end the service holds, both keyed by the same descriptor and
 * transaction code. Proxy writes the descriptor token and the result string, and the call blocks
 * until the client's OnTransProcess returns or throws.
 */
package com.dorsaza.anypay.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hand-written binder interface through which the pay service reports a transaction's result
 * (JSON) to the client that registered it.
 */
public interface IOnTransProcessListener extends IInterface {
	abstract class Stub extends Binder implements IOnTransProcessListener {
		private static final String DESCRIPTOR = "com.dorsaza.anypay.service.aidl.IOnTransProcessListener";
		/**
		 * Must match between Proxy and onTransact; it is the only method code apart from the
		 * system ones.
		 */
		static final int TRANSACTION_OnTransProcess = 1;

		static class Proxy implements IOnTransProcessListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void OnTransProcess(String result) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(result);
					mRemote.transact(Stub.TRANSACTION_OnTransProcess, data, reply, 0);
					// Rethrows on this side any exception the remote onTransact reported.
					reply.readException();
				} finally {
					// Recycling in finally returns both parcels to the pool even when transact
					// throws.
					reply.recycle();
					data.recycle();
				}
			}
		}

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IOnTransProcessListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Within one process this finds the Stub itself, so calls go straight to it without
			// parceling; only a remote binder is wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IOnTransProcessListener) {
				return (IOnTransProcessListener) iin;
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
			case TRANSACTION_OnTransProcess:
				// Rejects a parcel whose leading token is not this descriptor, such as one sent
				// through the wrong interface.
				data.enforceInterface(DESCRIPTOR);
				this.OnTransProcess(data.readString());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
	}

	void OnTransProcess(String result) throws RemoteException;
}
