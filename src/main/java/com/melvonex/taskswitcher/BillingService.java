package com.melvonex.taskswitcher;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.LinkedList;

import com.android.vending.billing.IMarketBillingService;

/**
 * Binds the store's billing service and keeps it for the billing requests. Started with the
 * action CONFIRM_NOTIFICATIONS or GET_PURCHASE_INFORMATION and the extra NOTIFY_IDS, it sends
 * that request once the store's service is bound.
 */
public class BillingService extends Service implements ServiceConnection {
    /** The store's billing service while bound, else null. */
    static IMarketBillingService marketBillingService;
    /** Started requests not yet sent. */
    private final LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();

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
    public int onStartCommand(Intent intent, int flags, int startId) {
        String[] notifyIds = intent.getStringArrayExtra("NOTIFY_IDS");
        if ("CONFIRM_NOTIFICATIONS".equals(intent.getAction())) {
            pendingRequests.add(new ConfirmNotificationsRequest(this, startId, notifyIds));
        } else if ("GET_PURCHASE_INFORMATION".equals(intent.getAction())) {
            pendingRequests.add(new PurchaseInfoRequest(this, startId, notifyIds));
        }
        runPendingRequests();
        return START_NOT_STICKY;
    }

    private void runPendingRequests() {
        while (marketBillingService != null && !pendingRequests.isEmpty()) {
            BillingRequest request = pendingRequests.removeFirst();
            request.runRequest();
            stopSelf(request.startId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        marketBillingService = IMarketBillingService.Stub.asInterface(service);
        runPendingRequests();
    }

    public final void onServiceDisconnected(ComponentName name) {
        marketBillingService = null;
    }
}
