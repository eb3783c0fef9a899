package com.cysadex.calistoga.service.smssend;

import com.cysadex.calistoga.util.db.IntegerColumn;
import com.cysadex.calistoga.util.db.PrimaryKeyColumn;
import com.cysadex.calistoga.util.db.TableBuilder;
import com.cysadex.calistoga.util.db.TextColumn;

public final class SendItemsSchema {
	
	/**
	 * destnum is the only NOT NULL column besides the key. state, the attempt counters and flags
	 * default to 0, so a row inserted without a state is in state 0.
	 */
	public static final TableBuilder TABLE = new TableBuilder("senditems")
	.addColumn(new PrimaryKeyColumn("_id"))
	.addColumn(new TextColumn("destnum").setNotNull())
	.addColumn(new TextColumn("statscorr"))
	.addColumn(new TextColumn("smstext"))
	.addColumn(new TextColumn("fileurl"))
	.addColumn(new TextColumn("hosturl"))
	.addColumn(new TextColumn("mimetype"))
	.addColumn(new IntegerColumn("state", 0))
	.addColumn(new IntegerColumn("uploadattempts", 0))
	.addColumn(new IntegerColumn("smsattempts", 0))
	.addColumn(new IntegerColumn("flags", 0))
	;
}
