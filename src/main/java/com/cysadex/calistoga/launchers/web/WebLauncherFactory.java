/*
 * Turns rows of the web plugin table into launchers. The constructor resolves each column's index
 * once from a cursor, and createLauncher reads the current row of a later cursor by those indexes,
 * so both cursors must have the same column layout. For a type 1 row it builds an intent to
 * SharedSessionActivity that carries the row's URL and option flags, and gives the launcher a
 * button icon decoded from the row's blob through a chain of fallbacks.
 */
package com.cysadex.calistoga.launchers.web;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.cysadex.calistoga.frontend.FrontendContext;
import com.cysadex.calistoga.frontend.SharedSessionActivity;
import com.cysadex.calistoga.launchers.AbstractLauncher;
import com.cysadex.calistoga.launchers.DirectActivityLauncher;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.io.ByteArrayInputStream;

/**
 * Instantiate the correct WebLauncher for a given webplugin database row
 */
public final class WebLauncherFactory {
	private final FrontendContext activity;
	private int nameColumn;
	private int labelColumn;
	private int typeColumn;
	private int data1Column;
	private int data2Column;
	private int authMsgColumn;
	private int confMsgColumn;
	private int buttonColumn;
	private int inclNumbersColumn;
	private int inclLocationColumn;
	
	/**
	 * Construct a launcher factory based on a database cursor
	 */
	public WebLauncherFactory(FrontendContext context, Cursor data) {
		this.activity = context;
		// Get the column positions from the cursor, so we can retrieve faster
		nameColumn = data.getColumnIndex("name");
		labelColumn = data.getColumnIndex("label");
		typeColumn = data.getColumnIndex("type");
		data1Column = data.getColumnIndex("data1");
		data2Column = data.getColumnIndex("data2");
		authMsgColumn = data.getColumnIndex("auth_msg");
		confMsgColumn = data.getColumnIndex("conf_msg");
		buttonColumn = data.getColumnIndex("button");
		inclNumbersColumn = data.getColumnIndex("incl_numbers");
		inclLocationColumn = data.getColumnIndex("incl_location");
	}
	
	/**
	 * Decode button icon from the database blob, taking possible
	 * density incompatibilities into account
	 */
	private Drawable decodeButtonIcon(Cursor data) {
		// Each attempt wraps these bytes in a new stream, so every decode starts from the first
		// byte.
		byte[] bytes = data.getBlob(buttonColumn);
		TypedValue buttonTypedValues = new TypedValue();
		// Tells the resource decoder the image was made for 240 dpi, so it is scaled to the
		// screen's density.
		buttonTypedValues.density = 240;
		Drawable drawable = null;
		
		Logger.verbose("WebLauncherFactory", "button is " + bytes.length + " bytes");
		
		try {
			drawable = Drawable.createFromResourceStream(
					activity.getResources(),
					buttonTypedValues,
					new ByteArrayInputStream(bytes),
					"dummy");
			Logger.verbose("WebLauncherFactory", "icon is " + drawable);
		} catch (Exception e) {
			Logger.error("WebLauncherFactory", "First attempt to render icon failed");
		}
		
		// An exception and a null return both count as failure, so each later attempt runs only
		// when the earlier ones produced nothing.
		if (null == drawable) {
			/**
			 * Retry with the maximum density, then decode without
			 * any resource information.
			 */
			try {
				buttonTypedValues.density = 0xffff; 
				drawable = Drawable.createFromResourceStream(
						activity.getResources(),
						buttonTypedValues,
						new ByteArrayInputStream(bytes),
						"dummy");
			} catch (Exception e) {
				Logger.error("WebLauncherFactory", "2nd attempt to render icon failed");		}
			if (null == drawable) {
				try {
					// This attempt passes no resources or density, so the image is not scaled for
					// density.
					drawable = Drawable.createFromStream(
							new ByteArrayInputStream(bytes),
							"dummy"); 
				} catch (Exception e) {
					Logger.error("WebLauncherFactory", "3rd attempt to render icon failed", e);		}
			}
		}
		
		// When all three attempts fail, the bundled broken_button drawable is used, so the
		// launcher still gets an icon.
		if (null == drawable) {
			Logger.warning("WebLauncherFactory", "Cannot decode icon - resorting to default");
			drawable = activity.getResources().getDrawable(R.drawable.broken_button);
		}
		
		return drawable;
	}

	/**
	 * Instantiate the appropriate launcher based on the given database cursor
	 */
	public final AbstractLauncher createLauncher(Cursor cursor) {
		// Only type 1 is built; any other value throws UnsupportedOperationException, so code that
		// walks the whole table must expect this for unknown rows.
		int type = cursor.getInt(typeColumn);
		AbstractLauncher launcher;
		
		switch (type) {
		case 1:
			Intent urlIntent = new Intent(activity, SharedSessionActivity.class);
			urlIntent.putExtra("url", cursor.getString(data1Column));
			
			// A flag is added only when its column holds exactly 1; otherwise the extra is left
			// out rather than set to false.
			if (1 == cursor.getInt(inclNumbersColumn)){
				urlIntent.putExtra("incl_numbers", true);
			}
			if (1 == cursor.getInt(inclLocationColumn)){
				urlIntent.putExtra("incl_location", true);
			}
			
			launcher = new DirectActivityLauncher(activity, 
					cursor.getString(nameColumn), 
					cursor.getString(labelColumn), 
					cursor.getString(authMsgColumn),
					decodeButtonIcon(cursor), 
					cursor.getString(confMsgColumn),
					urlIntent, 
					-1,
					0);
			launcher.addMessageType("url.start");
			break;
			
		default:
			Logger.warning("WebLauncherFactory", "type not implemented!");
			throw new UnsupportedOperationException("Launcher type " + type + " not implemmented");
		}
		
		return launcher;
	}
}
