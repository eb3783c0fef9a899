package com.cysadex.calistoga.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;

import com.alrodor.client.R;
import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.service.NetService;
import com.cysadex.calistoga.service.QueryService;
import com.cysadex.calistoga.util.MsgIntentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shared location map: two-way through NetService messages, and one-way by SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class MarauderActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void queryService() {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QueryService.class),
                Robolectric.buildService(QueryService.class).create().get().onBind(new Intent()));
    }

    private ActivityController<MarauderActivity> map(int connectionMode) {
        return Robolectric.buildActivity(MarauderActivity.class, new Intent("com.alrodor.ACTIVITY")
                .putExtra("correlator", "call-1")
                .putExtra("com.alrodor.local_number", "+15550001111")
                .putExtra("com.alrodor.remote_number", "+15550002222")
                .putExtra("com.alrodor.connection_mode", connectionMode)).setup();
    }

    /** The next message the map sent to NetService, skipping other started services. */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        return location;
    }

    @Test
    public void twoWayMapAsksTheOtherSideAndExchangesLocations() {
        ActivityController<MarauderActivity> controller = map(0);
        MarauderActivity activity = controller.get();
        Intent offer = StartedServices.next("com.alrodor.SEND_MSG");
        assertEquals("startlocation", offer.getStringExtra("type"));
        assertEquals("start_app", offer.getStringExtra("action"));
        assertEquals("call-1", offer.getStringExtra("correlator"));
        assertEquals(NetService.class.getName(), offer.getComponent().getClassName());

        // Whole degrees come from the JSON message as Integer extras.
        app.sendBroadcast(MsgIntentUtils.createMsgIntent("location").putExtra("type", "location")
                .putExtra("latitude", 51).putExtra("longitude", -1).putExtra("accuracy", 30));
        app.sendBroadcast(MsgIntentUtils.createMsgIntent("startedlocation").putExtra("type", "startedlocation"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(51.0, activity.remoteLocation.getLatitude(), 0);
        assertEquals(-1.0, activity.remoteLocation.getLongitude(), 0);

        activity.onShareLocationPressed(new View(activity));
        activity.onLocation(fix(51.5, -0.25));
        Intent location = StartedServices.next("com.alrodor.SEND_MSG");
        assertEquals("location", location.getStringExtra("type"));
        assertEquals(51.5, location.getDoubleExtra("latitude", 0), 0);

        controller.pause().stop().destroy();
        assertEquals("stoplocation", StartedServices.next("com.alrodor.SEND_MSG").getStringExtra("type"));
    }

    @Test
    public void smsModeSendsTheLocalFixAsAMapsLink() {
        MarauderActivity activity = map(3).get();
        activity.onShareLocationPressed(new View(activity));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(StartedServices.next("com.alrodor.SEND_SMS"));

        activity.onLocation(fix(51.5, -0.25));
        activity.onShareLocationPressed(new View(activity));
        Intent sms = StartedServices.next("com.alrodor.SEND_SMS");
        assertEquals("call-1", sms.getStringExtra("correlator"));
        assertEquals(3, sms.getIntExtra("com.alrodor.connection_mode", 0));
        assertEquals(activity.getString(R.string.send_location_sms,
                "<http://maps.google.com/maps?q=loc%3A51.5%2C-0.25>"), sms.getStringExtra(Intent.EXTRA_TEXT));
    }
}
