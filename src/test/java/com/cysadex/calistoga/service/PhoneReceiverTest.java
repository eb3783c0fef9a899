package com.cysadex.calistoga.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.cysadex.calistoga.StartedServices;

@RunWith(RobolectricTestRunner.class)
public class PhoneReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void state(String state, String number) {
        new PhoneReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra("state", state).putExtra("incoming_number", number));
    }

    @Test
    public void offHookStartsCallSessionAndIdleStopsIt() {
        new PhoneReceiver().onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "+15557654321;ext=1"));
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);

        Intent started = StartedServices.next("com.alrodor.CALL_STARTED");
        assertEquals(NetService.class.getName(), started.getComponent().getClassName());
        assertEquals("+15557654321", started.getStringExtra("com.alrodor.remote_number"));
        assertEquals(false, started.getBooleanExtra("com.alrodor.INCOMING", true));
        assertTrue(started.hasExtra("com.alrodor.CONN_CHANGE_ACTIVITY"));

        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(NetService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void incomingCallIsMarkedAndDisablingStopsStarts() {
        state(TelephonyManager.EXTRA_STATE_RINGING, "5550001");
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        Intent started = StartedServices.next("com.alrodor.CALL_STARTED");
        assertEquals("5550001", started.getStringExtra("com.alrodor.remote_number"));
        assertTrue(started.getBooleanExtra("com.alrodor.INCOMING", false));

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("alrodor enabled", false).commit();
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertNull(StartedServices.next("com.alrodor.CALL_STARTED"));
    }

    @Test
    public void anAnsweredCallWhoseOffHookCarriesTheNumberKeepsIt() {
        state(TelephonyManager.EXTRA_STATE_RINGING, "5550001");
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550001");
        Intent started = StartedServices.next("com.alrodor.CALL_STARTED");
        assertEquals("5550001", started.getStringExtra("com.alrodor.remote_number"));
        assertTrue(started.getBooleanExtra("com.alrodor.INCOMING", false));
    }
}
