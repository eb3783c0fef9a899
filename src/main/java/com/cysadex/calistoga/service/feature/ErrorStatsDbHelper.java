/*
 * Creates the version-1 "error_stats.db" SQLite database, with one "errorStats" table built
 * through TableBuilder. The table has one row per (errorType, subType, severity) triple, each
 * holding a count that defaults to 0 and a text data field.
 */
package com.cysadex.calistoga.service.feature;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.db.IntegerColumn;
import com.cysadex.calistoga.util.db.PrimaryKeyColumn;
import com.cysadex.calistoga.util.db.TableBuilder;
import com.cysadex.calistoga.util.db.TextColumn;

public final class ErrorStatsDbHelper extends SQLiteOpenHelper
{
    public ErrorStatsDbHelper(Context context)
    {
        super(context, "error_stats.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        TableBuilder error_stats = new TableBuilder("errorStats");
        
        // ON CONFLICT REPLACE makes an insert of an existing triple delete the old row and store
        // the new one. SQLite therefore does not sum the counts, and the writer must supply the
        // full new count.
        error_stats.addColumn(new PrimaryKeyColumn("_id"))
				   .addColumn(new TextColumn("errorType"))
                   .addColumn(new TextColumn("subType"))
                   .addColumn(new IntegerColumn("severity"))
                   .addColumn(new IntegerColumn("count", 0))
                   .addColumn(new TextColumn("data"))
                   .setTableOptions(",UNIQUE (errorType,subType,severity) ON CONFLICT REPLACE");
        
        Logger.verbose("FeatureDbHelper", "Database command: " + error_stats.createSql());
        db.execSQL(error_stats.createSql());
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
