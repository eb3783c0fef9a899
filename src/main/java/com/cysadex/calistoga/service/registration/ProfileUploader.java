package com.cysadex.calistoga.service.registration;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cysadex.calistoga.util.Logger;

/**
 * Uploads the user's profile and broadcasts the outcome.
 *
 */
public final class ProfileUploader {
	private RegistrationService2 service;
	private ProfileUploadHttpLayer uploadLayer;
	
	public ProfileUploader(RegistrationService2 service) {		
		this.service = service;
		uploadLayer = service.getUploadLayer();
	}

	private void notifyFailure() {
		Logger.verbose("ProfileUploader", "Broadcasting profile upload failure");
		
		Intent i = new Intent("com.alrodor.PROFILE_UPLOAD_FAILED");
		service.sendBroadcast(i);
	}
	
	/**
	 * Every outcome ends in exactly one broadcast. Code 0 sends PROFILE_UPLOAD_OK; any other code
	 * or any exception, a null result included, sends PROFILE_UPLOAD_FAILED.
	 */
	public final void upload(String email) {
		try {
			StatusResponse result = uploadLayer.uploadProfile(email);
			
			if (result.getCode() == 0) {
				Logger.verbose("ProfileUploader", "Profile upload completed OK");
				
				// The email is saved only after the server returned code 0, so "registered email"
				// holds the last accepted upload.
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(service);
				
				// Save the email registered under.
				sp.edit().putString("registered email", email).commit();
				
				// Notify the application that the upload has been performed
				Logger.verbose("ProfileUploader", "Broadcasting profile upload success");
				Intent i = new Intent("com.alrodor.PROFILE_UPLOAD_OK");
				service.sendBroadcast(i);
				
				// Returning here keeps the success path from falling through to the failure
				// broadcast.
				return;
			} 

			// Something bad has happened - the upload failed
			Logger.warning("ProfileUploader", "Failed to upload profile");
			notifyFailure();
		} catch (Exception e) {
			
			Logger.error("ProfileUploader", "Failed to upload profile", e);
			notifyFailure();
		}
	}
	
}
