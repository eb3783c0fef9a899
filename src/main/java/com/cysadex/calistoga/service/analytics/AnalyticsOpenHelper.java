package com.cysadex.calistoga.service.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cysadex.calistoga.util.Logger;

/**
 * Helper to make sure the database is opened with the right version.
 * 
 */
public final class AnalyticsOpenHelper 
    extends SQLiteOpenHelper
{
    public AnalyticsOpenHelper( Context context )
    {
        super( context, AnalyticsConstants.DATABASE_NAME, null, AnalyticsConstants.DATABASE_VERSION );
    }

    @Override
    public final void onCreate( SQLiteDatabase db )
    {
        Logger.info( "AnalyticsOpenHelper", "Creating analytics database at version "
                + AnalyticsConstants.DATABASE_VERSION );
        
        db.beginTransaction(); 
        try 
        {
            // Both tables are created before the index on key and the trigger that refers to them.
            db.execSQL( AnalyticsSchema.eventsTable.createSql() );
            db.execSQL( AnalyticsSchema.paramsTable.createSql() );
            db.execSQL( AnalyticsSchema.paramsKeyIndex.createSql() );
            
            // Trigger to delete the entries as the events are deleted
            db.execSQL( "CREATE TRIGGER analytics_params_delete_trigger BEFORE DELETE ON analytics_events" +
                " FOR EACH ROW BEGIN DELETE FROM analytics_params WHERE event_id= OLD._id; END;" );
            
            db.setTransactionSuccessful();
        } 
        finally 
        {            
            db.endTransaction();
        }
    }

    @Override
    public final void onUpgrade( SQLiteDatabase db, int oldVersion,
                           int newVersion )
    {
        // Drop the old tables and create them again at the latest version.  
        // Any analytics still stored in the old database are lost.
        Logger.info( "AnalyticsOpenHelper", "Deleting analytics database at version "
                + oldVersion + " recreating at version " + newVersion );
        
        db.beginTransaction(); 
        try 
        {
            // Dropped in reverse order of creation: the index, then params, which refers to
            // events, then events. The delete trigger goes away with analytics_events.
            db.execSQL( AnalyticsSchema.paramsKeyIndex.dropSql() );
            db.execSQL( AnalyticsSchema.paramsTable.dropSql() );
            db.execSQL( AnalyticsSchema.eventsTable.dropSql() );
            // onCreate runs its own transaction nested inside this one. Both must succeed for the
            // upgrade to commit.
            onCreate( db );
            
            db.setTransactionSuccessful();
        } 
        finally 
        {            
            db.endTransaction();
        }
    }
}
