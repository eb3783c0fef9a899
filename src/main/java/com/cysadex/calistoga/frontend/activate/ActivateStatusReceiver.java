/*
 * Handles broadcasts for the activation screen: profile upload results set the activity's
 * emailState and call proceedIfReady, and any other action is read as an SMS registration status.
 * Status 1 shows an error through showError, while other values go to
 * ActivateActivity.handleRegistrationStatus.
 */
package com.cysadex.calistoga.frontend.activate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * BroadcastReceiver used to listen for profile upload and SMS registration status messages and act on them.
 */

final class ActivateStatusReceiver extends BroadcastReceiver {

    /**
     * The activity whose fields and methods every branch reads or updates; set once at
     * construction.
     */
    private ActivateActivity activity;

    ActivateStatusReceiver( ActivateActivity activity ) {
        this.activity = activity;
    }

    public final void onReceive( Context context, Intent intent ) {
        String intentAction = intent.getAction();

        if ( "com.alrodor.PROFILE_UPLOAD_OK".equals( intentAction ) ) {
            Logger.verbose( "ActivateActivity", "Profile upload was successful" );

            activity.emailState = VerificationState.PASS;
            activity.proceedIfReady();
        } else if ( "com.alrodor.PROFILE_UPLOAD_FAILED".equals( intentAction ) ) {
            Logger.info( "ActivateActivity", "Failed to upload profile, reshowing upload screen" );

            // Only show toast if we're currently showing the upload progress screen
            if ( activity.stateController.getCurrentPage() == ActivatePage.PROFILE_PROGRESS ) {
                Toast.makeText( activity, R.string.profile_upload_failed, Toast.LENGTH_SHORT ).show();
            }

            activity.emailState = VerificationState.FAIL;
            activity.proceedIfReady();
        } else {
            // Every action other than the two profile upload ones is treated as a registration
            // status broadcast.
            Logger.verbose( "ActivateActivity", "Received SMS registration status broadcast" );
            // A missing status extra defaults to 1, which the next check treats as an error, so an
            // intent without a status shows an error message.
            int status = intent.getIntExtra( "com.alrodor.STATUS", 1 );

            if ( status == 1 ) {
                String message = intent.getStringExtra( "com.alrodor.EXCEPTION_MSG" );
                Logger.verbose( "ActivateActivity", "Error - exception message " + message );

                String errorMsg = message;

                // Fall back to a generic message if none was supplied
                if ( message == null ) {
                    errorMsg = activity.getString( R.string.activate_unknown_error );
                }

                activity.showError( errorMsg );
            } else {
                ActivateActivity.handleRegistrationStatus( activity, status );
            }
        }
    }

}
