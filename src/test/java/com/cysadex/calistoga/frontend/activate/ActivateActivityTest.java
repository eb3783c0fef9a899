package com.cysadex.calistoga.frontend.activate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alrodor.client.R;
import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.frontend.HomeScreenActivity;
import com.cysadex.calistoga.service.registration.RegistrationStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/**
 * Activation: start page, number state pages, the START_REG request, the status broadcasts, the
 * profile step and the activation link.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateActivityTest {
    private TelephonyManager telephony;

    @Before
    public void inService() {
        telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimCountryIso("us");
        ServiceState state = new ServiceState();
        state.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(telephony).setServiceState(state);
    }

    @Test
    public void activatesWithTheNumberThePhoneKnows() {
        shadowOf(telephony).setLine1Number("+12025550123");
        ActivateActivity activity = Robolectric.buildActivity(ActivateActivity.class).setup().get();
        assertEquals(ActivatePage.ACTIVATE, activity.stateController.getCurrentPage());

        activity.activatePressed(null);
        assertEquals(ActivatePage.ACTIVATING, activity.stateController.getCurrentPage());
        Intent reg = StartedServices.next("com.alrodor.START_REG");
        assertEquals("+12025550123", reg.getStringExtra("com.alrodor.LOCAL_NUMBER"));
    }

    @Test
    public void manualNumberIsCheckedBeforeRegistering() {
        new RegistrationStore(RuntimeEnvironment.getApplication()).setCellularNumberState(1);
        ActivateActivity activity = Robolectric.buildActivity(ActivateActivity.class).setup().get();
        activity.activatePressed(null);
        assertEquals(ActivatePage.SMS, activity.stateController.getCurrentPage());
        activity.onChooseManual(null);
        assertEquals(ActivatePage.MANUAL, activity.stateController.getCurrentPage());

        EditText number = (EditText) activity.findViewById(R.id.local_number);
        number.setText("not a number");
        activity.onLocalNumberOK(null);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(ActivatePage.MANUAL, activity.stateController.getCurrentPage());
        assertEquals(activity.getString(R.string.activate_manual_error),
                ((TextView) activity.findViewById(R.id.text_box)).getText().toString());
        assertEquals(null, StartedServices.next("com.alrodor.START_REG"));

        number.setText("(202) 555-0123");
        activity.onLocalNumberOK(null);
        assertEquals(ActivatePage.ACTIVATING, activity.stateController.getCurrentPage());
        assertEquals("+12025550123", StartedServices.next("com.alrodor.START_REG").getStringExtra("com.alrodor.LOCAL_NUMBER"));
    }

    @Test
    public void enterInTheNumberFieldRegistersOnce() {
        new RegistrationStore(RuntimeEnvironment.getApplication()).setCellularNumberState(1);
        ActivateActivity activity = Robolectric.buildActivity(ActivateActivity.class).setup().get();
        activity.activatePressed(null);
        activity.onChooseManual(null);
        EditText number = (EditText) activity.findViewById(R.id.local_number);
        number.setText("(202) 555-0123");
        number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertNotNull(StartedServices.next("com.alrodor.START_REG"));
        assertNull(StartedServices.next("com.alrodor.START_REG"));
    }

    @Test
    public void leavingAndComingBackKeepsTheActivationGoing() {
        shadowOf(telephony).setLine1Number("+12025550123");
        ActivityController<ActivateActivity> controller = Robolectric.buildActivity(ActivateActivity.class).setup();
        controller.get().activatePressed(null);
        controller.pause().resume();
        assertEquals(ActivatePage.ACTIVATING, controller.get().stateController.getCurrentPage());
    }

    @Test
    public void withoutServiceShowsTheNoServicePage() {
        ServiceState state = new ServiceState();
        state.setState(ServiceState.STATE_OUT_OF_SERVICE);
        shadowOf(telephony).setServiceState(state);
        ActivateActivity activity = Robolectric.buildActivity(ActivateActivity.class).setup().get();
        activity.activatePressed(null);
        assertEquals(ActivatePage.NOSERVICE, activity.stateController.getCurrentPage());
    }

    @Test
    public void successLeadsThroughTheProfileStepToTheHomeScreen() {
        ActivateActivity activity = Robolectric.buildActivity(ActivateActivity.class).setup().get();
        activity.sendBroadcast(new Intent("com.alrodor.REG_STATUS").putExtra("com.alrodor.STATUS", 0));
        ShadowLooper.idleMainLooper();
        assertEquals(ActivatePage.PROFILE, activity.stateController.getCurrentPage());
        ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(
                new Account("standard", "com.alrodor"), ContactsContract.AUTHORITY);
        assertEquals(1, sync.syncRequests);

        // Ticking Twitter alone enables the submit button.
        assertFalse(activity.submitButton.isEnabled());
        activity.twitterCheckBox.setChecked(true);
        assertTrue(activity.submitButton.isEnabled());

        activity.onProfileNextPressed(null);
        Intent follow = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FollowOnTwitter.class.getName(), follow.getComponent().getClassName());
        shadowOf(activity).receiveResult(follow, Activity.RESULT_OK, null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullServerShowsTheErrorPage() {
        ActivateActivity activity = Robolectric.buildActivity(ActivateActivity.class).setup().get();
        activity.sendBroadcast(new Intent("com.alrodor.REG_STATUS").putExtra("com.alrodor.STATUS", 2));
        ShadowLooper.idleMainLooper();
        assertEquals(ActivatePage.ERROR, activity.stateController.getCurrentPage());
        assertEquals(activity.getString(R.string.activate_full_msg),
                ((TextView) activity.findViewById(R.id.activate_error_textview)).getText().toString());
    }

    @Test
    public void activationLinkHandsTheNoncesToTheRegistrationService() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://server.alrodor.example/go/0a1b/XyZ9"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(ActivateActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(ActivateActivity.class, link).setup();
        Intent rsp = StartedServices.next("com.alrodor.REG_RSP");
        assertNotNull(rsp);
        assertEquals("0a1b", rsp.getStringExtra("com.alrodor.CLIENT_NONCE"));
        assertEquals("XyZ9", rsp.getStringExtra("com.alrodor.SERVER_NONCE"));
    }
}
