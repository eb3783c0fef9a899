/*
 * Handles the profile upload result broadcasts and always tries to dismiss progress dialog 0.
 */
package com.cysadex.calistoga.frontend.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alrodor.client.R;

final class ProfileUploadReceiver extends BroadcastReceiver
{
    private UpdateEmailActivity activity;

    ProfileUploadReceiver(UpdateEmailActivity activity)
    {
        super();
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Any action other than the success action, including the failure action, shows the
        // failure toast and keeps the activity open.
        if ("com.alrodor.PROFILE_UPLOAD_OK".equals(action))
        {
            Toast.makeText(activity, R.string.profile_upload_succeeded, Toast.LENGTH_LONG).show();
            activity.finish();
        }
        else
        {
            Toast.makeText(activity, R.string.profile_upload_failed, Toast.LENGTH_LONG).show();
        }

        // dismissDialog throws IllegalArgumentException when dialog 0 was never shown, so that
        // case is ignored.
        try
        {
            activity.dismissDialog(0);
        }
        catch (IllegalArgumentException e)
        {
            // Ignore.
        }
    }
}
