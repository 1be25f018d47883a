/*
 * Sends a CONFIRM_NOTIFICATIONS bundle carrying the given notification IDs through the static
 * BillingService binding and passes the reply to handleResponse. It returns the reply's
 * REQUEST_ID, or BillingConstants.DEFAULT_REQUEST_ID (-1) when the reply has none.
 */
package com.melvonex.taskswitcher;

import android.os.Bundle;
import android.os.RemoteException;

final class ConfirmNotificationsRequest extends BillingRequest {

	final BillingService service;
	final String[] notifyIds;
    public ConfirmNotificationsRequest(BillingService service, int startId, String[] notifyIds) {
        super(service, startId);
        this.service = service;
        this.notifyIds = notifyIds;
    }

    @Override
    protected final long sendRequest() throws RemoteException {
        Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = BillingService.marketBillingService.sendBundle(request);
        handleResponse(response);
        return response.getLong("REQUEST_ID", BillingConstants.DEFAULT_REQUEST_ID);
    }
}
