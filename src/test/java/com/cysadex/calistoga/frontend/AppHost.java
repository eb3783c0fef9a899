package com.cysadex.calistoga.frontend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * Plays the system's part around the app under Robolectric: runs the backend replacement on loopback,
 * points the "host suffix" setting at it (and the keep-alive pinger at this machine), resolves the activities and services the app starts through
 * the manifest and drives them, and delivers the server's SMS as incoming SMS.
 */
public final class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final BackendServer server;
    public final List<Service> services = new ArrayList<Service>();
    private Activity current;
    private int startId;

    public AppHost() throws Exception {
        server = new BackendServer(500).start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("host suffix", server.getHostSuffix())
                .putString("keepalive host", "127.0.0.1").commit();
    }

    public void close() {
        server.stop();
    }

    /** Launches MainActivity as the launcher does, then whatever it starts. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        current = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return settle();
    }

    /** Starts the activities and services the app asked for, until none is left; returns the top activity. */
    public Activity settle() {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            Intent activity = shadowOf(app).getNextStartedActivity();
            if (activity == null) {
                break;
            }
            startActivity(activity);
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    public Activity startActivity(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            return current;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            current = Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return current;
    }

    /** Creates the service the intent resolves to and hands it the start command, as the system does. */
    @SuppressWarnings("unchecked")
    public Service startService(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            return null;
        }
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            Service service = null;
            for (Service s : services) {
                if (s.getClass() == cls) {
                    service = s;
                }
            }
            if (service == null) {
                service = Robolectric.buildService(cls, intent).create().get();
                services.add(service);
            }
            service.onStartCommand(intent, 0, ++startId);
            if (service instanceof IntentService) {
                Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
                shadowOf(looper).idle();
            }
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Delivers the SMS the server sent to phones as incoming SMS broadcasts; returns how many. */
    public int deliverSms() {
        int n = 0;
        for (String[] sms : server.takeSms()) {
            Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
            intent.putExtra("pdus", new Object[] {deliverPdu(BackendServer.SMS_NUMBER, sms[1])});
            intent.putExtra("format", "3gpp");
            app.sendOrderedBroadcast(intent, null);
            n++;
        }
        ShadowLooper.idleMainLooper();
        return n;
    }

    /** The texts a user sees on the activity: every shown TextView (buttons included). */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** A GSM SMS-DELIVER PDU (7-bit default alphabet, plain ASCII text) from an international number. */
    static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = from.replaceAll("[^0-9]", "");
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(digits.length());
        pdu.write(0x91);
        for (int i = 0; i < digits.length(); i += 2) {
            int lo = digits.charAt(i) - '0';
            int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(hi << 4 | lo);
        }
        pdu.write(0x00);
        pdu.write(0x00);
        for (int i = 0; i < 7; i++) {
            pdu.write(i == 6 ? 0x00 : 0x11);
        }
        pdu.write(text.length());
        int acc = 0;
        int bits = 0;
        for (int i = 0; i < text.length(); i++) {
            acc |= (text.charAt(i) & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(acc & 0xFF);
        }
        return pdu.toByteArray();
    }
}
