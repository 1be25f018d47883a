package com.melvonex.taskswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.android.vending.billing.MarketBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /** BillingService created as the device creates it, the store's stand-in bound to it. */
    private static BillingService billingService() {
        Intent bind = new Intent(MarketBillingService.BIND).setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", MarketBillingService.class.getName()),
                Robolectric.buildService(MarketBillingService.class).create().get().onBind(bind));
        BillingService service = Robolectric.buildService(BillingService.class).create().get();
        Device.idle(0);
        return service;
    }

    @Test
    public void confirmNotificationsReachesStoreAndItsAnswerIsHandled() {
        ConfirmNotificationsRequest request = new ConfirmNotificationsRequest(billingService(), 1, new String[] {"n1"});

        assertTrue(request.runIfConnected());

        assertEquals(ResponseCode.RESULT_OK, request.responseCode);
        assertTrue(request.requestId > 0);
    }

    @Test
    public void purchaseInformationIsAskedWithKnownNonce() {
        PurchaseInfoRequest request = new PurchaseInfoRequest(billingService(), 2, new String[] {"n1"});

        assertTrue(request.runIfConnected());

        assertEquals(ResponseCode.RESULT_OK, request.responseCode);
        assertTrue(request.requestId > 0);
        assertTrue(BillingSecurity.knownNonces.contains(request.nonce));
    }

    @Test
    public void failedPurchaseInformationCallDropsItsNonce() {
        PurchaseInfoRequest request = new PurchaseInfoRequest(billingService(), 3, new String[] {"n1"});
        BillingService.marketBillingService = new IMarketBillingService() {
            @Override
            public android.os.Bundle sendBundle(android.os.Bundle bundle) throws RemoteException {
                throw new RemoteException("store gone");
            }
        };

        assertFalse(request.runIfConnected());

        assertFalse(BillingSecurity.knownNonces.contains(request.nonce));
        assertEquals(BillingConstants.DEFAULT_REQUEST_ID, request.requestId);
    }

    @Test
    public void outOfRangeCodesAreErrorsAndNeverPurchases() {
        assertEquals(ResponseCode.RESULT_ERROR, ResponseCode.fromOrdinal(-1));
        assertEquals(ResponseCode.RESULT_ERROR, ResponseCode.fromOrdinal(7));
        assertEquals(ResponseCode.RESULT_DEVELOPER_ERROR, ResponseCode.fromOrdinal(5));
        assertEquals(PurchaseState.CANCELED, PurchaseState.fromOrdinal(3));
        assertEquals(PurchaseState.CANCELED, PurchaseState.fromOrdinal(-1));
        assertEquals(PurchaseState.REFUNDED, PurchaseState.fromOrdinal(2));
    }
}
