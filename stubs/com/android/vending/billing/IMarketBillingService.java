/*
 * Stand-in for the store's billing service interface (the store is not on this machine).
 * BillingService binds the service and sends each request bundle through sendBundle.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IMarketBillingService {
    Bundle sendBundle(Bundle request) throws RemoteException;

    /** The binder side, handed over by the bound service. */
    abstract class Stub extends Binder implements IMarketBillingService {
        public static IMarketBillingService asInterface(IBinder binder) {
            return (IMarketBillingService) binder;
        }
    }
}
