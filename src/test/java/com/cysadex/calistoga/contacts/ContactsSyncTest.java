package com.cysadex.calistoga.contacts;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.app.Application;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import com.alrodor.client.R;
import com.cysadex.calistoga.service.registration.RegistrationStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sync adapter mirrors each phone number into a raw contact of the com.alrodor account. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Account account = new Account("standard", "com.alrodor");
    private FakeContactsProvider contacts;

    @Before
    public void setUp() {
        contacts = FakeContactsProvider.install();
        contacts.addContact("Ann", "+15550001", "+15550003");
        contacts.addContact("Bob", "+15550002");
    }

    private void sync() {
        new AlrodorSyncAdapter(app, true).onPerformSync(account, new Bundle(), "com.android.contacts", null,
                new SyncResult());
    }

    private String mirror() {
        Cursor c = contacts.db.rawQuery("SELECT contacts.display_name, data.data3, data.data2 FROM data"
                + " JOIN raw_contacts r ON r._id = data.raw_contact_id JOIN contacts ON contacts._id = r.contact_id"
                + " WHERE r.account_type = 'com.alrodor' AND r.sync1 = '6' AND data.mimetype = ?"
                + " ORDER BY data.data3", new String[] {"vnd.android.cursor.item/vnd.alrodor"});
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2)).append(';');
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void mirrorsNumbersOnceAndDropsRemovedOnes() {
        sync();
        assertEquals("", mirror()); // nothing without a registered number

        new RegistrationStore(app).storeCellularPhoneNumber("+15550000");
        sync();
        String summary = app.getString(R.string.profile_summary);
        assertEquals("Ann +15550001 " + summary + ";Bob +15550002 " + summary + ";Ann +15550003 " + summary + ";",
                mirror());
        sync();
        assertEquals(3, mirror().split(";").length);
        assertEquals(2, count("SELECT _id FROM raw_contacts WHERE account_type = 'com.alrodor'"));

        contacts.db.execSQL("DELETE FROM data WHERE data1 = '+15550003'");
        sync();
        assertEquals("Ann +15550001 " + summary + ";Bob +15550002 " + summary + ";", mirror());
    }

    private int count(String sql) {
        Cursor c = contacts.db.rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
