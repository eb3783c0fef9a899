/*
 * Defines the webplugins table as a TableBuilder whose createSql and dropSql WebPluginDbHelper
 * runs, and WebLauncherFactory reads columns by these same names.
 */
package com.cysadex.calistoga.launchers.web;

import com.cysadex.calistoga.util.db.BlobColumn;
import com.cysadex.calistoga.util.db.BooleanColumn;
import com.cysadex.calistoga.util.db.IntegerColumn;
import com.cysadex.calistoga.util.db.PrimaryKeyColumn;
import com.cysadex.calistoga.util.db.TableBuilder;
import com.cysadex.calistoga.util.db.TextColumn;

/**
 * Because name is unique, WebPluginDatabase.insert, which calls replace, overwrites any plugin of
 * the same name; data1 holds the URL for type 1 rows.
 */
public final class WebPluginSchema {
	/**
	 * The database table containing a list of all configured web plugins
	 */
	public static final TableBuilder pluginTable = new TableBuilder("webplugins")
		.addColumn(new PrimaryKeyColumn("_id"))
		.addColumn(new TextColumn("name").setUnique())
		.addColumn(new TextColumn("label"))
		.addColumn(new IntegerColumn("type"))
		.addColumn(new BlobColumn("button"))
		.addColumn(new BooleanColumn("incl_location", false))
		.addColumn(new BooleanColumn("incl_numbers", false))
		.addColumn(new TextColumn("auth_msg"))
		.addColumn(new TextColumn("conf_msg"))
		// Type-dependent columns
		.addColumn(new TextColumn("data1"))
		.addColumn(new TextColumn("data2"));
}
