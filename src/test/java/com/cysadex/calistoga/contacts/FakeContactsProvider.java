package com.cysadex.calistoga.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the system contacts provider (com.android.contacts), which Robolectric lacks:
 * the contacts, raw_contacts and data tables in SQLite, the data/phones view, and aggregation
 * exceptions that join a raw contact to its partner's contact (as the real provider aggregates).
 */
public final class FakeContactsProvider extends ContentProvider {
    static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    SQLiteDatabase db;

    public static FakeContactsProvider install() {
        return Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT,"
                + " display_name_alt TEXT, has_phone_number INTEGER)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " sourceid TEXT, account_type TEXT, account_name TEXT, sync1 TEXT, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
        db.execSQL("CREATE VIEW data_v AS SELECT data.*, raw_contacts.contact_id AS contact_id,"
                + " contacts.display_name AS display_name FROM data JOIN raw_contacts"
                + " ON raw_contact_id = raw_contacts._id LEFT JOIN contacts ON contacts._id = raw_contacts.contact_id");
        return true;
    }

    /** Adds a phone-book contact with one raw contact and its phone numbers (type mobile). */
    public long addContact(String name, String... numbers) {
        ContentValues c = new ContentValues();
        c.put("display_name", name);
        c.put("lookup", "lookup-" + name);
        c.put("has_phone_number", numbers.length > 0 ? 1 : 0);
        long contactId = db.insert("contacts", null, c);
        ContentValues r = new ContentValues();
        r.put("contact_id", contactId);
        r.put("account_type", "com.example.local");
        long raw = db.insert("raw_contacts", null, r);
        for (String number : numbers) {
            ContentValues d = new ContentValues();
            d.put("raw_contact_id", raw);
            d.put("mimetype", PHONE);
            d.put("data1", number);
            d.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            db.insert("data", null, d);
        }
        return contactId;
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        if (path.startsWith("/raw_contacts")) return "raw_contacts";
        if (path.startsWith("/data")) return "data";
        if (path.startsWith("/contacts")) return "contacts";
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getPath();
        String from = table(uri);
        if (path.startsWith("/phone_lookup/")) {
            return db.rawQuery("SELECT contacts._id, lookup, contacts.display_name FROM data_v JOIN contacts"
                    + " ON contacts._id = contact_id WHERE mimetype = ? AND data1 = ?",
                    new String[] {PHONE, uri.getLastPathSegment()});
        } else if (path.startsWith("/data/phones")) {
            from = "(SELECT * FROM data_v WHERE mimetype='" + PHONE + "')";
        } else if ("data".equals(from)) {
            from = "data_v";
        } else if ("contacts".equals(from) && uri.getPathSegments().size() > 1) {
            if (uri.getPathSegments().size() > 2) {
                return null; // no photos
            }
            selection = "_id=" + ContentUris.parseId(uri);
        }
        if (sort != null) {
            sort = sort.replace(" COLLATE LOCALIZED", "");
        }
        return db.query(from, projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        if (uri.getPath().startsWith("/aggregation_exceptions")) {
            db.execSQL("UPDATE raw_contacts SET contact_id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)"
                    + " WHERE _id = ?", new Object[] {values.getAsLong("raw_contact_id1"),
                    values.getAsLong("raw_contact_id2")});
            return 1;
        }
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
