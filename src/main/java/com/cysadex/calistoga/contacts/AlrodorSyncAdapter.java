/*
 * Mirrors every phone number on the device into raw contacts of this sync account, each with a
 * custom data row that points back at the phone row it came from. A sync runs through syncAccount,
 * which deletes deleted, stale, duplicate, mismatched and empty raw contacts in a fixed order. It
 * then calls syncPhoneNumbers, which walks every phone row and queues inserts into batches applied
 * through the contacts provider. The loop shares per-batch state in pendingOperations,
 * rawContactIdsByContact and insertedNumbers and clears it before each batch. syncAccount must set
 * ownNumber before any number is normalised.
 */
package com.cysadex.calistoga.contacts;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.ContactsContract;

import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.PhoneNumberUtils2;
import com.alrodor.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class AlrodorSyncAdapter extends AbstractThreadedSyncAdapter
{
   /**
    * Resolves the service, its number utilities and the content resolver once; every query and
    * batch below goes through this resolver.
    */
   public AlrodorSyncAdapter(Context context, boolean autoInitialize) {
      super(context, true);
      app = ContactsServiceFactory.create(context);
      phoneUtils = app.getPhoneNumberUtils();
      resolver = context.getContentResolver();
  }
      /**
       * Looks up this account's raw contact whose source id is the given aggregate contact id, as
       * syncPhoneNumbers writes it, and returns its _ID from the first row, or -1 when there is
       * none.
       */
      private long findRawContactId(long sourceId) {
         long rawContactId = -1;
         Cursor c = resolver.query(
         ContactsContract.RawContacts.CONTENT_URI, 
         new String[]{ ContactsContract.RawContacts._ID }, 
         "(sourceid=?)and(account_type=?)and(account_name=?)", 
         new String[]{ Long.toString(sourceId), accountType, accountName },
         null
         );
         try {
            if (!c.moveToFirst()) return -1;
            rawContactId = c.getLong(0);
         }
         finally {
             if (c != null) {
                c.close();
             }
         }
         return rawContactId;
   }


      /**
       * Adds caller_is_syncadapter=true to a provider URI, so the contacts provider treats the
       * change as coming from the sync adapter: deletes remove rows outright instead of flagging
       * them deleted, and changes are not marked dirty.
       */
      private static Uri withSyncAdapterFlag(Uri uri) {
         return uri.buildUpon().appendQueryParameter(
            ContactsContract.CALLER_IS_SYNCADAPTER, 
            "true"
         )
         .build();
      }

      /**
       * Ignores the extras, the provider client and syncResult; all the work happens in
       * syncAccount on the sync thread, and syncResult is never updated.
       */
      public final void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
            SyncResult syncResult) {
          Logger.verbose("SyncAdapter", "onPerformSync " + account + " " + authority);
          syncAccount(account);
      }

      /**
       * Walks every phone data row once and builds batches of provider operations. Each pass of
       * the outer loop clears the per-batch state, reads rows until more than 450 operations are
       * queued or the cursor runs out, then applies the batch; a failing batch is logged and the
       * walk goes on with the next rows.
       */
      private void syncPhoneNumbers() {
          final Cursor cursor = resolver.query(
              ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
              PHONE_PROJECTION, 
              null,
              null,
              null
          );
          try
          {
             Logger.verbose("SyncAdapter", "cursor has "+cursor.getCount()+" phone numbers");
             // The inner loop resumes from the cursor's current position, so no row is read twice
             // across batches, and isAfterLast only turns true once moveToNext has run past the
             // last row.
             while (!cursor.isAfterLast()) {
                // Back-reference indexes point into pendingOperations and mean nothing once that
                // batch is applied, so the map and the duplicate keys must be reset together with
                // the operation list.
                rawContactIdsByContact.clear();
                insertedNumbers.clear();
                pendingOperations.clear();
                while (cursor.moveToNext()) {
                    String phoneNumber = cursor.getString(PHONE_NUMBER_COLUMN_NUMBER);
                    if (phoneNumber == null) continue;
                    long contactId = cursor.getLong(PHONE_NUMBER_COLUMN_CONTACTID);
                    long phoneRawContactId = cursor.getLong(PHONE_NUMBER_COLUMN_RAWCONTACTID);
                    // A non-negative value is the index in pendingOperations of a raw-contact
                    // insert queued earlier in this batch for the same contact; -1 means none is
                    // pending.
                    Integer rawContactIdByContact = (Integer)rawContactIdsByContact.get(contactId);
                    int rawContactId_ = rawContactIdByContact == null? -1:rawContactIdByContact.intValue();
                    long rawContactId = -1;
                    long numberId = cursor.getLong(PHONE_NUMBER_COLUMN_DATAID);
                    String contactName = cursor.getString(PHONE_NUMBER_COLUMN_NAME);
                    // The provider is queried only when nothing is pending; the raw contact's
                    // source id is the aggregate contact id, so one raw contact of this account
                    // stands for each contact.
                    if (rawContactId_ == -1) {
                       rawContactId = findRawContactId(contactId);
                       if (rawContactId == -1) {
                          // The index the insert is about to take becomes its back reference: with
                          // 10 operations queued, the raw contact lands at index 10, and its name
                          // row and later rows refer to 10.
                          rawContactId_ = pendingOperations.size();
                          ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(withSyncAdapterFlag(ContactsContract.RawContacts.CONTENT_URI));
                          // SYNC1 gets VALIDATION_TOKEN so that the stale-row delete at the next
                          // sync keeps this raw contact.
                          pendingOperations.add(
                             builder.withValue(ContactsContract.RawContacts.SOURCE_ID, contactId)
                             .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                             .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                             .withValue(ContactsContract.RawContacts.SYNC1, VALIDATION_TOKEN)
                             .withYieldAllowed(true)
                             .build()
                          );
                          // The name row takes the display name from the phone row, so the raw
                          // contact shows under the same name.
                          ContentProviderOperation.Builder builder2 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                          pendingOperations.add(
                             builder2.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactId_)
                             .withValue(
                                ContactsContract.Data.MIMETYPE, 
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                             )
                             .withValue(
                                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                                contactName
                             )
                             .build()
                          );
                          rawContactIdsByContact.put(contactId, rawContactId_);
                       }
                    }
                    else {
                       rawContactId = -1;
                    }

                    // A raw contact pending in this batch always gets the data; an existing one only if it lacks a matching number
                    boolean matchingAlrodorData = (rawContactId_ == -1) && hasMatchingAlrodorData(rawContactId, phoneNumber);
                    if (!matchingAlrodorData) {
                        // The key is the normalised number plus the contact id, so one number
                        // written two ways for the same contact is inserted only once per batch.
                        String dataKey = buildDataKey(contactId, phoneNumber);
                        if (!insertedNumbers.contains(dataKey)) {
                            insertedNumbers.add(buildDataKey(contactId, phoneNumber));
                            ContentProviderOperation.Builder builder_ = ContentProviderOperation.newInsert(withSyncAdapterFlag(ContactsContract.Data.CONTENT_URI));
                            // DATA1 holds the phone data row's id and DATA3 the number as stored;
                            // the mismatch delete in syncAccount removes the row once these no
                            // longer agree with a phone row, and hasMatchingAlrodorData compares
                            // against DATA3.
                            builder_.withValue(ContactsContract.Data.DATA1, numberId)
                            .withValue(ContactsContract.Data.DATA2, app.getString(R.string.profile_summary))
                            .withValue(ContactsContract.Data.DATA3, phoneNumber);
                            builder_.withValue(ContactsContract.Data.MIMETYPE, MIMETYPE);
                            // An existing raw contact is referred to by its id, and one pending in
                            // this batch by the back-reference index of its insert.
                            if (rawContactId_ == -1) {
                                builder_.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                            }
                            else {
                                builder_.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactId_);
                            }
                            pendingOperations.add(builder_.build());
                            // Type 1 is AggregationExceptions.TYPE_KEEP_TOGETHER, so the phone's
                            // own raw contact and this account's raw contact are joined into one
                            // aggregate contact.
                            ContentProviderOperation.Builder aggregationBuilder = ContentProviderOperation.newUpdate(withSyncAdapterFlag(ContactsContract.AggregationExceptions.CONTENT_URI));
                            aggregationBuilder.withValue(ContactsContract.AggregationExceptions.TYPE, 1).withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, phoneRawContactId);
                            if (rawContactId_ == -1) {
                                aggregationBuilder.withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, rawContactId);
                            }
                            else {
                                aggregationBuilder.withValueBackReference(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, rawContactId_);
                            }
                            pendingOperations.add(aggregationBuilder.build());
                        }
                    }
                    // A row adds at most four operations (raw contact, name, number, aggregation),
                    // so a batch holds at most 454; breaking here leaves the cursor on the row
                    // just handled.
                    if (pendingOperations.size()>450) {

                        break;
                    }
                }

                try {
                   Logger.verbose("SyncAdapter","apply batch "+pendingOperations.size());
                   // Errors are logged and swallowed so that one failing batch does not stop the
                   // rest; the operations of a failed batch are dropped when the list is cleared.
                   resolver.applyBatch(ContactsContract.AUTHORITY, pendingOperations);
                   Logger.verbose("SyncAdapter","batch applied");
                } catch (RemoteException e) {
                    Logger.error("SyncAdapter", "sync exception", e);
                } catch (OperationApplicationException e) {
                    Logger.error("SyncAdapter", "sync exception", e);

                } catch (Exception e) {
                    Logger.error("SyncAdapter", "Unexpected sync exception", e);
                }
                if (cursor.isAfterLast()) break;
             }

          }
          finally {
           Logger.verbose("SyncAdapter","closing cursor");
             cursor.close();
          }

      }

      /**
       * Deletes the raw contacts of this account type whose IDs are in the supplied list.
       * @param rawContactIds IDs of the raw contacts to delete
       */
      private void deleteRawContacts(ArrayList rawContactIds) {

         // Returns early, so no delete is issued for an empty list.
         if (rawContactIds.size() == 0) return;
          boolean firstId = true;
          StringBuilder sb = new StringBuilder();
          sb.append('(');
          // Builds a literal id list, so ids 5 and 9 give the clause "_id in (5,9)"; the ids are
          // numbers and are appended directly.
          for (Iterator iterator = rawContactIds.iterator(); iterator.hasNext();) {
              long id = ((Long)iterator.next()).longValue();
              if (!firstId) {
                  sb.append(',');
              } else {
                  firstId = false;
              }
              sb.append(id);
          }
          sb.append(')');

          Uri rawContactsUri = withSyncAdapterFlag(ContactsContract.RawContacts.CONTENT_URI);
          // The delete is limited by account type only, not by account name.
          final int rawContactsDeleted = resolver.delete(rawContactsUri, ContactsContract.RawContacts.ACCOUNT_TYPE+"=? AND "+ContactsContract.RawContacts._ID+" in "+sb, new String[]{accountType});
          Logger.verbose("SyncAdapter","Deleted raw contacts by id: "+rawContactsDeleted);
      }

      /**
       * Returns true as soon as one of the raw contact's custom data rows holds a number matching
       * the given one, and false when none does. Each row is tested in cheap steps first (same
       * reference, null, equal text), then by a trailing-digit pre-check, and finally by comparing
       * both numbers after toE164OrFallback against the registered number.
       */
      private boolean hasMatchingAlrodorData(long rawContactId, String phoneNumberBeingChecked) {
          boolean matches = false;
          final Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, 
              new String[] { 
                  ContactsContract.Data.DATA3 
              }, 
              "(raw_contact_id=?) AND (mimetype=?)", 
              new String[]{ Long.toString(rawContactId), MIMETYPE }, 
              null
          );

          try {
              // The labelled do-while lets a mismatch jump straight to the loop condition; matches
              // is then false, so the next row is read.
              ROWS: do {
                  // Running out of rows means that no row matched.
                  if (!cursor.moveToNext()) {
                      return false;
                  }
                  PhoneNumberUtils2 utils = phoneUtils;
                  String alrodorNumberBeingChecked = cursor.getString(THRUTUNUMBER_COLUMN_NUMBER);
                  String registeredNumber = this.ownNumber;
                  if (phoneNumberBeingChecked == alrodorNumberBeingChecked)
                      matches = true;
                  else if (phoneNumberBeingChecked == null || alrodorNumberBeingChecked == null)
                      matches = false;
                  else if (phoneNumberBeingChecked.equals(alrodorNumberBeingChecked))
                      matches = true;
                  else {
                      // The pre-check walks back from the end of both strings past characters that
                      // are neither digits nor letters. Differing digits at the compared positions
                      // reject the row without normalising, so "123" against "124" fails on 3
                      // versus 4. A letter in either string ends the pre-check and leaves the
                      // decision to normalisation.
                      int pos1 = phoneNumberBeingChecked.length() - 1;
                      int pos2 = alrodorNumberBeingChecked.length() - 1;
                      if (phoneNumberBeingChecked.length() > 0 && alrodorNumberBeingChecked.length() > 0) {
                          int matchCount = 0;
                          while (pos1 >= 0 && pos2 >= 0 && matchCount < 4) {
                              char character1 = phoneNumberBeingChecked.charAt(pos1);
                              char character2 = alrodorNumberBeingChecked.charAt(pos2);
                              boolean isDigit1 = Character.isDigit(character1);
                              boolean isDigit2 = Character.isDigit(character2);
                              if (isDigit1 && isDigit2) {
                                  if (character1 == character2)
                                      matchCount++;
                                  else {
                                      // Differing digits: this row does not match, try the next one
                                      matches = false;
                                      continue ROWS;
                                  }
                              }
                              else if (Character.isLetter(character1) || Character.isLetter(character2)) {
                                  Logger.info("NumberUtils", "Skipping suffix match due to presence of letters");
                                  break;
                              }
                              else {
                                  if (!isDigit1)
                                      pos1--;

                                  if (!isDigit2)
                                      pos2--;
                              }
                          }
                      }

                      // Reached when the pre-check did not reject the row; the normalised forms
                      // decide the match and so whether the loop stops.
                      String phoneNumber = utils.toE164OrFallback(phoneNumberBeingChecked, registeredNumber);
                      String alrodorNumber = utils.toE164OrFallback(alrodorNumberBeingChecked, registeredNumber);
                      matches = phoneNumber.equals(alrodorNumber);
                  }
              }
              while (!matches);
          }
          finally {
              if (cursor != null)
                  cursor.close();
          }
          // Only reached when the loop ended with matches true.
          return true;
      }

      /**
       * A number that normalises to N for contact 42 gives "N:42", so two spellings that normalise
       * alike collide, while the same number on another contact does not.
       */
      private String buildDataKey(long contactId, String phoneNumber) {
          String normalisedPhoneNumber = phoneUtils.toE164OrFallback(phoneNumber, ownNumber);
          return (new StringBuilder(normalisedPhoneNumber)).append(":").append(contactId).toString();
      }

      /**
       * Lists this account's raw contacts that share an aggregate contact with an earlier row of
       * the cursor. The first raw contact seen for each contact is kept and every later one is
       * returned for deletion. No sort order is given, so which one survives follows the
       * provider's row order.
       */
      private ArrayList findDuplicateRawContacts() {
          ArrayList alrodorDupes_ = new ArrayList();
          Uri rawContactsUri = withSyncAdapterFlag(ContactsContract.RawContacts.CONTENT_URI);
          final Cursor c = resolver.query(rawContactsUri, 
              new String[] { 
                  ContactsContract.RawContacts._ID, 
                  ContactsContract.RawContacts.CONTACT_ID 
              }, 
              "account_type=? AND account_name=? ", 
              new String[]{ accountType, accountName }, 
              null
          );
          try {

              // This index reads the CONTACT_ID column, so seenContacts holds aggregate contact
              // ids, while id below is the raw contact's _ID.
              final int column_rawcontactid = c.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
              final int column_id=c.getColumnIndex(ContactsContract.RawContacts._ID);
              final HashSet seenContacts = new HashSet();
              while (c.moveToNext() ) {

                  long rawContactId = c.getLong(column_rawcontactid);
                  if (seenContacts.contains(rawContactId)) {
                     long id = c.getLong(column_id);
                     Logger.info("SyncAdapter", "Alrodor contact "+id+"  is duplicate");
                     alrodorDupes_.add(id);
                  }
                  else {
                     seenContacts.add(rawContactId);
                  }
              }

          }
          finally {

              c.close();
          }
          return alrodorDupes_;
      }


   /**
    * Runs one full sync for the account: it records the account, stops when no registered number
    * is known, clears out rows in a fixed order, rebuilds through syncPhoneNumbers and logs how
    * long each phase took.
    */
   final void syncAccount(Account account)
   {
        // These overwrite the field defaults, and every query below filters by them.
        this.accountName = account.name;
        this.accountType=account.type;
        Logger.info("SyncAdapter", "Account name: "+this.accountName+", type: "+this.accountType);

        ownNumber = app.getAccount().getPhoneNumber();
       // Normalisation needs the registered number, so without it nothing is deleted or inserted.
       if (ownNumber == null) {
          Logger.warning("SyncAdapter", "Skipping Alrodor contact sync because we don't have a registation.");
          return;
       }
        long start = SystemClock.elapsedRealtime();
         Uri rawContactsUri = withSyncAdapterFlag(ContactsContract.RawContacts.CONTENT_URI);
         // Because of the sync-adapter flag, rows already flagged deleted are removed for good.
         int rows = resolver.delete(rawContactsUri, "(account_type=?) AND (account_name=?) AND (deleted=1)", new String[]{accountType, accountName});

         Logger.verbose("SyncAdapter","Deleted flagged-as-deleted raw Alrodor contacts "+rows);
         long afterDeletedFlagged = SystemClock.elapsedRealtime();
         // Raw contacts written with a different SYNC1 value, or with none, are removed; the IS
         // NULL test is needed because "<>" never holds for NULL in SQL.
         final int n= resolver.delete(
            withSyncAdapterFlag(ContactsContract.RawContacts.CONTENT_URI),
            "(account_type=?) AND (account_name=?) AND (sync1<>? OR sync1 IS NULL)",
            new String[]{accountType, accountName, Integer.toString(VALIDATION_TOKEN)}
         );
         Logger.verbose("SyncAdapter","Deleted old raw alrodor data "+n);
        long afterOldDeleted = SystemClock.elapsedRealtime();
        // Duplicates go before the data checks, so the later steps deal with one raw contact per
        // contact.
        ArrayList dupelist = findDuplicateRawContacts();
        deleteRawContacts(dupelist);
        long afterDuplicates = SystemClock.elapsedRealtime();
        // Removes custom rows when no data row exists whose _id equals their DATA1 and whose DATA1
        // equals their DATA3, which happens when the phone row was deleted or its number changed;
        // syncPhoneNumbers then inserts a fresh row for the current number. The filter is by
        // mimetype only, across all accounts.
        int deleted = resolver.delete(
            withSyncAdapterFlag(ContactsContract.Data.CONTENT_URI),
            ContactsContract.Data.MIMETYPE +
            "=? AND NOT EXISTS (SELECT " +
            ContactsContract.CommonDataKinds.Phone._ID +
            " FROM data AS chalk WHERE chalk." +
            ContactsContract.CommonDataKinds.Phone._ID +
            "=data." +
            ContactsContract.Data.DATA1 +
            " AND " +
            "chalk." + ContactsContract.Data.DATA1 +
            "=data." +
            ContactsContract.Data.DATA3 +
            ')',
            new String[] { MIMETYPE }
            );
        Logger.verbose("SyncAdapter","Deleted mismatched raw alrodor data "+deleted);
        try {
            // Then removes this account's raw contacts that have no data row left at all; an
            // SQLiteException here is logged and the sync goes on.
            deleted = resolver.delete(
                withSyncAdapterFlag(ContactsContract.RawContacts.CONTENT_URI),
                "(account_type=?)and(account_name=?) and not exists (select _id from data as chalk where chalk.raw_contact_id=raw_contacts._id)", 
                new String[]{accountType, accountName});
        }
        catch (SQLiteException e) {
            Logger.error("SyncAdapter", "Hit exception deleting Alrodor raw contacts with no data", e);
        }
        Logger.verbose("SyncAdapter","Deleted orphaned alrodor contacts "+deleted);
         long afterMismatches = SystemClock.elapsedRealtime();
         syncPhoneNumbers();
         long afterUpdate = SystemClock.elapsedRealtime();
         Logger.info("SyncAdapter", "Delete deleted items: "+(afterDeletedFlagged-start)+"ms");
         Logger.info("SyncAdapter", "Delete old items: "+(afterOldDeleted-afterDeletedFlagged)+"ms");
         Logger.info("SyncAdapter", "Delete duped: "+(afterDuplicates-afterOldDeleted)+"ms");
         Logger.info("SyncAdapter", "Delete mismatches: "+(afterMismatches-afterDuplicates)+"ms");
         Logger.info("SyncAdapter", "Update: "+(afterUpdate-afterMismatches)+"ms");
         Logger.info("SyncAdapter", "Total: "+(afterUpdate-start)+"ms");
   }


   private static ContactsServiceFactory helper = new ContactsServiceFactory();

   /**
    * Registered number of the account, set at each sync and used as the reference for every
    * normalisation.
    */
   private String ownNumber;
   /**
    * Custom data kind of the rows this adapter writes: DATA1 the phone row id, DATA2 a label from
    * resources, DATA3 the number.
    */
   private static final String MIMETYPE = "vnd.android.cursor.item/vnd.alrodor";

   /**
    * Written to SYNC1 of every raw contact inserted; at each sync, raw contacts of this account
    * that carry any other value are deleted.
    */
   private static final int VALIDATION_TOKEN = 6;
   /**
    * Maps a contact id to the back-reference index of a raw-contact insert pending in the current
    * batch.
    */
   private final HashMap rawContactIdsByContact = new HashMap();
   /**
    * Keys from buildDataKey that are already queued in the current batch.
    */
   private final HashSet insertedNumbers = new HashSet();

   private final ContactsService app;
   private PhoneNumberUtils2 phoneUtils;
   /**
    * Operations of the batch being built, applied and cleared once per outer pass of
    * syncPhoneNumbers.
    */
   private ArrayList pendingOperations = new ArrayList();

   private final ContentResolver resolver;
   private String accountType = "com.alrodor";
   private String accountName = "standard";
   /**
    * The column order must match the PHONE_NUMBER_COLUMN_* indexes below.
    */
   private static final String PHONE_PROJECTION[] = new String[] { 
       ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 
       ContactsContract.CommonDataKinds.Phone.NUMBER,
       ContactsContract.CommonDataKinds.Phone._ID,
       ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
       ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
   };

   /**
    * Index of DATA3 in the one-column projection of hasMatchingAlrodorData.
    */
   private static final int THRUTUNUMBER_COLUMN_NUMBER = 0;
   private static final int PHONE_NUMBER_COLUMN_RAWCONTACTID = 0;
   private static final int PHONE_NUMBER_COLUMN_NUMBER = 1;
   private static final int PHONE_NUMBER_COLUMN_DATAID = 2;
   private static final int PHONE_NUMBER_COLUMN_CONTACTID = 3;
   private static final int PHONE_NUMBER_COLUMN_NAME = 4;

}
