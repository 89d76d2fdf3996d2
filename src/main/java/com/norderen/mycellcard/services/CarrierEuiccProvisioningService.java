/*
 * Bound service that returns the same ProvisioningBinder, created once per service object, from
 * every onBind call, so all bound clients share it.
 */
package com.norderen.mycellcard.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class CarrierEuiccProvisioningService extends Service {

  public final ProvisioningBinder binder = new ProvisioningBinder();

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }
}
