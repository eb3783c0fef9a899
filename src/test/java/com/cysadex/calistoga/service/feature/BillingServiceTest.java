package com.cysadex.calistoga.service.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IMarketBillingService;
import com.cysadex.calistoga.StartedServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {
    private Application app;
    /** The stand-in Market, remembering the last request it answered. */
    private Bundle lastRequest;
    private long lastRequestId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "MarketBillingService"),
                new IMarketBillingService.Unpaid() {
                    @Override
                    public Bundle sendBillingRequest(Bundle bundle) {
                        lastRequest = bundle;
                        Bundle reply = super.sendBillingRequest(bundle);
                        lastRequestId = reply.getLong("REQUEST_ID");
                        return reply;
                    }
                });
    }

    private Intent nextStartedService(String action) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = StartedServices.next(action);
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError(action + " not started");
    }

    /** Plays the Market's broadcast; BillingReceiver forwards it to the running BillingService. */
    private void market(ServiceController<BillingService> billing, Intent broadcast, int startId) throws Exception {
        app.sendBroadcast(broadcast);
        Intent forwarded = nextStartedService("com.alrodor.client.BILLING_FORWARD");
        billing.withIntent(forwarded).startCommand(0, startId);
    }

    @Test
    public void restoreCompletesAndAPurchaseStaysUnpaid() throws Exception {
        // The application's start set the feature manager going; once its database is open, a
        // first run restores the purchases.
        FeatureManager features = FeatureManager.getInstance();
        Intent restore = nextStartedService("com.alrodor.client.BILLING_RESTORE");

        ServiceController<BillingService> billing =
                Robolectric.buildService(BillingService.class, restore).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("RESTORE_TRANSACTIONS", lastRequest.getString("BILLING_REQUEST"));

        market(billing, new Intent("com.android.vending.billing.RESPONSE_CODE")
                .putExtra("request_id", lastRequestId).putExtra("response_code", 0), 2);
        assertTrue(app.getSharedPreferences("FeatureManager", 0).getBoolean("DatabaseInitialized", false));

        market(billing, new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "n1"), 3);
        assertEquals("GET_PURCHASE_INFORMATION", lastRequest.getString("BILLING_REQUEST"));
        long nonce = lastRequest.getLong("NONCE");

        // A purchase the test itself announces: signed (no key to check it with) or unsigned,
        // neither is accepted, so ads stay.
        String order = "{\"nonce\":" + nonce + ",\"orders\":[{\"notificationId\":\"n1\",\"orderId\":\"o1\","
                + "\"productId\":\"com.alrodor.ad_removal\",\"purchaseTime\":1,\"purchaseState\":0}]}";
        market(billing, new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", order).putExtra("inapp_signature", "c2lnbmF0dXJl"), 4);
        market(billing, new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", order), 5);
        assertEquals(0, features.getFeatureLevel(Feature.NO_ADS));
        assertEquals("GET_PURCHASE_INFORMATION", lastRequest.getString("BILLING_REQUEST"));
    }
}
