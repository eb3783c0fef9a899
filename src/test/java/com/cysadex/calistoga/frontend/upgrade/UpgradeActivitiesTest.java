package com.cysadex.calistoga.frontend.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.alrodor.client.R;
import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.frontend.preferences.Preferences;
import com.cysadex.calistoga.service.feature.BillingService;
import com.cysadex.calistoga.service.feature.FeatureManager;
import com.cysadex.calistoga.service.feature.Product;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Ad removal and the upgrade list against the Market stand-in, which accepts every request and
 * ends each purchase as not for sale: everything stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivitiesTest {

    @Before
    public void freshProcess() throws Exception {
        // The application's start sets the feature manager going: its database opens in the
        // background before any purchase screen. An earlier test's manager is stale, so the start
        // is run again once this one's own open is done.
        awaitReady();
        Field instance = FeatureManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RuntimeEnvironment.getApplication().onCreate();
        awaitReady();
    }

    private static void awaitReady() throws Exception {
        Field ready = FeatureManager.class.getDeclaredField("ready");
        ready.setAccessible(true);
        for (int i = 0; i < 300 && !ready.getBoolean(FeatureManager.getInstance()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private static boolean adsRemoved() {
        return Arrays.asList(FeatureManager.init(RuntimeEnvironment.getApplication()).getProducts(1))
                .contains(Product.NO_ADS);
    }

    @Test
    public void adRemovalFromSettingsAsksTheMarketAndEndsUnpaid() {
        Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
        AdRemovalActivity activity = Robolectric.buildActivity(AdRemovalActivity.class,
                settings.findPreference("ad removal").getIntent()).setup().get();
        ShadowLooper.idleMainLooper();
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertEquals(activity.getString(R.string.inapp_waiting_for_market),
                shadowOf(waiting).getMessage().toString());

        // The Market's answer, forwarded by BillingReceiver, is handled by BillingService.
        Robolectric.buildService(BillingService.class, StartedServices.next("com.alrodor.client.BILLING_FORWARD"))
                .create().startCommand(0, 1);
        assertFalse(waiting.isShowing());
        assertEquals(activity.getString(R.string.inapp_fail_msg_item_unavailable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(adsRemoved());
    }

    @Test
    public void upgradeListOffersTheProductsAndAPickWaitsForTheMarket() {
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = activity.getListView();
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.inapp_desc_no_ad),
                ((TextView) row.findViewById(R.id.description)).getText().toString());

        list.performItemClick(row, 0, 0);
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertFalse(adsRemoved());
    }
}
