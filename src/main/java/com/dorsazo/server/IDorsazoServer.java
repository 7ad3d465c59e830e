/*
 * Defines a binder interface with two calls, getModule, which returns a binder looked up by name,
 * and getVersion, along with the plumbing to use it across processes. Callers turn a raw IBinder
 * into the interface with Stub.asInterface. That returns the local object if it lives in this
 * process, or else a Proxy that marshals each call into a Parcel and sends it with transact. On
 * the serving side, Stub.onTransact unmarshals by transaction code and calls the implementation.
 * Default returns null and 0, and any implementation can be installed once as a fallback the Proxy
 * uses when transact reports an unhandled code.
 */
package com.dorsazo.server;

public interface IDorsazoServer extends android.os.IInterface {
	/**
	 * Default implementation for IDorsazoServer.
	 */
	public static class Default implements IDorsazoServer {
		@Override
		public android.os.IBinder getModule(java.lang.String name)
				throws android.os.RemoteException {
			return null;
		}

		@Override
		public int getVersion() throws android.os.RemoteException {
			return 0;
		}

		@Override
		public android.os.IBinder asBinder() {
			return null;
		}
	}

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends android.os.Binder
			implements IDorsazoServer {
		private static final java.lang.String DESCRIPTOR = "com.dorsazo.server.IDorsazoServer";


		/**
		 * Transaction codes shared by Proxy and onTransact; both sides must use the same value for
		 * each call.
		 */
		static final int TRANSACTION_getModule = 1;

		static final int TRANSACTION_getVersion = 2;

		/**
		 * Construct the stub and attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IDorsazoServer interface,
		 * generating a proxy if needed.
		 */
		public static IDorsazoServer asInterface(android.os.IBinder obj) {
			// A null binder yields null rather than a proxy.
			if ((obj == null)) {
				return null;
			}
			// queryLocalInterface finds the object the Stub constructor attached under DESCRIPTOR,
			// so callers in the same process skip marshalling.
			android.os.IInterface iin = obj
					.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IDorsazoServer))) {
				return ((IDorsazoServer) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
								  android.os.Parcel reply, int flags) throws android.os.RemoteException {
			java.lang.String descriptor = DESCRIPTOR;
			switch (code) {
				// Answers the standard descriptor query without checking a token.
				case INTERFACE_TRANSACTION: {
					reply.writeString(descriptor);
					return true;
				}
				case TRANSACTION_getModule: {
					// enforceInterface checks the token that Proxy wrote with writeInterfaceToken,
					// so a parcel meant for another interface is rejected before any argument is
					// read.
					data.enforceInterface(descriptor);
					java.lang.String _arg0;
					_arg0 = data.readString();
					android.os.IBinder _result = this.getModule(_arg0);
					// The no-exception marker must come before the result, because Proxy calls
					// readException before reading the value.
					reply.writeNoException();
					reply.writeStrongBinder(_result);
					return true;
				}
				case TRANSACTION_getVersion: {
					data.enforceInterface(descriptor);
					int _result = this.getVersion();
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				default: {
					return super.onTransact(code, data, reply, flags);
				}
			}
		}

		private static class Proxy implements IDorsazoServer {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public android.os.IBinder getModule(java.lang.String name)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.IBinder _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(name);
					boolean _status = mRemote.transact(
							Stub.TRANSACTION_getModule, _data, _reply, 0);
					// transact returns false when the remote did not handle the code; only then,
					// and only if a default is set, is the call served locally.
					if (!_status
							&& getDefaultImpl() != null) {
						return getDefaultImpl().getModule(name);
					}
					_reply.readException();
					_result = _reply.readStrongBinder();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getVersion() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(
							Stub.TRANSACTION_getVersion, _data, _reply, 0);
					if (!_status
							&& getDefaultImpl() != null) {
						return getDefaultImpl().getVersion();
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Static and shared by all proxies; it is set only through setDefaultImpl.
			 */
			public static IDorsazoServer sDefaultImpl;
		}

		/**
		 * Sets the default implementation, returns false if {@code impl} is null.
		 *
		 * @throws IllegalStateException if a default implementation has already been set.
		 */
		public static boolean setDefaultImpl(IDorsazoServer impl) {
			// A null impl returns false and leaves the slot empty, so a later call may still set
			// it; once it is set, any further call throws.
			if (Stub.Proxy.sDefaultImpl == null) {
				if (impl != null) {
					Stub.Proxy.sDefaultImpl = impl;
					return true;
				}
				return false;
			}
			throw new IllegalStateException("setDefaultImpl() called twice");
		}

		/**
		 * Get the default implementation, returns null if none has been set.
		 */
		public static IDorsazoServer getDefaultImpl() {
			return Stub.Proxy.sDefaultImpl;
		}
	}

	public android.os.IBinder getModule(java.lang.String name)
			throws android.os.RemoteException;

	public int getVersion() throws android.os.RemoteException;
}
