/*
 * Shows one contact, identified by the contact_id extra, as a list of phone-number rows plus a
 * view-contact action, with a badge photo and the display name above it. onCreate builds the
 * adapter over a merged cursor and fills the header. onItemClick takes the row type from the
 * adapter and the number from the clicked view's tag, then places a call, opens WithoutActivity,
 * or views the contact in the system app.
 */
package com.cysadex.calistoga.contacts;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.cysadex.calistoga.analytics.AnalysedListActivity;
import com.cysadex.calistoga.frontend.without.WithoutActivity;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.io.IOException;
import java.io.InputStream;

public class ContactDetailsActivity extends AnalysedListActivity implements OnItemClickListener{
    private ContactDetailsAdapter adapter;
    private long contactId;
    private Uri contactUri;

    private static final String[] PHONE_PROJECTION = new String[]{
        Phone._ID,
        Phone.TYPE,
        Phone.NUMBER,
    };


    private ContactsService dataSource;
    /**
     * Returns every phone row of the current contact; it reads contactId, so it must only be
     * called after onCreate has set it.
     */
    private Cursor queryPhoneNumbers() {
        return getContentResolver().query(Phone.CONTENT_URI, PHONE_PROJECTION, Phone.CONTACT_ID + "=?",
              new String[]{ String.valueOf(contactId)}, null);
    }


    private static ContactsServiceFactory contactHelper = new ContactsServiceFactory();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.contact_details);

        // if we were launched without a valid contact id, we're boned.
        contactId = getIntent().getLongExtra("contact_id", -1);
        // -1 is the default returned when the extra is absent; finishing here avoids building a
        // contact URI from an invalid id.
        if(-1 == contactId) {
            Logger.warning("ContactDetailsActivity", "ContactDetailsActivity launched without valid contact id, exiting");
            this.finish();
            return;
        }
        contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);

        // get the datasource from the helper and instantiate the adapter
        dataSource = ContactsServiceFactory.create(this);
        adapter = new ContactDetailsAdapter(dataSource);
        getListView().setOnItemClickListener(this);
        setListAdapter(adapter);

        findViewById(android.R.id.empty).setVisibility(View.GONE);

        MatrixCursor myActions = new MatrixCursor(new String[] { "contact_id", "action_column"  }, 1);
        myActions.addRow(new Object[] { contactId, "view_contact" } );
        ContactDetailsAdapter adapter = this.adapter;
        // MergeCursor concatenates its cursors, so a contact with two numbers gives five rows:
        // both numbers, both numbers again, then the single view_contact row.
        adapter.setCursor(new MergeCursor(new Cursor[] {
            queryPhoneNumbers(),
            queryPhoneNumbers(),
            myActions
        }));

        QuickContactBadge badge = (QuickContactBadge)findViewById(R.id.contact_badge);
        badge.assignContactUri(contactUri);

        // A null stream means the contact has no photo, and the badge image is left unchanged.
        InputStream stream = Contacts.openContactPhotoInputStream(dataSource.getContentResolver(), contactUri);
        if(stream != null) {
            badge.setImageDrawable(Drawable.createFromStream(stream, "dummy.png"));

            // The drawable has already been decoded, so a failure while closing is ignored.
            try {
                stream.close();
            } catch (IOException eio) {}
        }

        // get the contact name
        TextView view = (TextView)findViewById(R.id.display_name);
        String[] cols = new String[] {
            Contacts.DISPLAY_NAME
        };
        Cursor contactQuery = getContentResolver().query(contactUri, cols, null, null, null);
        try {
            // If the contact row is not found, the name view stays unchanged.
            if(contactQuery.moveToFirst()) {
                String name = contactQuery.getString(contactQuery.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
                view.setText(name);
            }
        } finally {
            contactQuery.close();
        }
    }

    @Override
    public void onItemClick(AdapterView av, View view, int position, long id) {
        // The number is read from the row view's tag; only the PHONE and SMS branches use it.
        String address = (String)view.getTag();
        ContactDetailType type = adapter.getRowType(position);

        if (ContactDetailType.PHONE == type) {
            try {
                // ACTION_CALL places the call directly rather than opening the dialer; failures
                // such as a missing call permission are logged instead of crashing the screen.
                Intent i = new Intent(Intent.ACTION_CALL);
                i.setData(Uri.parse("tel:" + address));
                startActivity(i);
            } catch (Exception e) {
                Logger.error("ContactDetailsActivity", "Failed to invoke call", e);
            }
        } else if (ContactDetailType.SMS == type) {
            try {
                Intent i = new Intent(this, WithoutActivity.class);
                i.putExtra("com.alrodor.remote_number", address);
                i.putExtra("in-app_launch", true);
                // Tells WithoutActivity whether the adapter recognises this number as an Alrodor
                // one.
                i.putExtra("com.alrodor.ALRODOR_NUMBER", adapter.isAlrodorNumber(address));
                startActivity(i);
            } catch (Exception e) {
                Logger.error("ContactDetailsActivity", "Failed to start SMS/Out of call mode", e);
            }
        } else if (ContactDetailType.VIEW_CONTACT == type) {
            startActivity(new Intent(Intent.ACTION_VIEW, contactUri));
        }
    }

}
