package com.cysadex.calistoga.service.smssend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import backend.BackendServer;

import com.cysadex.calistoga.service.registration.RegistrationStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

/** A message with a photo: upload to persistent/, SMS with the link, retry after a failed send, recorded when sent. */
@RunWith(RobolectricTestRunner.class)
public class SMSSendServiceTest {
    private Application app;
    private BackendServer server;
    private SMSSendService service;
    private boolean cacheEnabled;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new BackendServer().start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("host suffix", server.getHostSuffix()).commit();
        RegistrationStore store = new RegistrationStore(app);
        store.storeCellularPhoneNumber("+447700900300");
        store.setCellularSecretId(server.register("+447700900300"));
        // The radio's part: an SMS service for SmsManager.divideMessage to ask for the subscription.
        Class iSms = Class.forName("com.android.internal.telephony.ISms");
        Object sms = Proxy.newProxyInstance(iSms.getClassLoader(), new Class[] {iSms},
                (proxy, method, args) -> method.getReturnType() == int.class ? Integer.valueOf(1)
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        cacheEnabled = ReflectionHelpers.getStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled");
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled", true);
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", sms);
        app.sendStickyBroadcast(new Intent("android.intent.action.SERVICE_STATE").putExtra("state", 0));
        service = Robolectric.buildService(SMSSendService.class).create().get();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", null);
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled", cacheEnabled);
        server.stop();
    }

    /** Plays the radio: reports the send result of the last message's only part. */
    private void reportSent(int result) throws Exception {
        ShadowSmsManager.TextMultipartParams sms =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        sms.getSentIntents().get(0).send(app, result, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent;
        while (!"com.alrodor.smssend.SENT".equals((sent = shadowOf(app).getNextStartedService()).getAction())) {
        }
        service.onHandleIntent(sent);
    }

    @Test
    public void photoIsUploadedAndItsLinkSentBySms() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write("not really a jpeg".getBytes("UTF-8"));
        out.close();
        service.onHandleIntent(new Intent("com.alrodor.SEND_SMS")
                .setDataAndType(Uri.fromFile(photo), "image/jpeg")
                .putExtra(Intent.EXTRA_TEXT, "Look")
                .putExtra("correlator", "call-1")
                .putExtra("com.alrodor.remote_number", "+447700900301"));

        ShadowSmsManager.TextMultipartParams sms =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+447700900301", sms.getDestinationAddress());
        String text = String.join("", sms.getParts());
        assertTrue(text, text.startsWith("Look http://" + server.getHostSuffix() + "/storage/files/"));
        InputStream in = new URL(text.substring(5)).openStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            body.write(b);
        }
        assertEquals("not really a jpeg", body.toString("UTF-8"));

        // A failed send: the notification shows it waiting, and an alarm retries.
        reportSent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(4));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent retry = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("com.alrodor.smssend.SYNC", retry.getAction());
        service.onHandleIntent(retry);

        reportSent(Activity.RESULT_OK);
        assertEquals(text, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("body"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, SMSSendReceiver.class)));

        service.onHandleIntent(new Intent("com.alrodor.smssend.DELETE"));
        assertNull(shadowOf(notifications).getNotification(4));
    }
}
