/*
 * Drives BillingService end to end under Robolectric. Each test binds a store binder for the bind
 * intent the service sends and starts the service with an action and one notify id. It then checks
 * the bundles sent, the answers, the nonce registry and whether the service stopped itself. A last
 * test checks how out-of-range codes map to enum values.
 */
package com.melvonex.taskswitcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.android.vending.billing.MarketBillingService;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Every request bundle the store receives, in order; answers holds the matching replies.
     */
    private final ArrayList<Bundle> sent = new ArrayList<Bundle>();
    private final ArrayList<Bundle> answers = new ArrayList<Bundle>();
    private final IMarketBillingService store = IMarketBillingService.Stub.asInterface(
            Robolectric.buildService(MarketBillingService.class).create().get().onBind(new Intent()));

    /** The store's binder, seen from the device: it counts what is sent and answered. */
    private final IMarketBillingService.Stub watchedStore = new IMarketBillingService.Stub() {
        @Override
        public Bundle sendBundle(Bundle request) throws RemoteException {
            sent.add(request);
            // Forwards to the store service built above, so its real answer is recorded and
            // returned.
            Bundle answer = store.sendBundle(request);
            answers.add(answer);
            return answer;
        }
    };

    /** BillingService started by the device with the action, the store's binder bound to it. */
    private BillingService start(String action, IMarketBillingService.Stub storeBinder) {
        // The binder is static, so one left from an earlier test would let the request run at
        // once; clearing it makes the request wait in the queue until this bind connects.
        BillingService.marketBillingService = null;
        Intent bind = new Intent(MarketBillingService.BIND).setPackage("com.android.vending");
        // The intent matches the one onCreate binds, in action and package, so bindService hands
        // back storeBinder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", MarketBillingService.class.getName()), storeBinder);
        Intent intent = new Intent(action).putExtra("NOTIFY_IDS", new String[] {"n1"});
        // Start id 4 is the only start, so the stopSelf(4) after the request matches it and stops
        // the service.
        BillingService service = Robolectric.buildService(BillingService.class, intent).create().startCommand(0, 4).get();
        Device.idle(0);
        return service;
    }

    @Test
    public void startedConfirmNotificationsReachesStoreAndServiceStops() {
        BillingService service = start("CONFIRM_NOTIFICATIONS", watchedStore);

        assertEquals(1, answers.size());
        assertEquals("CONFIRM_NOTIFICATIONS", sent.get(0).getString("BILLING_REQUEST"));
        assertEquals("com.melvonex.taskswitcher", sent.get(0).getString("PACKAGE_NAME"));
        assertArrayEquals(new String[] {"n1"}, sent.get(0).getStringArray("NOTIFY_IDS"));
        assertEquals(0, answers.get(0).getInt("RESPONSE_CODE"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void startedPurchaseInformationIsAskedWithKnownNonce() {
        start("GET_PURCHASE_INFORMATION", watchedStore);

        assertEquals(1, answers.size());
        assertEquals("GET_PURCHASE_INFORMATION", sent.get(0).getString("BILLING_REQUEST"));
        // After a successful call the nonce stays registered.
        assertTrue(BillingSecurity.knownNonces.contains(sent.get(0).getLong("NONCE")));
    }

    @Test
    public void failedPurchaseInformationCallDropsItsNonce() {
        BillingService service = start("GET_PURCHASE_INFORMATION", new IMarketBillingService.Stub() {
            @Override
            public Bundle sendBundle(Bundle request) throws RemoteException {
                sent.add(request);
                // The failure reaches runRequest, which routes it to onRequestError; the test
                // expects that path to remove the nonce, and the service still stops because
                // stopSelf follows runRequest.
                throw new RemoteException("store gone");
            }
        });

        assertEquals(1, sent.size());
        assertFalse(BillingSecurity.knownNonces.contains(sent.get(0).getLong("NONCE")));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void outOfRangeCodesAreErrorsAndNeverPurchases() {
        // Codes below zero or past the known range map to RESULT_ERROR, and a bad purchase state
        // maps to CANCELED, so a garbled answer never reads as success or a purchase.
        assertEquals(ResponseCode.RESULT_ERROR, ResponseCode.fromOrdinal(-1));
        assertEquals(ResponseCode.RESULT_ERROR, ResponseCode.fromOrdinal(7));
        assertEquals(ResponseCode.RESULT_DEVELOPER_ERROR, ResponseCode.fromOrdinal(5));
        assertEquals(PurchaseState.CANCELED, PurchaseState.fromOrdinal(3));
        assertEquals(PurchaseState.CANCELED, PurchaseState.fromOrdinal(-1));
        assertEquals(PurchaseState.REFUNDED, PurchaseState.fromOrdinal(2));
    }
}
