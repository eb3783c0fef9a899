package com.cysadex.calistoga.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.cysadex.calistoga.frontend.activate.ActivateActivity;
import com.cysadex.calistoga.service.handoff.TabletHandoffActivity;
import com.cysadex.calistoga.service.registration.RegistrationStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher's routing: the manager tab, activation, the tablet hand-off and the
 * several-installs screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent route(Intent launch) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Intent started) {
        return started.getComponent().getClassName();
    }

    @Test
    public void buttonManageOpensTheManagerTabOfARegisteredUser() {
        RegistrationStore store = new RegistrationStore(app);
        store.storeCellularPhoneNumber("+15550001111");
        store.setCellularSecretId("secret");

        Intent started = route(new Intent("com.alrodor.BUTTON_MANAGE"));
        assertEquals(HomeScreenActivity.class.getName(), target(started));
        assertEquals(app.getString(com.alrodor.client.R.string.button_manager_title),
                started.getStringExtra("start tab"));
    }

    @Test
    public void unregisteredPhoneActivatesAndTabletHandsOff() {
        assertEquals(ActivateActivity.class.getName(), target(route(new Intent(Intent.ACTION_MAIN))));

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertEquals(TabletHandoffActivity.class.getName(), target(route(new Intent(Intent.ACTION_MAIN))));
    }

    @Test
    public void anotherInstallLeadsToTheMultipleInstallScreen() {
        ComponentName other = new ComponentName("com.example.other", "com.example.other.NetService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForService(other,
                new IntentFilter("com.alrodor.SEND_MSG"));

        assertEquals(MultipleInstallActivity.class.getName(), target(route(new Intent(Intent.ACTION_MAIN))));
    }
}
