package com.cysadex.calistoga.frontend.preferences;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.analytics.AnalysedActivity;
import com.cysadex.calistoga.frontend.activate.EmailEditText;
import com.cysadex.calistoga.service.registration.ProfileUploadService;
import com.cysadex.calistoga.util.Utils;
import com.alrodor.client.R;

/**
 * Activity used for modifying the registered email address:
 *
 * - Shows a dialog box prompting for an email address.
 * - Enables the submit button only while the email address is valid.
 * - Uploads the profile data when submit is pressed.
 *
 */
public class UpdateEmailActivity extends AnalysedActivity
{
    // Intent filter for the profile upload results that this class needs to listen for.
    private static final IntentFilter uploadResultFilter = new IntentFilter();
    /**
     * Both results go to one receiver, which tells them apart by action.
     */
    static
    {
        uploadResultFilter.addAction("com.alrodor.PROFILE_UPLOAD_OK");
        uploadResultFilter.addAction("com.alrodor.PROFILE_UPLOAD_FAILED");
    }

    private static Utils uploadTracker = new Utils();

    // Instance variables
    private EmailEditText emailBox;
    private BroadcastReceiver uploadReceiver;
    private Context activity;
    private SharedPreferences prefs;

    @Override
    /**
     * onCreate: open a dialog asking for the user's email
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Analytics.logEvent("Registered email update entered");

        activity = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.update_email);
        emailBox = (EmailEditText)findViewById(R.id.activate_email_box);
        View emailNextButton = findViewById(R.id.profile_submit_button);

        // Wire up the email entry box so that the "next" button is enabled only while the
        // email address is valid.
        emailBox.setViewAction(emailNextButton, new EmailFieldEnabler(this));

        // Pressing enter in the email field has the same effect as pressing next.
        emailBox.setEnterKeyAction(new ProfileNextAction(this, emailNextButton));

        // Get the existing registered email address (if any).
        emailBox.setText(prefs.getString("registered email", null));

        // Registered for the activity's whole lifetime, so a result arriving while the progress
        // dialog shows can dismiss it.
        uploadReceiver = new ProfileUploadReceiver(this);
        registerReceiver(uploadReceiver, uploadResultFilter);
    }

    /**
     * Dialog factory
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            // Dialog 0 is the upload progress dialog. onProfileNextPressed shows it and
            // ProfileUploadReceiver dismisses it.
            case 0:
            {
                ProgressDialog p = new ProgressDialog(this);
                dialog = p;

                p.setIndeterminate(true);
                p.setMessage(getString(R.string.activate_profile_progress));

                p.setCancelable(true);
                // Cancelling, for example with the back key, finishes the activity.
                p.setOnCancelListener(new FinishOnCancelListener(this));

                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }
    
    @Override
    public void onDestroy()
    {
        Analytics.logEvent("Registered email update exited");

        // The null check and reset mean the receiver is unregistered at most once; a second
        // unregister would throw.
        if(uploadReceiver != null)
        {
            unregisterReceiver(uploadReceiver);
            uploadReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * Callback from UI, to detect the user pressing the 'next' button.
     */
    public void onProfileNextPressed(View v)
    {
        // The email is sent as typed. The next button is enabled only while EmailEditText reports
        // the address valid.
        Analytics.logEvent("Registered email updated");

        // Issue an intent for the profile upload to occur.
        activity.startService(new Intent(this, ProfileUploadService.class)
            .setAction("com.alrodor.UPLOAD_PROFILE")
            .putExtra("email", emailBox.getText().toString()));

        // Show the 'in progress' dialog while we're waiting for the service to return.
        showDialog(0);
    }
}
