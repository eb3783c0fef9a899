package com.cysadex.calistoga.frontend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * The program's start (README): a first run as a user makes it, with Robolectric as the host. It plays
 * the system's part: runs the backend replacement on loopback, points the "host suffix" setting at it
 * (and the keep-alive pinger at this machine), resolves the activities and services the app starts
 * through the manifest and drives them, and delivers the server's SMS as incoming SMS. Prints what each
 * screen shows. Not part of the test suite's default includes; run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Service> services = new ArrayList<Service>();
    private BackendServer server;
    private Activity current;
    private int startId;

    @Test
    public void firstRun() throws Exception {
        server = new BackendServer(500).start();
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("host suffix", server.getHostSuffix())
                    .putString("keepalive host", "127.0.0.1").commit();
            TelephonyManager phone = app.getSystemService(TelephonyManager.class);
            shadowOf(phone).setLine1Number("+12025550123");
            shadowOf(phone).setSimCountryIso("us");
            ServiceState inService = new ServiceState();
            inService.setState(ServiceState.STATE_IN_SERVICE);
            shadowOf(phone).setServiceState(inService);

            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, MainActivity.class.getName());
            current = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            show(settle());
            click("Activate");
            settle();
            System.out.println("(the server's SMS is delivered to the phone: " + deliverSms() + ")");
            show(settle());
            click("Skip");
            show(settle());
            assertEquals(HomeScreenActivity.class, current.getClass());
        } finally {
            server.stop();
        }
    }

    /** Starts the activities and services the app asked for, until none is left; returns the top activity. */
    private Activity settle() throws Exception {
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
            ResolveInfo info = app.getPackageManager().resolveActivity(activity, 0);
            if (info != null) {
                current = Robolectric.buildActivity(
                        Class.forName(info.activityInfo.name).asSubclass(Activity.class), activity).setup().get();
            }
        }
        return current;
    }

    /** Creates the service the intent resolves to (once) and hands it the start command, as the system does. */
    private void startService(Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            return;
        }
        Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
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
    }

    /** Delivers the SMS the server sent to phones as incoming SMS broadcasts; returns how many. */
    private int deliverSms() {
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

    /** Prints the texts a user sees on the current screen: every shown TextView (buttons included). */
    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (View view : shownViews(activity.getWindow().getDecorView(), new ArrayList<View>())) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("   " + ((TextView) view).getText());
            }
        }
        View tabs = activity.findViewById(android.R.id.tabhost);
        if (tabs instanceof TabHost) {
            System.out.println("   [open tab: " + ((TabHost) tabs).getCurrentTabTag() + "]");
        }
    }

    /** Clicks the shown button with this text, as a user would. */
    private void click(String text) {
        System.out.println("-> click \"" + text + "\"");
        for (View view : shownViews(current.getWindow().getDecorView(), new ArrayList<View>())) {
            if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no shown button \"" + text + "\"");
    }

    private static List<View> shownViews(View view, List<View> out) {
        if (view.isShown()) {
            out.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    shownViews(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    /** A GSM SMS-DELIVER PDU (7-bit default alphabet, plain ASCII text) from an international number. */
    private static byte[] deliverPdu(String from, String text) {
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
