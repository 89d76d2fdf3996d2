/*
 * Implements the provisioning interface. Both requests answer inside the call with
 * ProvisioningCode.INSTANCE.get(). requestCodeFor ignores the eid, so both methods give the same
 * value, and a null callback makes either call do nothing.
 */
package com.norderen.mycellcard.services;

import android.os.RemoteException;

import euicc.ProvisioningCallback;
import euicc.ProvisioningInterface;

public final class ProvisioningBinder extends ProvisioningInterface.Stub {

  @Override
  public void requestCode(ProvisioningCallback callback) throws RemoteException {
    if (callback != null) {
      callback.onResult(provisioning.ProvisioningCode.INSTANCE.get());
    }
  }

  @Override
  public void requestCodeFor(String eid, ProvisioningCallback callback) throws RemoteException {
    if (callback != null) {
      callback.onResult(provisioning.ProvisioningCode.INSTANCE.get());
    }
  }
}
