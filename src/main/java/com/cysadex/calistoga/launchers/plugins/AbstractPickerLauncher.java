package com.cysadex.calistoga.launchers.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.cysadex.calistoga.util.Logger;

/**
 * Base activity that runs a picker on ACTION_PICK and turns its result into this activity's
 * result. Subclasses supply the picker intent and handle the picked item.
 */
public abstract class AbstractPickerLauncher extends Activity {

	private int resultCode;
	private Intent resultIntent;
	private int connectionMode;

	/**
	 * Called to configure a media picker intent
	 */
	protected abstract Intent createPickerIntent();
	
	/**
	 * Cancel this send, clearing the stored result
	 * 
	 * @param resultCode not used; the result is always cancelled
	 */
	protected final void cancel(int resultCode) {
		// The argument is ignored; the result is always RESULT_CANCELED with no data.
		this.resultCode = 0;
    	this.resultIntent = null;
		setResult(RESULT_CANCELED);
	}
	
	/**
	 * Set the result of this activity
	 * 
	 * @param resultCode the result
	 * @param resultIntent the intent data to be returned
	 */
	protected final void finishWithResult(int resultCode, Intent resultIntent) {
		// The result is both stored and set at once, so it is in place before the finish() in
		// onActivityResult.
		this.resultCode = resultCode;
    	this.resultIntent = resultIntent;
        setResult(resultCode, resultIntent);
	}
	
	/**
	 * Called when the Picker has returned. Override this to
	 * implement any centralized handling of picked items
	 */
	protected abstract void onPickResult(Intent intent);
	
	/**
	 * Show a toast, giving the user extra information
	 */
	
	protected final void showToast(String message) {
        Toast errorToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        // Shown centred, shifted 90 pixels up.
        errorToast.setGravity(Gravity.CENTER, 0, -90);
        errorToast.show();
	}
	
	protected final boolean isDefaultMode() {
		return connectionMode == 0;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			// The user picked an item, handle it here
			onPickResult(intent);
		} else {
			// Pass other results straight back
			finishWithResult(resultCode, intent);
		}
		
		// The activity finishes after either path, so onPickResult must set its result before
		// returning.
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		Logger.verbose("AbstractPickerLauncher", "onCreate");
		Intent launcherIntent = getIntent();
		if (Intent.ACTION_PICK.equals(launcherIntent.getAction())) {			
			setTitle("");
			
			// A missing extra means default mode, 0.
			connectionMode = getIntent().getIntExtra("com.alrodor.connection_mode", 0);
			
			// Start the picker, unless it is still showing from before this activity was recreated
			if (savedInstanceState == null) {
				Intent pickerIntent = createPickerIntent();
				startActivityForResult(pickerIntent, 1); 
			}
		}
	}
}
