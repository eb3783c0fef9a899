/*
 * Creates and migrates the history.db schema: three tables plus triggers that keep them
 * consistent. AppHistoryTable holds one row per app event, and RemoteNumHistoryTable maps each app
 * row's _id to a remote number. CallHistoryTable holds one row per distinct number along with its
 * latest event time. The triggers make CallHistoryTable follow RemoteNumHistoryTable inserts,
 * updates and deletes, and cascade deletes from calls to apps to remote numbers. onUpgrade applies
 * column additions and number normalization step by step up to version 4.
 */
package com.cysadex.calistoga.service.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cysadex.calistoga.service.registration.RegistrationStore;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.PhoneNumberUtils2;

/** 
 * A class to assist with database schema creation and maintenance.
 * 
 *
 */
public final class HistoryDbHelper extends SQLiteOpenHelper {

    /**
     * Kept so onUpgrade can read the local number and build a PhoneNumberUtils2.
     */
    private Context context;

    public HistoryDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The factory and version arguments are not used. The helper always opens with the default
        // cursor factory at version 4, which is what onCreate and the upgrade steps target.
        super(context, name, null, 4);
        this.context = context;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        Logger.info("HistoryDBOpenHelper", "Created new history database tables");

        // Each statement is logged verbatim before the identical statements are executed below, so
        // keep both lists in step when changing the schema.
        Logger.verbose("HistoryDBOpenHelper", "create table CallHistoryTable ( _id integer primary key, remoteNumber text unique on conflict ignore, latestEntry integer, contactName, contactPicture) ;");
        Logger.verbose("HistoryDBOpenHelper", "create table AppHistoryTable ( _id integer primary key, intentString text, appName text, packageName text, componentName text, icon blob, shortDesc text, longDesc text, timeStamp integer, flags integer default 0, direction integer default 0) ;");
        Logger.verbose("HistoryDBOpenHelper", "create table RemoteNumHistoryTable ( _id integer primary key, remoteNumber text ) ;");
        Logger.verbose("HistoryDBOpenHelper", "create trigger appDeleteRemoteNum delete on AppHistoryTable begin delete from RemoteNumHistoryTable where ( _id = OLD._id ) ; end ;");
        Logger.verbose("HistoryDBOpenHelper", "create trigger remoteNumAddContact insert on RemoteNumHistoryTable when not exists ( select remoteNumber from CallHistoryTable where ( remoteNumber = NEW.remoteNumber )) begin insert into CallHistoryTable ( remoteNumber ) values ( NEW.remoteNumber ) ; end ;");
        Logger.verbose("HistoryDBOpenHelper", "create trigger remoteNumAddUpdateContact after insert on RemoteNumHistoryTable begin update CallHistoryTable set latestEntry = (select max(timeStamp) from AppHistoryTable, RemoteNumHistoryTable where (AppHistoryTable._id = RemoteNumHistoryTable._id ) AND ( remoteNumber = NEW.remoteNumber) ) where (remoteNumber = NEW.remoteNumber); end ;");
        Logger.verbose("HistoryDBOpenHelper", "create trigger remoteNumUpdateAddContact update on RemoteNumHistoryTable when not exists ( select remoteNumber from CallHistoryTable where ( remoteNumber = NEW.remoteNumber )) begin insert into CallHistoryTable ( remoteNumber ) values ( NEW.remoteNumber ) ; end ;");
        Logger.verbose("HistoryDBOpenHelper", "create trigger remoteNumDeleteContact after delete on RemoteNumHistoryTable when not exists ( select remoteNumber from RemoteNumHistoryTable where ( remoteNumber = OLD.remoteNumber )) begin delete from CallHistoryTable where ( remoteNumber = OLD.remoteNumber ) ; end ;");
        Logger.verbose("HistoryDBOpenHelper", "create trigger remoteNumUpdateDeleteContact after update on RemoteNumHistoryTable when not exists ( select remoteNumber from RemoteNumHistoryTable where ( remoteNumber = OLD.remoteNumber )) begin delete from CallHistoryTable where ( remoteNumber = OLD.remoteNumber ) ; end ;");
        Logger.verbose("HistoryDBOpenHelper", "create trigger contactDeleteApp delete on CallHistoryTable begin delete from AppHistoryTable where ( _id in ( select _id from RemoteNumHistoryTable where remoteNumber = OLD.remoteNumber ) ) ; end ;");

