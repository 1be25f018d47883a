package com.melvonex.taskswitcher;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * One request to the store's billing service. A subclass builds its bundle with makeRequestBundle,
 * sends it through BillingService.marketBillingService and hands the answer to handleResponse.
 */
abstract class BillingRequest {
    private static final String TAG = "BillingRequest";
    /** The billing API version these requests speak. */
    private static final int API_VERSION = 1;

    final BillingService billingService;
    final int startId;

    BillingRequest(BillingService service, int startId) {
        this.billingService = service;
        this.startId = startId;
    }

    /** Sends the request through the bound store's service; a failed call goes to onRequestError. */
    final void runRequest() {
        try {
            sendRequest();
        } catch (RemoteException e) {
            onRequestError(e);
        }
    }

    protected final Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", API_VERSION);
        request.putString("PACKAGE_NAME", billingService.getPackageName());
        return request;
    }

    /** Reads the response code; anything but RESULT_OK is logged as a failure. */
    protected void handleResponse(Bundle response) {
        ResponseCode responseCode = ResponseCode.fromOrdinal(response.getInt("RESPONSE_CODE"));
        if (responseCode != ResponseCode.RESULT_OK) {
            Log.w(TAG, getClass().getSimpleName() + " failed: " + responseCode);
        }
    }

    protected void onRequestError(RemoteException e) {
        Log.w(TAG, "remote billing service failed", e);
    }

    protected abstract long sendRequest() throws RemoteException;
}
