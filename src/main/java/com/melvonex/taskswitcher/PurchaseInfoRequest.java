/*
 * Requests GET_PURCHASE_INFORMATION for the given notification IDs, tagging each send with a fresh
 * nonce from BillingSecurity. It returns the reply's REQUEST_ID, or -1 when the reply has none.
 */
package com.melvonex.taskswitcher;

import android.os.Bundle;
import android.os.RemoteException;

final class PurchaseInfoRequest extends BillingRequest {

	final BillingService service;
	final String[] notifyIds;
	/**
	 * Kept as a field so that onRequestError can remove the nonce that belongs to the failed send.
	 */
	long nonce;
    public PurchaseInfoRequest(BillingService service, int startId, String[] notifyIds) {
        super(service, startId);
        this.service = service;
        this.notifyIds = notifyIds;
    }
	
    @Override
    protected final void onRequestError(RemoteException e) {
        super.onRequestError(e);
        BillingSecurity.removeNonce(nonce);
    }

    @Override
    protected final long sendRequest() throws RemoteException {
        // A new nonce is generated on every send, so a resend replaces the stored value.
        nonce = BillingSecurity.generateNonce();
        Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", nonce);
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = BillingService.marketBillingService.sendBundle(request);
        handleResponse(response);
        return response.getLong("REQUEST_ID", BillingConstants.DEFAULT_REQUEST_ID);
    }
}
