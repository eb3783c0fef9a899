package com.cysadex.calistoga.service.analytics;

import com.cysadex.calistoga.util.db.ForeignKeyColumn;
import com.cysadex.calistoga.util.db.IndexBuilder;
import com.cysadex.calistoga.util.db.IntegerColumn;
import com.cysadex.calistoga.util.db.PrimaryKeyColumn;
import com.cysadex.calistoga.util.db.TableBuilder;
import com.cysadex.calistoga.util.db.TextColumn;
import com.cysadex.calistoga.util.db.UntypedColumn;

/**
 * All the table and index definitions for building and upgrading the analytics
 * db.  This class is just to help keep everything in one place.
 * 
 */
public interface AnalyticsSchema
{
    /** The table to store the individual events on the device */
    public static final TableBuilder eventsTable = new TableBuilder( "analytics_events" )
            .addColumn( new PrimaryKeyColumn( "_id" ) )
            .addColumn( new IntegerColumn( "date" ) )
            .addColumn( new TextColumn( "name" ) );
    /** Parameters for each event */
    public static final TableBuilder paramsTable = new TableBuilder( "analytics_params" )
            .addColumn( new PrimaryKeyColumn( "_id" ) )
            .addColumn( new ForeignKeyColumn( "event_id", "analytics_events" ) )
            .addColumn( new TextColumn( "key" ) )
            .addColumn( new UntypedColumn( "value" ) );
    
    /** Index to make filtering by key a bit faster */
    public static final IndexBuilder paramsKeyIndex = 
        new IndexBuilder( "analytics_params_key_idx", "analytics_params", "key" );
}
