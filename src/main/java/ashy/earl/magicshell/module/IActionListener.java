/*
 * Binder callback interface that reports an action's outcome: success, or failure with an int
 * code. Stub is the receiving side. It turns incoming transactions back into calls to onSuccess or
 * onFailure. Proxy is the calling side. It packs each call into a Parcel and sends it through the
 * remote IBinder. asInterface picks between them: it returns the local object when the binder
 * lives in the same process and wraps it in a Proxy otherwise.
 */
package ashy.earl.magicshell.module;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface IActionListener extends android.os.IInterface {

  void onSuccess() throws android.os.RemoteException;

  void onFailure(int error) throws android.os.RemoteException;

  abstract class Stub extends android.os.Binder implements IActionListener {

    public Stub() {
      // Registering the descriptor lets queryLocalInterface return this object to callers in the
      // same process.
      this.attachInterface(this, DESCRIPTOR);
    }

    public static IActionListener asInterface(android.os.IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IActionListener))) {
        return ((IActionListener) iin);
      }
      return new IActionListener.Stub.Proxy(obj);
    }

    @Override
    public android.os.IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
        throws android.os.RemoteException {
      String descriptor = DESCRIPTOR;
      // Only user call codes must carry the interface token. System codes such as
      // INTERFACE_TRANSACTION are sent without one.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION
          && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onSuccess: {
          onSuccess();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onFailure: {
          onFailure(data.readInt());
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Proxy methods block until the remote side replies, because transact is called with flags 0
     * rather than one-way.
     */
    private static class Proxy implements IActionListener {

      private IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public void onSuccess() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(TRANSACTION_onSuccess, data, reply, 0);
          // Rethrows any exception the remote side wrote with writeNoException's counterpart, so
          // remote failures reach the caller.
          reply.readException();
        } finally {
          // Recycling in finally returns both pooled parcels even when transact or readException
          // throws.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onFailure(int error) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(error);
          mRemote.transact(TRANSACTION_onFailure, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

    }

    /**
     * Transaction codes are matched by number, so their order must stay the same in every process
     * that builds this interface.
     */
    static final int TRANSACTION_onSuccess = FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_onFailure = (FIRST_CALL_TRANSACTION + 1);

  }

  String DESCRIPTOR = "ashy.earl.magicshell.module.IActionListener";

  /**
   * No-op implementation for callers that need a listener but ignore the outcome. asBinder returns
   * null because it has no binder.
   */
  class Default implements IActionListener {

    @Override
    public void onSuccess() throws android.os.RemoteException {
    }

    @Override
    public void onFailure(int error) throws android.os.RemoteException {
    }

    @Override
    public android.os.IBinder asBinder() {
      return null;
    }

  }
}
