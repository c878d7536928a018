/*
 * Binder interface with one call, update, which passes an UpdateStateListener to the serving side
 * and returns an int. The serving side subclasses Stub, whose onTransact unpacks incoming calls;
 * asInterface gives callers either the local object or a Proxy that packs the call into a Parcel.
 */
package com.dorsaza;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MasterInterface extends IInterface {
	abstract class Stub extends Binder implements MasterInterface {
		private static final String DESCRIPTOR = "com.dorsaza.MasterInterface";
		/**
		 * Call code that Proxy and onTransact must agree on, together with DESCRIPTOR.
		 */
		static final int TRANSACTION_update = 1;

		static class Proxy implements MasterInterface {
			private IBinder mRemote;

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public int update(UpdateStateListener listener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// The token must match DESCRIPTOR or enforceInterface on the receiving side
					// rejects the call; a null listener is sent as a null binder.
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					mRemote.transact(Stub.TRANSACTION_update, data, reply, 0);
					// Rethrows any exception the remote side wrote, before the int result is read.
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		}

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static MasterInterface asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// Callers in the same process get the Stub itself and skip Parcel packing.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof MasterInterface))) {
				return ((MasterInterface) iin);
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
			// Answers the framework's query for the interface descriptor.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_update: {
				data.enforceInterface(DESCRIPTOR);
				UpdateStateListener listener;
				listener = UpdateStateListener.Stub
						.asInterface(data.readStrongBinder());
				int _result = this.update(listener);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}

	int update(UpdateStateListener listener) throws RemoteException;
}