        // remoteNumber is unique with ON CONFLICT IGNORE, so a second insert of the same number is
        // silently dropped. The tables are created before the triggers that name them.
        db.execSQL("create table CallHistoryTable ( _id integer primary key, remoteNumber text unique on conflict ignore, latestEntry integer, contactName, contactPicture) ;");
        // flags defaults to 0. The provider treats bit 0 as marking entries whose intent data file
        // is deleted along with the row.
        db.execSQL("create table AppHistoryTable ( _id integer primary key, intentString text, appName text, packageName text, componentName text, icon blob, shortDesc text, longDesc text, timeStamp integer, flags integer default 0, direction integer default 0) ;");
        // The provider sets _id here to the _id of the matching AppHistoryTable row.
        db.execSQL("create table RemoteNumHistoryTable ( _id integer primary key, remoteNumber text ) ;");
        // Deleting an app row removes its remote number row, which can then fire
        // remoteNumDeleteContact.
        db.execSQL("create trigger appDeleteRemoteNum delete on AppHistoryTable begin delete from RemoteNumHistoryTable where ( _id = OLD._id ) ; end ;");
        // Runs before each insert, the default timing, and adds the number to CallHistoryTable
        // only if it is not there yet.
        db.execSQL("create trigger remoteNumAddContact insert on RemoteNumHistoryTable when not exists ( select remoteNumber from CallHistoryTable where ( remoteNumber = NEW.remoteNumber )) begin insert into CallHistoryTable ( remoteNumber ) values ( NEW.remoteNumber ) ; end ;");
        // After each insert, latestEntry becomes the largest timeStamp among app rows linked to
        // the new number. The app row must already exist for its time to count.
        db.execSQL("create trigger remoteNumAddUpdateContact after insert on RemoteNumHistoryTable begin update CallHistoryTable set latestEntry = (select max(timeStamp) from AppHistoryTable, RemoteNumHistoryTable where (AppHistoryTable._id = RemoteNumHistoryTable._id ) AND ( remoteNumber = NEW.remoteNumber) ) where (remoteNumber = NEW.remoteNumber); end ;");
        // Changing a row's number adds a CallHistoryTable row for the new number if needed.
        db.execSQL("create trigger remoteNumUpdateAddContact update on RemoteNumHistoryTable when not exists ( select remoteNumber from CallHistoryTable where ( remoteNumber = NEW.remoteNumber )) begin insert into CallHistoryTable ( remoteNumber ) values ( NEW.remoteNumber ) ; end ;");
        // After a delete, the CallHistoryTable row goes only when no remaining
        // RemoteNumHistoryTable row carries the old number. For example, deleting one of two rows
        // for a number keeps the call row.
        db.execSQL("create trigger remoteNumDeleteContact after delete on RemoteNumHistoryTable when not exists ( select remoteNumber from RemoteNumHistoryTable where ( remoteNumber = OLD.remoteNumber )) begin delete from CallHistoryTable where ( remoteNumber = OLD.remoteNumber ) ; end ;");
        // Applies the same clean-up after an update, so renaming the last row that holds a number
        // retires that number's call row.
        db.execSQL("create trigger remoteNumUpdateDeleteContact after update on RemoteNumHistoryTable when not exists ( select remoteNumber from RemoteNumHistoryTable where ( remoteNumber = OLD.remoteNumber )) begin delete from CallHistoryTable where ( remoteNumber = OLD.remoteNumber ) ; end ;");
        // Deleting a call row deletes every app row linked to its number, and appDeleteRemoteNum
        // then removes their remote number rows.
        db.execSQL("create trigger contactDeleteApp delete on CallHistoryTable begin delete from AppHistoryTable where ( _id in ( select _id from RemoteNumHistoryTable where remoteNumber = OLD.remoteNumber ) ) ; end ;");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info("HistoryDBOpenHelper", "Upgrading database version from " + oldVersion + " to " + newVersion);

