/*
 * Deletes every raw contact of the standard com.alrodor account as soon as it is created, reports
 * the count in toasts, and finishes without showing a layout.
 */
package com.cysadex.calistoga.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.widget.Toast;

public class ContactsDeleteActivity
    extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toast.makeText(this, "Deleting all Alrodor contacts", Toast.LENGTH_SHORT).show();

        // The sync-adapter flag makes the provider remove rows outright instead of only marking
        // them deleted; count is the number of rows removed.
        int count = getContentResolver().delete(
            RawContacts.CONTENT_URI.buildUpon()
            .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
            .build(), "(" + RawContacts.ACCOUNT_TYPE + "=?) AND (" +
            RawContacts.ACCOUNT_NAME + "=?)",
            new String[] {
                "com.alrodor",
                "standard"
            });

        Toast.makeText(this, "Deleted " + count + " Alrodor contacts", Toast.LENGTH_SHORT).show();

        finish();
    }
}
