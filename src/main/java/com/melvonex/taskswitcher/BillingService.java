package com.melvonex.taskswitcher;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;

/**
 * Binds the store's billing service and keeps it for the billing requests.
 */
public class BillingService extends Service implements ServiceConnection {
    /** The store's billing service while bound, else null. */
    static IMarketBillingService marketBillingService;

    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
        intent.setPackage("com.android.vending");
        bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        marketBillingService = IMarketBillingService.Stub.asInterface(service);
    }

    public final void onServiceDisconnected(ComponentName name) {
        marketBillingService = null;
    }
}
