package com.cysadex.calistoga.frontend.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.alrodor.client.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Ad removal and the upgrade list against the Market stand-in, which accepts every request and
 * never completes a purchase: everything stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivitiesTest {

    @Before
    public void readyFeatureManager() throws Exception {
        Field instance = FeatureManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // As at app start: the feature database opens in the background before any purchase.
        FeatureManager features = FeatureManager.init(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 300 && features.getProducts(1) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private static boolean adsRemoved() {
        return Arrays.asList(FeatureManager.init(RuntimeEnvironment.getApplication()).getProducts(1))
                .contains(Product.NO_ADS);
    }

    @Test
    public void adRemovalWaitsForTheMarketAndStaysUnpaid() {
        AdRemovalActivity activity = Robolectric.buildActivity(AdRemovalActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertEquals(activity.getString(R.string.inapp_waiting_for_market),
                org.robolectric.Shadows.shadowOf(waiting).getMessage().toString());
        assertFalse(adsRemoved());

        // Backing out of the wait finishes the activity, still unpaid.
        waiting.cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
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
