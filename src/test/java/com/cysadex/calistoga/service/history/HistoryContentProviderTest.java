package com.cysadex.calistoga.service.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;


import com.cysadex.calistoga.service.ContactDetails;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryContentProviderTest {
    private static final String BASE = "content://com.alrodor.provider.history/";
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(HistoryContentProvider.class, "com.alrodor.provider.history");
        resolver = context.getContentResolver();
    }

    private Uri insertApp(String intentString, int flags, long time) {
        ContentValues values = new ContentValues();
        values.put("appName", "Photo");
        values.put("intentString", intentString);
        values.put("flags", flags);
        values.put("timeStamp", time);
        return resolver.insert(Uri.parse(BASE + "app"), values);
    }

    private int count(String uri) {
        Cursor c = resolver.query(Uri.parse(uri), null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** An app entry is filed under the caller's normalised number, and its contact made by the triggers. */
    @Test
    public void insertFilesAppUnderNormalisedRemoteNumberAndDeleteReapsFileAndContact() throws Exception {
        ContactDetails.setLocalParty(context, "+447700900001");
        ContactDetails.setRemoteParty(context, "07700 900002");
        File shared = File.createTempFile("shared", ".jpg");
        Uri app = insertApp("file://" + shared.getPath() + "#Intent;action=android.intent.action.VIEW;end", 1, 1000L);

        assertEquals("vnd.android.cursor.item/vnd.alrodor.history.app", resolver.getType(app));
        Cursor contact = resolver.query(Uri.parse(BASE + "contact"), null, null, null, null);
        assertTrue(contact.moveToFirst());
        assertEquals("+447700900002", contact.getString(contact.getColumnIndex("remoteNumber")));
        assertEquals(1000L, contact.getLong(contact.getColumnIndex("latestEntry")));
        assertEquals(1, count(BASE + "app/number/%2B447700900002"));

        // The open cursor hears of the delete (the CursorLoader relies on this).
        final boolean[] changed = {false};
        contact.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        assertEquals(1, resolver.delete(app, null, null));
        assertTrue(changed[0]);
        contact.close();

        assertFalse(shared.exists());
        assertEquals(0, count(BASE + "contact"));
        assertEquals(0, count(BASE + "remoteNumber"));
    }

    /** Without the call's numbers the entry goes under "unknown number"; deleting the contact drops its apps. */
    @Test
    public void unknownNumberAndContactDeleteCascade() {
        ContactDetails.setLocalParty(context, null);
        insertApp("#Intent;action=android.intent.action.VIEW;end", 0, 5L);
        insertApp("#Intent;action=android.intent.action.VIEW;end", 0, 7L);
        String unknown = context.getString(com.alrodor.client.R.string.history_unknown_number);
        assertEquals(2, count(BASE + "app/number/" + Uri.encode(unknown)));

        // The triggers remove the contact row themselves, so the delete may report 0 rows.
        resolver.delete(Uri.parse(BASE + "contact"), "remoteNumber = ?", new String[] {unknown});
        assertEquals(0, count(BASE + "contact"));
        assertEquals(0, count(BASE + "app"));
    }
}
