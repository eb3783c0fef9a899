package com.cysadex.calistoga.frontend.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.alrodor.client.R;
import com.alrodor.history.AppUris;
import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.service.QueryService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Viewing and redeeming a stored coupon, and receiving one.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponBrowsersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void queryServiceOfThisInstall() {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QueryService.class),
                Robolectric.buildService(QueryService.class).create().get().onBind(new Intent()));
    }

    @Test
    public void redeemIsOfferedOnceActiveAndSendsTheCouponToTheCall() {
        Intent view = new Intent(app, CouponViewBrowserActivity.class)
                .setData(Uri.parse("http://coupons.example/c/42")).putExtra("correlator", "coupon 42");
        CouponViewBrowserActivity activity = Robolectric.buildActivity(CouponViewBrowserActivity.class, view).setup().get();
        ShadowLooper.idleMainLooper();
        // No call is running: the query service does not report Alrodor active.
        assertFalse(activity.redeemButton.isEnabled());
        app.sendBroadcast(new Intent("com.alrodor.ACTIVE"));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.redeemButton.isEnabled());

        activity.onRedeemButtonClicked(activity.redeemButton);
        Intent send;
        while (!"com.alrodor.SEND_MSG".equals((send = shadowOf(app).getNextStartedService()).getAction())) {
        }
        assertEquals("start_app", send.getStringExtra("action"));
        assertEquals("coupon.redeem", send.getStringExtra("type"));
        assertEquals("http://coupons.example/c/42", send.getStringExtra("url"));
        assertEquals(activity.getString(R.string.coupon_redeemed_dialog_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void couponReceivedOutsideASessionNamesTheSenderAndIsLogged() {
        Intent received = new Intent(app, CouponReceiveBrowserActivity.class)
                .setData(Uri.parse("http://coupons.example/c/7"))
                .putExtra("com.alrodor.activity_outside_session", true)
                .putExtra("com.alrodor.remote_number", "+12025550123")
                .putExtra("com.alrodor.local_number", "+12025550999")
                .putExtra("com.alrodor.remote_name", "Cafe");
        CouponReceiveBrowserActivity activity =
                Robolectric.buildActivity(CouponReceiveBrowserActivity.class, received).setup().get();
        assertEquals(activity.getString(R.string.coupon_info, "Cafe (+12025550123)"),
                ((TextView) activity.findViewById(R.id.coupon_info)).getText().toString());
        assertEquals("+12025550123", ContactDetails.getRemoteNumber());

        Cursor history = app.getContentResolver().query(AppUris.appUri, new String[] {"appName"}, null, null, null);
        assertTrue(history.moveToFirst());
        assertEquals(activity.getString(R.string.launcher_label_coupon), history.getString(0));
        history.close();
    }
}
