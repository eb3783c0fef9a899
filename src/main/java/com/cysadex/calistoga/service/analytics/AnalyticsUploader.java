package com.cysadex.calistoga.service.analytics;

import android.database.sqlite.SQLiteCursor;
import android.os.Build;

import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.PhoneNumberUtils2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Manages the upload of analytics data to the server.  This will upload to
 * the server depending on how many events are queued for upload.  It also
 * removes data from the database once it's been posted.
 * 
 */
public final class AnalyticsUploader 
{    
    private AnalyticsDbAdapter database;
    private AnalyticsHttpLayer uploader;
    private PhoneNumberUtils2 simInfo;
    
    public AnalyticsUploader( AnalyticsDbAdapter database, AnalyticsHttpLayer uploader, PhoneNumberUtils2 simInfo )
    {
        this.database = database;
        this.uploader = uploader;
        this.simInfo = simInfo;
    }

    /**
     * Converts byte[] to a String. Leaves any other types unchanged.
     * The bytes are converted to chars using an ISO-8859-1 encoding, which
     * maps each byte to one char.
     */
    private static Object blobToString(Object value){
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            char[] chars = new char[bytes.length];

            for (int i = 0; i < bytes.length; i++) {
                // Masking keeps each byte in 0..255, so byte 0xE9 (-23) becomes char 233 rather
                // than a negative value.
                chars[i] = (char) (bytes[i] & 0xFF); // ISO-8859-1
            }

            value = new String(chars);
        }
        return value;
    }
    
    /**
     * Builds the JSON payload for the events in the cursor.
     * 
     * @param cursor the cursor containing rows of (param _id, event _id, event name, event timestamp, param key, param value)
     *               Each param is repeated on a separate row along with duplicates of the rest of the event data.
     * @param uuid the installation UUID
     * @param simCountry the SIM country, or null
     * @return the string version of this event to upload
     */
    private static String  buildJsonPayload( SQLiteCursor cursor,
            String uuid,
            String simCountry) throws JSONException
    {
        /*
         * Build the top level object.
         */
        JSONStringer json = new JSONStringer();
        json.object();

        /*
         * Add the global information
         */        
        if ( simCountry != null )
        {
            json.key( "simcountry" );
            json.value( simCountry );
        }      
        
        if ( uuid != null )
        {
            json.key( "uuid" );
            json.value( uuid );
        }
        
        /*
         * Add the device and OS information.
         */
        json.key( "device" );
        json.object();
        json.key( "board" ).value( Build.BOARD );
        json.key( "brand" ).value( Build.BRAND );
        json.key( "cpu_abi" ).value( Build.CPU_ABI );
        json.key( "device" ).value( Build.DEVICE );
        json.key( "display" ).value( Build.DISPLAY );
        json.key( "fingerprint" ).value( Build.FINGERPRINT );
        json.key( "host" ).value( Build.HOST );
        json.key( "id" ).value( Build.ID );
        json.key( "manufacturer" ).value( Build.MANUFACTURER );
        json.key( "model" ).value( Build.MODEL );
        json.key( "product" ).value( Build.PRODUCT );
        json.key( "tags" ).value( Build.TAGS );
        json.key( "type" ).value( Build.TYPE );
        json.key( "user" ).value( Build.USER );
        json.endObject();
        json.key( "sdk" );
        json.object();
        json.key( "int_version" ).value( Build.VERSION.SDK_INT );
        json.key( "release" ).value( Build.VERSION.RELEASE );
        json.endObject();
        
        /* 
         * Build up the the events array
         */
        Long lastEvent = null; // Null isn't an event ID
        json.key( "events" );
        json.array();
        // Each event's rows are adjacent because they are ordered by event id, so a change of id
        // starts a new object. The previous object closes when a new id appears, and the last one
        // closes on isLast. An empty cursor gives an empty events array.
        while ( cursor.moveToNext() )
        {
            Long eventId = cursor.getLong( 1 );
            if ( !eventId.equals( lastEvent ) )
            {
                // On the first row there is no open event to close.
                if ( !cursor.isFirst() )
                {
                    // Close up the previous element
                    json.endObject();
                }
                
                // Build up the event
                json.object();
                json.key( "id" ).value( cursor.getLong( 1 ) );
                json.key( "name" ).value( cursor.getString( 2 ) );
                json.key( "time" ).value( cursor.getLong( 3 ) );
            }
            
            // ... and add the parameter.  We need to know the right type...
            json.key( cursor.getString( 4 ) );
            // The type is checked per row. INTEGER becomes Long, REAL becomes Double, BLOB becomes
            // a String with one char per byte, and NULL is written as JSON null.
            final Object value = cursor.isBlob( 5 ) ? cursor.getBlob( 5 ) :
                cursor.isLong( 5 ) ? Long.valueOf( cursor.getLong( 5 ) ) :
                cursor.isFloat( 5 ) ? Double.valueOf( cursor.getDouble( 5 ) ) :
                cursor.isString( 5 ) ? cursor.getString( 5 ) : null;
            json.value( blobToString( value ));
            if ( cursor.isLast() )
            {
                // Close off the last element
                json.endObject();
            }                
            
            // Remember which event this row belonged to
            lastEvent = eventId;
        }
        json.endArray();
        
        // Finish off!
        json.endObject();
        return json.toString();
    }
    
    /**
     * Uploads pending analytics in batches while more than 10 events are
     * stored, or while any are stored if forced, up to 10 batches.
     */
    public final void uploadPending( boolean shutdown, String uuid ) throws JSONException, IOException
    {
        // Check for whether to send analytics
        Logger.info( "AnalyticsUploader", "Checking whether we should upload analytics.  Forced: " + shutdown );
        
        // Allow multiple loops here in case we've got a backlog of events
        // in the database, but limit the number of upload attempts.
        int maxAttempts = 10;
        int attempts = 0;
        // Counted once before the loop and again after each deletion.
        int numEvents = database.countEvents();
        // At most 10 rounds of up to 100 events each, so one call uploads at most 1000 events.
        // Without shutdown, 10 or fewer stored events are left for later.
        while ((( numEvents > 10 ) ||
               ( numEvents > 0 && shutdown )) && attempts < maxAttempts )
        {
            attempts++;
            
            // Get the events
            SQLiteCursor cursor = database.queryPendingEvents();
            String json;
            long lastId;
            try
            {
                // Build up the JSON
                String simCountry = null;
                try {
                    simCountry = simInfo.getSimCountryCode();
                } catch (Exception e) {
                    // The SIM country is optional, carry on without it
                    Logger.error( "AnalyticsUploader", "Failed to get SIM country", e );
                }
                
                json = buildJsonPayload( cursor, uuid, simCountry );
                
                // Get the last event id
                if ( cursor.moveToLast() )
                {
                    // Rows are ordered by event id, so the last row holds the highest id in this
                    // batch. It is read before the cursor closes. Rows up to it are deleted only
                    // after postPayload returns; an exception from that call leaves them stored.
                    lastId = cursor.getLong( 1 );
                }
                else
                {
                    // A positive count with an empty result means the counted events have no
                    // parameter rows, since the query joins the two tables. The method returns
                    // without deleting anything.
                    Logger.warning( "AnalyticsUploader", "Empty cursor after check!" );
                    
                    // Probably a good idea to stop - we didn't expect that!
                    return;
                }
            }
            finally
            {
                // The cursor is closed even when building the JSON throws; JSONException still
                // reaches the caller.
                cursor.close();
            }
            
            // Make the request
            uploader.postPayload( json );
            
            // This will hopefully remove a fair amount of the large
            // byte array if we just did a big payload...
            System.gc();
            
            // ... and delete the rows that we've now uploaded
            database.deleteEventsUpTo( lastId );
            
            // Update our counts for the next iteration
            numEvents = database.countEvents();
        }
        // Zero attempts means the threshold was not met on the first count.
        if ( attempts == 0 )
        {
            Logger.info( "AnalyticsUploader", "Not enough analytics to upload, skipping." );
        }
    }
}
