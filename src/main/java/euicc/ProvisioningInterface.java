/*
 * Binder interface for asking a provisioning service for a code, either with no argument or for a
 * given EID, with the answer sent to a ProvisioningCallback. Callers wrap the service binder with
 * Stub.asInterface and call requestCode or requestCodeFor. The Proxy writes the token, any EID and
 * the callback's binder, then sends them one-way. The service subclasses Stub, whose onTransact
 * reads the fields in the same order and dispatches by transaction code.
 */
package euicc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Carrier provisioning service: hands the eSIM activation code to the caller's callback, for this
 * device or for the given EID.
 */
public interface ProvisioningInterface extends IInterface {

  void requestCode(ProvisioningCallback callback) throws RemoteException;

  void requestCodeFor(String eid, ProvisioningCallback callback) throws RemoteException;

  abstract class Stub extends Binder implements ProvisioningInterface {
    static final String DESCRIPTOR = "euicc.ProvisioningInterface";
    static final int TRANSACTION_requestCode = IBinder.FIRST_CALL_TRANSACTION;
    /**
     * The Proxy and onTransact must agree on these codes: requestCode is the first call
     * transaction and requestCodeFor is the next.
     */
    static final int TRANSACTION_requestCodeFor = IBinder.FIRST_CALL_TRANSACTION + 1;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static ProvisioningInterface asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface local = obj.queryLocalInterface(DESCRIPTOR);
      if (local instanceof ProvisioningInterface) {
        return (ProvisioningInterface) local;
      }
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case TRANSACTION_requestCode:
          data.enforceInterface(DESCRIPTOR);
          // A null binder in the parcel gives a null callback here, because asInterface returns
          // null for null.
          requestCode(ProvisioningCallback.Stub.asInterface(data.readStrongBinder()));
          return true;
        case TRANSACTION_requestCodeFor:
          data.enforceInterface(DESCRIPTOR);
          // The EID is read before the callback binder, matching the Proxy's write order; swapping
          // either side would misread both fields.
          String eid = data.readString();
          requestCodeFor(eid, ProvisioningCallback.Stub.asInterface(data.readStrongBinder()));
          return true;
        default:
          return super.onTransact(code, data, reply, flags);
      }
    }

    private static final class Proxy implements ProvisioningInterface {
      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void requestCode(ProvisioningCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // A null callback goes across as a null binder rather than failing here.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          // One-way sends return without waiting, and there is no reply parcel, so the answer can
          // only arrive through the callback.
          remote.transact(TRANSACTION_requestCode, data, null, IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }

      @Override
      public void requestCodeFor(String eid, ProvisioningCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(eid);
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          remote.transact(TRANSACTION_requestCodeFor, data, null, IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }
    }
  }
}
