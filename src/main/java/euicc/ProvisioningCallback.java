/*
 * Binder interface through which a provisioning service hands one string result back to its
 * caller. The receiving side subclasses Stub and implements onResult. The sending side wraps the
 * receiver's binder with Stub.asInterface and calls onResult. Across processes the Proxy writes
 * the interface token and then the string, and sends them one-way. Stub.onTransact reads them back
 * in that same order.
 */
package euicc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Answer of a provisioning request: receives the eSIM activation code.
 */
public interface ProvisioningCallback extends IInterface {

  void onResult(String code) throws RemoteException;

  abstract class Stub extends Binder implements ProvisioningCallback {
    static final String DESCRIPTOR = "euicc.ProvisioningCallback";
    static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static ProvisioningCallback asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      // If the binder lives in this process, queryLocalInterface returns the Stub registered by
      // attachInterface, so calls skip parcelling; otherwise a Proxy is built around the remote
      // binder.
      IInterface local = obj.queryLocalInterface(DESCRIPTOR);
      if (local instanceof ProvisioningCallback) {
        return (ProvisioningCallback) local;
      }
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code == TRANSACTION_onResult) {
        // Rejects a parcel whose token is not DESCRIPTOR before anything is read; nothing is
        // written to reply, since the call is one-way.
        data.enforceInterface(DESCRIPTOR);
        onResult(data.readString());
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static final class Proxy implements ProvisioningCallback {
      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void onResult(String code) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(code);
          // One-way: the provisioning side does not wait for the caller.
          remote.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }
    }
  }
}
