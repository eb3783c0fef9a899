package com.cysadex.calistoga.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;

/** The com.alrodor account: created once, syncable for contacts, and a 12-hour alarm that requests a sync. */
@RunWith(RobolectricTestRunner.class)
public class ContactsAccountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Account account = new Account("standard", "com.alrodor");

    @Test
    public void initializeAddsSyncableAccountAndAlarmRequestsSync() {
        new AccountInitializer(app).initialize();
        new AccountInitializer(app).initialize();

        assertEquals(1, AccountManager.get(app).getAccountsByType("com.alrodor").length);
        assertEquals(1, ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY));

        // re-arming cancels the earlier alarm, so one inexact 12-hour broadcast alarm stays (beside
        // the analytics upload alarm that the application's start sets)
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> sync = alarms.getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).isBroadcastIntent()).collect(Collectors.toList());
        assertEquals(1, sync.size());
        ShadowAlarmManager.ScheduledAlarm alarm = sync.get(0);
        assertEquals(43200000L, alarm.getIntervalMs());

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests);
    }

    @Test
    public void disabledByPreference() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("contact launch", false).commit();

        new AccountInitializer(app).initialize();
        Bundle result = new ContactsAuthenticator(app).addAccount(null, "com.alrodor", null, null, null);

        assertEquals(0, AccountManager.get(app).getAccountsByType("com.alrodor").length);
        assertEquals(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, result.getInt(AccountManager.KEY_ERROR_CODE));
    }
}
