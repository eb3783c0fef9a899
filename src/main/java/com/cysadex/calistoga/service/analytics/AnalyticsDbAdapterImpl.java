package com.cysadex.calistoga.service.analytics;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;
import android.location.Location;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.cysadex.calistoga.util.DateUtils2;
import com.cysadex.calistoga.util.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SQLite backed implementation of AnalyticsDbAdapter.
 *
 */
public final class AnalyticsDbAdapterImpl
    implements AnalyticsDbAdapter
{
    /** The context from which this is used */
    private AnalyticsClient context;

    /** Our handle on the db helper */
    private AnalyticsOpenHelper dbHelper;

    /** Our database, or null if it isn't open */
    private SQLiteDatabase database;

    /** The app version code */
    private int versionCode = -1;

    /** The app package name */
    private String packageName;

    /** The app version name */
    private String versionName = "Unknown";

    /**
     * Reads the package name and version once. If the lookup fails, versionCode stays -1 and
     * versionName stays "Unknown", and those values are still stored with every event.
     */
    public AnalyticsDbAdapterImpl( AnalyticsClient context )
    {
        Logger.info( "AnalyticsDbAdapterImpl", "New analytics DbAdapter" );

        // Cache required context references
        this.context = context;

        // Things we need from the PackageManager
        PackageManager pm = context.getPackageManager();
        packageName = context.getPackageName();
        try
        {
            PackageInfo pi = pm.getPackageInfo( packageName, 0 );
            versionCode = pi.versionCode;
            versionName = pi.versionName;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            Logger.error( "AnalyticsDbAdapterImpl", "Failed to get package info", e );
        }
    }

    /**
     * Coordinates are rounded to multiples of 1 / COORD_FUDGE (0.18) degrees.
     */
    private static final double COORD_FUDGE = 5.555555555555555;
    /**
     * Snaps a coordinate to the nearest multiple of 0.18 degrees. For 51.5: 51.5 * 5.5556 =
     * 286.11, which rounds to 286, and 286 / 5.5556 = 51.48.
     */
    private static double roundCoordinate( final double d )
    {
        return Math.round( d * COORD_FUDGE ) / COORD_FUDGE;
    }

    /**
     * Counts the number of rows in the specified table.
     * 
     * @param tableName table to count
     * @return the number of rows
     */
    private int countRows( String tableName )
    {
        // Opens the database if needed, so counting still works after close().
        Cursor cursor = openWritableDb().query( tableName, new String[] { "COUNT(*)" },
                null, null, null, null, null );
        try
        {
            if ( cursor.moveToFirst() )
            {
                int count = cursor.getInt( 0 );
                Logger.verbose( "AnalyticsDbAdapterImpl", "There are " + count + " records in "
                        + tableName );
                return count;
            }
            else
            {
                Logger.warning( "AnalyticsDbAdapterImpl", "Failed to move to first entry of count query" );
            }
        }
        finally
        {
            cursor.close();
        }

        // Reached only when the count query returned no row; callers see the same 0 as for an
        // empty table.
        return 0;
    }

    /**
     * Inserts a new row into the events table.  The date, name and key/value
     * pairs in 'args' are used.
     * 
     * @param values reusable content values object
     * @param args the database entries
     * @return the new row id
     */
    private long insertEvent( long date,
            String name,
            ContentValues values,
            Object... args )
    {
        // values is shared with insertParam, so it must be cleared before each insert or stale
        // columns would carry over.
        values.clear();
        values.put( "date", date );
        values.put( "name", name );
        long id = openWritableDb().insert( "analytics_events", null, values );

        // args is read as key/value pairs, with keys passed through String.valueOf. A trailing
        // unpaired element is ignored, and fewer than two elements add no parameters. For ("a", 1,
        // "b") only a=1 is stored.
        for ( int i = 0; i + 1 < args.length; i += 2 )
            insertParam( id, String.valueOf( args[ i ] ), args[ i + 1 ], values );
        return id;
    }

    /**
     * Inserts a new row into the params table.  The actual data type of the
     * object determines the database representation.  The SQLite data type is 
     * dynamic and automatically tracked along with the value.
     * 
     * @param eventId the event id
     * @param key the parameter name
     * @param value the value or null for an empty value
     * @param values reusable content values object
     */
    private void insertParam( long eventId,
            String key,
            Object value,
            ContentValues values )
    {
        // A null value adds no row at all, so the key is absent rather than stored as NULL.
        if ( value == null )
            return;

        values.clear();
        values.put( "event_id", eventId );
        values.put( "key", key );

        // Integer types are widened to long and Float to double. The uploader reads these back as
        // Long and Double.
        if ( value instanceof Integer || value instanceof Short
                || value instanceof Long || value instanceof Byte )
        {
            values.put( "value", ( (Number) value ).longValue() );
        }
        else if ( value instanceof Double || value instanceof Float )
        {
            values.put( "value", ( (Number) value ).doubleValue() );
        }
        else if ( value instanceof byte[] )
        {
            values.put( "value", (byte[]) value );
        }
        else if ( value instanceof Boolean )
        {
            values.put( "value", (Boolean) value );
        }
        else if ( value instanceof Throwable )
        {
            // Exceptions are stored as their full printed stack trace.
            Throwable ex = (Throwable) value;
            StringWriter sw = new StringWriter();
            ex.printStackTrace( new PrintWriter( sw ) );
            values.put( "value", sw.toString() );
        }
        else
        {
            // Any other type, including String, is stored as its String.valueOf text.
            values.put( "value", String.valueOf( value ) );
        }
        openWritableDb().insert( "analytics_params", null, values );
    }

    /**
     * Opens the database on first use and caches it in 'database' until close(), so later calls
     * reuse the same instance.
     */
    private SQLiteDatabase openWritableDb()
    {
        if ( database == null )
        {
            // A helper can be left with no database when an earlier open failed, so it is closed
            // before being replaced.
            if ( dbHelper != null )
            {
                // Close any helper left over from before
                try
                {
                    dbHelper.close();
                }
                catch ( Exception e )
                {
                    Logger.error( "AnalyticsDbAdapterImpl", "Failed to close unexpectedly-open DB", e );
                }
            }

            dbHelper = new AnalyticsOpenHelper( context );
            try
            {
                database = dbHelper.getWritableDatabase();
            }
            catch ( Exception e )
            {
                // Rather than leaving the user completely stuck, just delete
                // the database and start again.
                Logger.error( "AnalyticsDbAdapterImpl", "Exception opening analytics DB, deleting it.", e );
                // Deleting the file discards all stored analytics, and the retry creates fresh
                // tables through onCreate. A second failure is not caught and reaches the caller.
                context.deleteDatabase( AnalyticsConstants.DATABASE_NAME );
                database = dbHelper.getWritableDatabase();
            }
        }
        return database;
    }

    /**
     * Used only to finish a transaction. It must not open a new database, because that one would
     * have no transaction to end.
     */
    private SQLiteDatabase requireDb()
    {
        if ( database == null )
            throw new SQLiteMisuseException( "Database wasn't open" );
        return database;
    }

    @Override
    public final long addEvent( AnalyticsEvent event )
    {
        Logger.verbose( "AnalyticsDbAdapterImpl", "Inserting an event" );

        // Insert the event and the arguments
        ContentValues values = new ContentValues();
        // event.arguments is passed as the varargs array, so it must hold alternating keys and
        // values.
        long eventId = insertEvent( event.timestamp, event.eventName, values,
                event.arguments );

        // Add additional info from location
        if ( event.location != null )
        {
            Location loc = event.location;
            // Coordinates are coarsened to 0.18-degree steps before storage; the fix time is
            // stored as given.
            double longitude = roundCoordinate( loc.getLongitude() );
            double latitude = roundCoordinate( loc.getLatitude() );
            insertParam( eventId, "longitude", longitude, values );
            insertParam( eventId, "latitude", latitude, values );
            insertParam( eventId, "location time", loc.getTime(), values );
        }

        // Generic information about the event
        insertParam( eventId, "ConnectionMode", event.priority, values );
        insertParam( eventId, "operator", event.networkOperator, values );
        insertParam( eventId, "operator name", event.carrierName, values );
        insertParam( eventId, "connection", event.networkType, values );
        insertParam( eventId, "user", event.sessionId, values );

        // Phone state
        insertParam( eventId, "context", event.contextName, values );

        // Application version
        insertParam( eventId, "version code", versionCode, values );
        insertParam( eventId, "version name", versionName, values );

        // Cell location
        if ( event.cellLocation != null )
        {
            // Cell location types other than GSM and CDMA add no parameters.
            if ( event.cellLocation instanceof GsmCellLocation )
            {
                GsmCellLocation loc = (GsmCellLocation) event.cellLocation;
                insertParam( eventId, "GSM LAC", loc.getLac(), values );
                insertParam( eventId, "GSM CID", loc.getCid(), values );
            }
            else if ( event.cellLocation instanceof CdmaCellLocation )
            {
                // Only record the values which are available
                CdmaCellLocation loc = (CdmaCellLocation) event.cellLocation;
                // -1 marks a CDMA field as unavailable, so such fields are left out.
                if ( loc.getBaseStationId() != -1 )
                    insertParam( eventId, "CDMA base", loc.getBaseStationId(), values );
                if ( loc.getNetworkId() != -1 )
                    insertParam( eventId, "CDMA net", loc.getNetworkId(), values );
                if ( loc.getSystemId() != -1 )
                    insertParam( eventId, "CDMA sys", loc.getSystemId(), values );
                // Integer.MAX_VALUE marks an unavailable base station position. Both coordinates
                // must be present, or neither is stored.
                if (( loc.getBaseStationLatitude() != Integer.MAX_VALUE ) && ( loc.getBaseStationLongitude() != Integer.MAX_VALUE ))
                {
                    insertParam( eventId, "CDMA base lat", loc.getBaseStationLatitude(), values );
                    insertParam( eventId, "CDMA base long", loc.getBaseStationLongitude(), values );
                }
            }
        }
        return eventId;
    }
    
    @Override
    public final SQLiteCursor queryPendingEvents()
    {
        // Returns one row per parameter for the first MAX_BATCH_SIZE events by _id; events with no
        // parameter rows are not returned. Rows are ordered by event id then key, so each event's
        // rows are adjacent, which buildJsonPayload relies on. The caller must close the cursor.
        return (SQLiteCursor)openWritableDb().rawQuery(
                "SELECT analytics_params._id AS _id," +
                "analytics_events._id AS event_id," +
                "analytics_events.name," +
                "analytics_events.date," +
                "analytics_params.key," +
                "analytics_params.value " +
                "FROM analytics_events,analytics_params " +
                "WHERE analytics_params.event_id=analytics_events._id AND " +
                "event_id IN (" +
                "SELECT _id FROM analytics_events ORDER BY _id LIMIT " + AnalyticsConstants.MAX_BATCH_SIZE +
                ") ORDER BY analytics_events._id,analytics_params.key;", null );
    }

    @Override
    public final void deleteEventsUpTo( long lastId )
    {
        Logger.info( "AnalyticsDbAdapterImpl", "Deleting events up to id " + lastId );
        // Includes lastId itself. The delete trigger created in AnalyticsOpenHelper removes the
        // matching parameter rows.
        openWritableDb().delete( "analytics_events", "_id<=?", new String[] { Long.toString( lastId ) } );
    }

    @Override
    public final int countEvents()
    {
        return countRows( "analytics_events" );
    }

    @Override
    public final void close()
    {
        Logger.verbose( "AnalyticsDbAdapterImpl", "Closing any open database" );
        // Clearing both fields makes the next openWritableDb call build a new helper and reopen. A
        // second close() does nothing.
        if ( dbHelper != null )
        {
            Logger.verbose( "AnalyticsDbAdapterImpl", "Closing " + dbHelper );
            dbHelper.close();
            dbHelper = null;
            database = null;
        }
    }

    @Override
    public final void dump()
    {
        Logger.info( "AnalyticsDbAdapterImpl", ">>>>>>>>>>>>>> Starting analytics dump >>>>>>>>>>>>>>" );

        // Get all the event details as we go.
        SQLiteDatabase db = openWritableDb();
        // Events are listed oldest first by date, each followed by its parameters sorted by key.
        // One extra query runs per event.
        Cursor cursor = db.query( "analytics_events", null, null, null, null, null, "date" );
        int idIndex = cursor.getColumnIndex( "_id" );
        int nameIndex = cursor.getColumnIndex( "name" );
        int dateIndex = cursor.getColumnIndex( "date" );

        // Write each event separately
        StringBuilder sb = new StringBuilder();
        while ( cursor.moveToNext() )
        {
            sb.setLength( 0 );
            sb.append( "Event @ " );
            sb.append( DateUtils2.formatTimestamp( cursor.getLong( dateIndex ) ) );
            sb.append( " '" ).append( cursor.getString( nameIndex ) ).append( "'" );

            // Get the parameters
            Cursor cursor2 = db.query( "analytics_params",
                    null,
                    "event_id = ?",
                    new String[] { cursor.getString( idIndex ) },
                    null, null, "key" );
            int keyIndex = cursor2.getColumnIndex( "key" );
            int valueIndex = cursor2.getColumnIndex( "value" );
            while ( cursor2.moveToNext() )
            {
                sb.append( " '" ).append( cursor2.getString( keyIndex ) );
                sb.append( "'='" ).append( cursor2.getString( valueIndex ) ).append( "'" );
            }
            cursor2.close();
            Logger.info( "AnalyticsDbAdapterImpl", sb.toString() );
        }

        cursor.close();
        Logger.info( "AnalyticsDbAdapterImpl", "<<<<<<<<<<<<<< Finished analytics dump <<<<<<<<<<<<<<" );
    }

    @Override
    public final void beginTransaction()
    {
        // Opens the database if needed. endTransaction and setTransactionSuccessful then require
        // it to still be open, so close() must not run in between.
        openWritableDb().beginTransaction();
    }

    @Override
    public final void endTransaction()
    {
        requireDb().endTransaction();
    }

    @Override
    public final void setTransactionSuccessful()
    {
        requireDb().setTransactionSuccessful();
    }
}
