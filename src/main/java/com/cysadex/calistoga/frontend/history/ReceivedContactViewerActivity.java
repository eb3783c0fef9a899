package com.cysadex.calistoga.frontend.history;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * Attempts to display a received Contact (vCard) using the main Contacts application.
 * If no Contact can be found, a Toast is displayed.
 * The contact is looked up by name, first among the Contacts and then as a Data entry
 * with mime type "vnd.android.cursor.item/name".
 */
public class ReceivedContactViewerActivity extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    Intent intent = getIntent();
    Uri uri = null;
    
    // Find the Contact id by matching the name, then view it with a VIEW intent
    // so that the Contacts application displays the user's Contact.
    
    String plainName = intent.getStringExtra("extraContactName");
    // 0 stands for not found. Only a key above 0 leads to viewing; anything else shows the toast.
    long key = 0;
    
    Logger.verbose("ReceivedContactViewActivity", "Looking up Contact by name");
    if (plainName != null)
    {
      // First attempt to find (directly) from Contacts.
      Cursor straightCur = managedQuery(ContactsContract.Contacts.CONTENT_URI,
                                        new String[] {ContactsContract.Contacts._ID}, 
                                        ContactsContract.Contacts.DISPLAY_NAME + " = ?",
                                        new String[] {plainName}, null);
      
      // When several contacts share the display name, only the first match is used.
      if (straightCur.moveToFirst())
      {
        key = straightCur.getLong(0);
      }
      
      if (key == 0)
      {
        // Didn't find anything in the proper place, try in the raw contacts table
        Logger.verbose("ReceivedContactViewActivity", "Unable to find contact; looking in raw contacts");
        
        // Fallback: a structured-name Data row whose DATA1, the display name for that mime type,
        // equals the name.
        Cursor cur = managedQuery(ContactsContract.Data.CONTENT_URI,
            new String[] {ContactsContract.Data.CONTACT_ID}, 
            ContactsContract.Data.MIMETYPE + " = ? AND " +
            ContactsContract.Data.DATA1 + " = ?",
            new String[] {"vnd.android.cursor.item/name", plainName}, null);
        
        if (cur.moveToFirst())
        {
          key = cur.getLong(0);
        }
      }
      Logger.verbose("ReceivedContactViewActivity", "Final id found:" + key);
    }
    
    // A missing name extra leaves key at 0, so it also ends in the not-found toast.
    if (key > 0)
    {
      uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, Long.toString(key));
      startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
    else
    {
      Toast.makeText(this, R.string.history_contact_not_found, Toast.LENGTH_LONG).show();
    }

    // In all cases, exit this intent after done.
    finish();
  }
}
