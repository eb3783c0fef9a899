/*
 * Handles profile upload intents on the IntentService worker thread. When the action is the upload
 * action, it reads the email extra and passes it to the uploader obtained from a
 * RegistrationService2 built on the application context. Other actions are only logged.
 */
package com.cysadex.calistoga.service.registration;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.util.Logger;

/**
 * The service for processing intents related to profile upload
 */
public class ProfileUploadService extends IntentService {
    private RegistrationPlaceholder uploadHelper;

    public ProfileUploadService() {
        super("ProfileUploadService");
        uploadHelper = new RegistrationPlaceholder();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        String action = intent.getAction();

        Logger.info("ProfileUploadService", "New intent for ProfileUploadService: " + action);

        if ("com.alrodor.UPLOAD_PROFILE".equals(action)) {
            Logger.info("ProfileUploadService", "Uploading profile");

            String email = intent.getStringExtra("email");
            Context context = getApplicationContext();
            // A new RegistrationService2 is built for each upload intent, from the application
            // context rather than the service itself.
            ProfileUploader profileUploadHelper = new RegistrationService2(context).getProfileUploader();

            profileUploadHelper.upload(email);
        }
    }
}
