package com.cysadex.calistoga.service.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import backend.BackendServer;

import com.alrodor.client.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class RegistrationServiceTest {
    private Application app;
    private BackendServer server;
    private final List<Intent> broadcasts = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new BackendServer().start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("host suffix", server.getHostSuffix()).commit();
        IntentFilter filter = new IntentFilter("com.alrodor.REG_STATUS");
        filter.addAction("com.alrodor.PROFILE_UPLOAD_OK");
        filter.addAction("com.alrodor.PROFILE_UPLOAD_FAILED");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent lastBroadcast() {
        shadowOf(Looper.getMainLooper()).idle();
        return broadcasts.get(broadcasts.size() - 1);
    }

    /** The next started service with the action (analytics bindings are listed too). */
    private Intent nextStarted(String action) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError(action + " not started");
    }

    /** START_REG, the "validate" SMS, the server's activation SMS, REG_RSP: the number is registered. */
    @Test
    public void activationBySmsRoundTrip() {
        RegistrationService service = Robolectric.buildService(RegistrationService.class).create().get();
        service.onHandleIntent(new Intent("com.alrodor.START_REG"));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(BackendServer.SMS_NUMBER, sms.getDestinationAddress());
        assertTrue(sms.getText().startsWith("validate "));

        server.receiveSms("+447700900123", sms.getText());
        assertTrue(new SmsNonceParser(app).handleSmsMessage(server.takeSms().get(0)[1]));
        Intent response = nextStarted("com.alrodor.REG_RSP");
        service.onHandleIntent(response);

        assertEquals(0, lastBroadcast().getIntExtra("com.alrodor.STATUS", -1));
        RegistrationStore store = new RegistrationStore(app);
        assertTrue(store.isCellularRegistered());
        assertEquals("+447700900123", store.getCellularPhoneNumber());
        nextStarted("com.alrodor.c2dm.REGISTER");
    }

    /** The 60 s alarm reports a timeout; an unreachable server reports the I/O error. */
    @Test
    public void timeoutAndErrorPaths() {
        RegistrationService service = Robolectric.buildService(RegistrationService.class).create().get();
        service.onHandleIntent(new Intent("com.alrodor.START_REG").putExtra("com.alrodor.LOCAL_NUMBER", "+447700900124"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent timeout = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        service.onHandleIntent(timeout);
        assertEquals(3, lastBroadcast().getIntExtra("com.alrodor.STATUS", -1));

        server.stop();
        service.onHandleIntent(new Intent("com.alrodor.START_REG"));
        Intent error = lastBroadcast();
        assertEquals(1, error.getIntExtra("com.alrodor.STATUS", -1));
        assertEquals(app.getString(R.string.error_register_io), error.getStringExtra("com.alrodor.EXCEPTION_MSG"));
        assertNull(new RegistrationStore(app).getCellularSecretId());
    }

    /** The e-mail goes to userbyphone/ under the registered secret; a stale secret is refused. */
    @Test
    public void profileUpload() {
        RegistrationStore store = new RegistrationStore(app);
        store.storeCellularPhoneNumber("+447700900125");
        store.setCellularSecretId(server.register("+447700900125"));
        ProfileUploadService upload = Robolectric.buildService(ProfileUploadService.class).create().get();
        upload.onHandleIntent(new Intent("com.alrodor.UPLOAD_PROFILE").putExtra("email", "me@example.org"));
        assertEquals("com.alrodor.PROFILE_UPLOAD_OK", lastBroadcast().getAction());
        assertEquals("me@example.org", server.getEmail("+447700900125"));
        assertEquals("me@example.org",
                PreferenceManager.getDefaultSharedPreferences(app).getString("registered email", null));

        store.setCellularSecretId("p=%2B447700900125&e=1&s=stale");
        upload.onHandleIntent(new Intent("com.alrodor.UPLOAD_PROFILE").putExtra("email", "other@example.org"));
        assertEquals("com.alrodor.PROFILE_UPLOAD_FAILED", lastBroadcast().getAction());
    }
}
