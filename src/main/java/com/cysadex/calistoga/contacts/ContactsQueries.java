/*
 * Reads the device contacts for the contact list and asks the server which of the device's phone
 * numbers it knows. fetchAlrodorNumbers gathers the numbers and sends them through the HTTP layer.
 * queryContactsForNumbers turns such a number set into a cursor over the matching contacts, and
 * queryAllContacts returns every contact that has a phone number. cancel may be called from
 * another thread to stop a fetch that is running.
 */
package com.cysadex.calistoga.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract;

import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.PhoneNumberUtils2;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public final class ContactsQueries
{
   private final ContactsService context;
   private final ContentResolver resolver;
   /**
    * Volatile because cancel() is called from another thread while fetchAlrodorNumbers loops.
    */
   private volatile boolean cancelled;

   public ContactsQueries(ContactsService host)
   {
      context = host;
      resolver = host.getContentResolver();
   }

   /**
    * Works in two queries: phone data rows whose number text is in the list give a set of ids from
    * the first projected column, and those ids select the contacts, sorted by display name.
    * Numbers are matched as stored text, so a number written differently on the device is not
    * found.
    */
   private Cursor queryContactsByNumbers(String[] phoneNumbers) {
      StringBuilder selection = new StringBuilder("(")
         .append(ContactsContract.CommonDataKinds.Phone.MIMETYPE)
         .append("=\"")
         .append(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
         .append("\")and(")
         .append(ContactsContract.Data.DATA1)
         .append(" in (");
      for (int i=0 ; i < phoneNumbers.length ; ++i) {
         // Each number is escaped and quoted as an SQL literal, since it goes straight into the
         // selection.
         selection.append(DatabaseUtils.sqlEscapeString(phoneNumbers[i]));
         if (i != phoneNumbers.length-1) {
            selection.append(",");
         }
      }
      selection.append("))");
      Cursor idCursor = resolver.query(
          ContactsContract.Data.CONTENT_URI, 
        ContactsColumns.projection, 
        selection.toString(),
        null,
        ContactsColumns.selection
      );
      HashSet<Long> contactIds = null;
      try {
         // The set drops repeats, so a contact with several matching numbers is selected once.
         contactIds = new HashSet<Long>(idCursor.getCount());
         while (idCursor.moveToNext()) {
            long id = idCursor.getLong(0);
            contactIds.add(id);
         }
      }
      finally {
         idCursor.close();
      }
      // Ids 7 and 12 give "_id IN (7,12)"; a comma follows every id but the last, counted against
      // the size of the set.
      selection = new StringBuilder(
          ContactsContract.Contacts._ID)
         .append(" IN (");
      int count = 0;
      for (Long id: contactIds) {
         selection.append(id);
         ++count;
         if (count < contactIds.size()) {
            selection.append(",");
         }
      }
      selection.append(")");
      return resolver.query(
        ContactsContract.Contacts.CONTENT_URI, 
        ContactsQuery.PROJECTION, 
        selection.toString(),
        null,
        "display_name COLLATE LOCALIZED ASC"
      );
   }

   public final Cursor queryAllContacts() {
      return resolver.query(
          ContactsContract.Contacts.CONTENT_URI,
          ContactsQuery.PROJECTION,
          "has_phone_number=1",
          null,
          "display_name COLLATE LOCALIZED ASC");
   }

   public final Cursor queryContactsForNumbers(Set phoneNumbers) {

      // A null set yields a null cursor, and no query is run.
      if (phoneNumbers == null) {
         return null;
      } else {
         String[] phoneNumbers_ = new String[phoneNumbers.size()];
         phoneNumbers_ = (String[])phoneNumbers.toArray(phoneNumbers_);
         return queryContactsByNumbers(phoneNumbers_);
      }
   }

   /**
    * Returns the numbers the server reports for the device's numbers. It returns null when there
    * is no registered number, no country code for it or no usable number, or when the fetch was
    * cancelled before the request; HTTP and JSON errors reach the caller.
    */
   public final HashSet fetchAlrodorNumbers() throws JSONException, IOException {

      PhoneNumberUtils2 phoneNumberUtils = context.getPhoneNumberUtils();
      String registeredNumber = context.getAccount().getPhoneNumber();
      if (registeredNumber == null) {
         Logger.warning("ContactsQueries", "No phone number!");
         return null;
      }
      String iso2CountryCode = phoneNumberUtils.getCountryCode(registeredNumber);
      if (iso2CountryCode == null) {
         Logger.warning("ContactsQueries", "No country!");
         return null;
      }

      HashSet<String> phoneNumbers = null;
      Cursor phoneCursor = resolver.query(
          ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
          PhoneNumberColumns.PHONE_NUMBER_COLUMNS, 
          null,
          null,
          null
      );
      try
      {
         int phoneCount = phoneCursor.getCount();
         Logger.verbose("ContactsQueries", "Phone number count " + phoneCount);
         // At most 25000 non-empty numbers are read, so with 30000 phone rows the loop stops after
         // 25000. Repeats still use up the count while the set keeps one copy, so the set can hold
         // fewer.
         int remainingCount = phoneCount > 25000? 25000 : phoneCount;
         phoneNumbers = new HashSet<String>(remainingCount);
         // cancelled is checked on every row, so cancel() stops the scan at the next row.
         while (phoneCursor.moveToNext() && remainingCount != 0 && !cancelled)
         {
            String phoneNumber = phoneCursor.getString(0);
            if ((phoneNumber != null) && phoneNumber.length()!=0) {
               --remainingCount;
                phoneNumbers.add(phoneNumber);
            }
         }
      }
      finally {
         phoneCursor.close();
      }

      if (phoneNumbers.size() != 0 && !cancelled) {
         // The request carries the ISO country code of the registered number along with the
         // numbers as stored; the returned JSON array is read as strings.
         JSONArray createdNumbers = context.getHttpLayer().checkNumbers(phoneNumbers, iso2CountryCode);
         HashSet<String> alrodorNumbers = new HashSet<String>(createdNumbers.length());
         int len = createdNumbers.length();
         for (int i = 0; i < len; i++) {
            String num = createdNumbers.getString(i);
            alrodorNumbers.add(num);
         }
         return alrodorNumbers;
      }

      return null;
   }

   /**
    * Only ever sets the flag; fetchAlrodorNumbers checks it during its scan and again before the
    * request.
    */
   public final void cancel() {
      cancelled = true;
   }


}
