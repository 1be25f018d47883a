/*
 * Stand-in for the store's billing service (the store is not on this machine). It answers each
 * known request with RESULT_OK and a fresh request id, and never reports a purchase: to it,
 * nothing is ever paid for.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class MarketBillingService extends Service {
    /** The action a client binds with. */
    public static final String BIND = "com.android.vending.billing.MarketBillingService.BIND";

    private long lastRequestId;

    private final IMarketBillingService.Stub binder = new IMarketBillingService.Stub() {
        @Override
        public Bundle sendBundle(Bundle request) {
            Bundle response = new Bundle();
            String method = request.getString("BILLING_REQUEST");
            boolean known = "CONFIRM_NOTIFICATIONS".equals(method)
                    || "GET_PURCHASE_INFORMATION".equals(method);
            // Response codes by position: 0 RESULT_OK, 5 RESULT_DEVELOPER_ERROR.
            response.putInt("RESPONSE_CODE", known ? 0 : 5);
            if (known) {
                synchronized (this) {
                    response.putLong("REQUEST_ID", ++lastRequestId);
                }
            }
            return response;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