        // A downgrade discards all history. Dropping the tables also drops their triggers, and
        // onCreate rebuilds everything empty.
        if (oldVersion > newVersion) {
            db.execSQL("drop table CallHistoryTable;");
            db.execSQL("drop table AppHistoryTable;");
            db.execSQL("drop table RemoteNumHistoryTable;");
            onCreate(db);
        } else if (oldVersion < newVersion) {

            /* Version 1 is not a valid target version */
            if (newVersion == 1) {
                throw new RuntimeException("Encountered unexpected database version (1)");
            }

            // Each step raises oldVersion when it finishes, so the next step runs after it.
            // Upgrading from 1 adds flags and direction, then icon, then normalizes numbers, in
            // that order.
            if (oldVersion < 2) {
                Logger.error("HistoryDBOpenHelper", "Upgrading database from version " + oldVersion + " to version 2");
                String alterSQL = "ALTER TABLE AppHistoryTable ADD COLUMN flags integer default 0;";
                Logger.error("HistoryDBOpenHelper", "Running alter SQL: " + alterSQL);
                db.execSQL(alterSQL);
                alterSQL = "ALTER TABLE AppHistoryTable ADD COLUMN direction integer default 0;";
                Logger.error("HistoryDBOpenHelper", "Running alter SQL: " + alterSQL);
                db.execSQL(alterSQL);

                // update the oldVersion number
                oldVersion = 2;
            }

            if (oldVersion < 3) {
                Logger.error("HistoryDBOpenHelper", "Upgrading database from version " + oldVersion + " to version 3");
                String alterSQL = "ALTER TABLE AppHistoryTable ADD COLUMN icon blob;";
                Logger.error("HistoryDBOpenHelper", "Running alter SQL: " + alterSQL);
                db.execSQL(alterSQL);

                // update the oldVersion number
                oldVersion = 3;
            }

            if (oldVersion < 4) {
                Logger.error("HistoryDBOpenHelper", "Upgrading database from version " + oldVersion + " to version 4");

                // Normalize each distinct number in RemoteNumHistoryTable.
                Cursor cursor = db.query(true, "RemoteNumHistoryTable",
                        new String[] {"remoteNumber"} /* columns */,
                        null /* selection */,
                        null /* selectionArgs */,
                        null /* groupBy */,
                        null /* having */,
                        null /* orderBy */,
                        null);
  
                // The cursor over distinct numbers is read before the transaction starts. The
                // updates run inside the transaction and commit together only if
                // setTransactionSuccessful is reached. Any exception is printed rather than
                // rethrown, which rolls back the updates while the upgrade still returns normally.
                db.beginTransaction();
  
                try {
                    // An empty table skips the loop and commits nothing.
                    if (cursor.moveToFirst()) {
                        // Go through each row and change it if needed.
                        RegistrationStore regStore = new RegistrationStore(context);
                        // The local number from RegistrationStore is passed as the second argument
                        // of every toE164OrFallback call, as the provider does with
                        // ContactDetails.getLocalNumber when inserting.
                        String myNumber = regStore.getCellularPhoneNumber();
                        PhoneNumberUtils2 pnu = new PhoneNumberUtils2(context);
  
                        String remoteNumber;
                        String normalizedRemoteNumber;
                        // One ContentValues and one argument array are reused for every row, and
                        // each is overwritten before its update.
                        ContentValues columnsToUpdate = new ContentValues();
                        final String selection = "remoteNumber = ?";
                        String [] selectionArgs = new String [1];
  
                        Logger.verbose("HistoryDBOpenHelper", "My number is " + myNumber);
  
                        do {
                            remoteNumber = cursor.getString(0);
                            normalizedRemoteNumber = pnu.toE164OrFallback(remoteNumber, myNumber);
  
                            Logger.verbose("HistoryDBOpenHelper", "Remote Num is " + remoteNumber + ", normalized num is " + normalizedRemoteNumber);
  
                            // Only update numbers that actually change.
                            if (!remoteNumber.equals(normalizedRemoteNumber)) {
                                Logger.verbose("HistoryDBOpenHelper", "...updating");
                                columnsToUpdate.put("remoteNumber", normalizedRemoteNumber);
                                selectionArgs[0] = remoteNumber;
                                // Updating every row that holds the old number fires the update
                                // triggers. The new number gets a CallHistoryTable row if it lacks
                                // one, and the old number's call row is deleted once no row
                                // carries it. For example, two rows holding A that normalize to B
                                // both become B, A's call row goes, and contactDeleteApp then
                                // finds no app rows under A.
                                db.update("RemoteNumHistoryTable", columnsToUpdate, selection, selectionArgs);
                            }
  
                        } while (cursor.moveToNext());
                    }
      
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    db.endTransaction();
                }

            }
            // If version number is too high, complain loudly
            if (newVersion > 4) {
                // This check runs after the steps, so an unexpected newVersion above 4 applies
                // every known step and then throws, which fails the database open.
                throw new RuntimeException("Encountered higher database version (" + newVersion + ") than expected (4)");
            }
        }
    }
}
