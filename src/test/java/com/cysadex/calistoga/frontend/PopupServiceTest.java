package com.cysadex.calistoga.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.alrodor.client.R;
import com.alrodor.history.HistoryLogger;
import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.frontend.coupons.CouponViewBrowserActivity;
import com.cysadex.calistoga.frontend.dialog.JSONAuthDialog;
import com.cysadex.calistoga.frontend.drawer.CalistogaDrawer;
import com.cysadex.calistoga.service.ContactDetails;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The drawer over the in-call screen: shown there in the saved position, the coupon offer from the
 * history, the activity-result proxy, and the EXIT broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void inCall() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.android.phone", "com.android.phone.InCallScreen");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        ContactDetails.setLocalParty(app, "+15550001111");
        ContactDetails.setRemoteParty(app, "+15550002222");
    }

    private ServiceController<PopupService> popup() {
        ServiceController<PopupService> controller = Robolectric.buildService(PopupService.class,
                PopupService.createIntent(app).putExtra("com.alrodor.connection_mode", 0));
        // On a device a service inflates views in its own context; Robolectric gives services the
        // application's context, so hand the drawer the service as its host.
        shadowOf(app).setSystemService(Context.LAYOUT_INFLATER_SERVICE,
                LayoutInflater.from(app).cloneInContext(controller.get()));
        return controller.create().startCommand(0, 1);
    }

    @Test
    public void showsTheOpenDrawerOverTheInCallScreenUntilExit() {
        PopupService service = popup().get();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View root = windows.getViews().get(0);
        CalistogaDrawer drawer = (CalistogaDrawer) root.findViewById(R.id.drawer);
        assertTrue(drawer.isOpen());

        app.sendBroadcast(new Intent("com.alrodor.EXIT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void offersTheCouponKeptInTheHistoryOfTheRemoteNumber() {
        HistoryLogger logger = new HistoryLogger(app);
        logger.setAppName(app.getString(R.string.launcher_label_coupon));
        logger.setIntent(new Intent(Intent.ACTION_VIEW).putExtra("url", "http://127.0.0.1/coupon"));
        logger.setDirection(2);
        logger.writeEntry(true);

        popup();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(JSONAuthDialog.class.getName(), ask.getComponent().getClassName());
        Intent coupon = ask.getParcelableExtra("intent");
        assertEquals(CouponViewBrowserActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals("http://127.0.0.1/coupon", coupon.getDataString());
        assertFalse(ask.getBooleanExtra("is service", true));
    }

    @Test
    public void theResultProxyHandsTheResultBackToTheService() {
        Intent pick = new Intent(Intent.ACTION_PICK);
        ResultProxyActivity proxy = Robolectric.buildActivity(ResultProxyActivity.class,
                new Intent().putExtra(Intent.EXTRA_INTENT, pick).putExtra("request code", 33))
                .setup().get();
        Intent forResult = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, forResult.getAction());

        Intent data = new Intent().putExtra("picked", "x");
        shadowOf(proxy).receiveResult(forResult, Activity.RESULT_OK, data);
        Intent back = StartedServices.next("com.alrodor.ACTION_ACTIVITY_RESULT");
        assertEquals("com.alrodor.ACTION_ACTIVITY_RESULT", back.getAction());
        assertEquals(PopupService.class.getName(), back.getComponent().getClassName());
        assertEquals(33, back.getIntExtra("request code", 0));
        assertEquals(Activity.RESULT_OK, back.getIntExtra("result code", 0));
        assertTrue(proxy.isFinishing());
    }
}
