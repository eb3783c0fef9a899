package com.cysadex.calistoga.launchers.plugins;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.cysadex.calistoga.frontend.preferences.Preferences;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;
import com.alrodor.history.HistoryLogger;

import java.util.ArrayList;

/**
 * A ContactsLauncher picks a contact and sends it, either as a vCard or,
 * outside the default connection mode and depending on preferences, as
 * text containing the contact's name and phone numbers.
 */
public class ContactsLauncher extends AbstractPickerLauncher {
	/**
	 * The last contact read for sending as text.
	 */
	private SmsMessageBuilder lastContact;
	
   /**
    * Support handling of multiple phone-numbers. Returns a SMS message builder capable of 
    * packaging up the contact details for this cursor into a suitable message.
    */
    
	private SmsMessageBuilder readContact(ContentResolver cr, Cursor contact) {
        // Builds the text form of a contact from its name plus all non-empty phone numbers. The
        // result is also kept in lastContact.
        String contactId = contact.getString(contact.getColumnIndex(Contacts._ID));
        String name = contact.getString(contact.getColumnIndex(Contacts.DISPLAY_NAME));
        int hasPhone = contact.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
        
        ArrayList<String> numberArray = new ArrayList<String>(1);
        ArrayList<Integer> numberTypes = new ArrayList<Integer>(1);
         
        // HAS_PHONE_NUMBER is read as a string and parsed, so a null value throws
        // NumberFormatException.
        if (Integer.parseInt(contact.getString(hasPhone)) > 0) {
            // This contact has a phone number, so find it
            // and add it to the list.  At the same time
            // build a list of the phone number types, so
            // we can construct an SMS containing
            // the contact's details.
            Cursor phones = cr.query(Phone.CONTENT_URI, null, 
                    Phone.CONTACT_ID + " = ?",
                    new String[]{contactId}, null);
            
            try {
                int dataColumn = phones.getColumnIndex(Phone.NUMBER);
                int typeColumn = phones.getColumnIndex(Phone.TYPE);
                
                while (phones.moveToNext()) {
                   
                    String number = phones.getString(dataColumn);
                    int type = phones.getInt(typeColumn);

                    // Empty numbers are skipped in both lists together. numberArray and
                    // numberTypes therefore stay the same length and align index by index.
                    if (number != null && !number.equals("")) {
                        numberArray.add(number);
                        numberTypes.add(type);
                    }
                }
            } finally {
                phones.close();
            }
        }
        
        // Package up all the details we've got about this contact
        lastContact = new SmsMessageBuilder(name, numberArray, numberTypes);
        
        return lastContact;
    }

	@Override
	protected final Intent createPickerIntent() {
		Intent contactsIntent = new Intent(Intent.ACTION_PICK); 
		contactsIntent.setType("vnd.android.cursor.dir/contact");
		return contactsIntent;
	}

	@Override
	protected final void onPickResult(Intent intent) {
		// Copy the picked contact into a new result intent
		Intent result = new Intent();
		// Only the action, data and component of the picked intent are carried over.
		result.setAction(intent.getAction());
		result.setData(intent.getData());
		result.setComponent(intent.getComponent());
		
		Logger.verbose("ContactsLauncher", "Handling result of contact picker");
		ContentResolver cr = getContentResolver();
		// The projection order matters: indexes 0, 1 and 2 below are the lookup key, the ID and
		// the display name.
		Cursor contact = cr.query(
				result.getData(),
				new String[] {
						Contacts.LOOKUP_KEY,
						Contacts._ID,
						Contacts.DISPLAY_NAME,
						Contacts.HAS_PHONE_NUMBER
				},
				null,
				null,
				null
				);

		try {
			// An unknown or empty contact cancels the send.
			if (contact == null || !contact.moveToFirst()) {
				cancel(0);
				return;
			}
		
			String lookup = contact.getString(0);
			long id = contact.getLong(1);
			// The lookup key plus the ID give a stable URI for the history entry's view intent.
			Uri uri = Uri.withAppendedPath(
					Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookup),
					Long.toString(id));
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);

			// The contact goes as plain text only outside default mode when email is disabled.
			// Data is then cleared, so the text is the only content.
			if (!isDefaultMode() && !Preferences.isEmailEnabled(this)) {
				Logger.info("ContactsLauncher", "Sending contact over one-way");
				lastContact = readContact(cr, contact);
				result.putExtra(Intent.EXTRA_TEXT, lastContact.buildMessage(this.getApplicationContext()));
				result.setData(null);
			} else {
				Logger.info("ContactsLauncher", "Sending vCard");
				lookup = contact.getString(0);
				// Otherwise the contact is sent as a vCard addressed by its lookup key.
				result.setDataAndType(
					Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, lookup),
					"text/x-vcard"
				);
			}
	
			finishWithResult(RESULT_OK, result);
			// History direction is 1 in default mode and 4 otherwise.
			int direction = isDefaultMode() ? 1 : 4;
	
			String label = contact.getString(2);
			// The result is already set, so history failures are only logged and do not affect the
			// send.
			try {
		        PackageManager pm = getPackageManager();
		        ComponentName cn = getComponentName();
		        ActivityInfo ai;
		        
		        try {
		            ai = pm.getActivityInfo(cn, 0);
		        } catch (final PackageManager.NameNotFoundException e) {
		            // Returning here still closes the contact cursor through the outer finally.
		            return;
		        }
		        
		        HistoryLogger hl = new HistoryLogger(this);
		        hl.setIntent(viewIntent);
		        hl.setDirection(direction);
		        hl.setAppName(ai.loadLabel(pm).toString());
		        hl.setPackageName(getPackageName());
		        hl.setComponentName(cn);
		        hl.setLongDesc(this.getString(R.string.launcher_send_contact_long_desc, label));
		        hl.writeEntry(true);
			} catch(Exception e) {
				Logger.error("ContactsLauncher", "logHistory", e);
			}
		} finally {
			if (contact != null) {
				contact.close();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String action = getIntent().getAction();
		Logger.verbose("ContactsLauncher", "Intent action is " + action);
		
		// Contacts need no post-pick step, so this activity just closes.
		if ("com.alrodor.POST_PICK".equals(action)) {	
			finish();
		}
	}

}
