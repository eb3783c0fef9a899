package com.cysadex.calistoga.frontend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (README): a first run as a user makes it, with Robolectric as the host and the
 * backend replacement on loopback. Prints what each screen shows. Not part of the test suite's default
 * includes; run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void firstRun() throws Exception {
        AppHost host = new AppHost();
        try {
            TelephonyManager phone = host.app.getSystemService(TelephonyManager.class);
            shadowOf(phone).setLine1Number("+12025550123");
            shadowOf(phone).setSimCountryIso("us");
            ServiceState inService = new ServiceState();
            inService.setState(ServiceState.STATE_IN_SERVICE);
            shadowOf(phone).setServiceState(inService);

            Activity screen = show(host.launch());
            click(screen, "Activate");
            host.settle();
            System.out.println("(the server's SMS is delivered to the phone: " + host.deliverSms() + ")");
            screen = show(host.settle());
            click(screen, "Skip");
            screen = show(host.settle());
            assertEquals(HomeScreenActivity.class, screen.getClass());
        } finally {
            host.close();
        }
    }

    private static Activity show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : AppHost.visibleTexts(activity)) {
            System.out.println("   " + text);
        }
        View tabs = activity.findViewById(android.R.id.tabhost);
        if (tabs instanceof TabHost) {
            TabHost tabHost = (TabHost) tabs;
            System.out.println("   [open tab: " + tabHost.getCurrentTabTag() + "]");
        }
        return activity;
    }

    /** Clicks the shown button with this text, as a user would. */
    private static void click(Activity activity, String text) {
        System.out.println("-> click \"" + text + "\"");
        View button = find(activity.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no shown button \"" + text + "\"");
        }
        button.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
