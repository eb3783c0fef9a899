/*
 * Looks up the remote contact's email addresses on a background thread. Then, on the UI thread, it
 * routes the activity to the right step by how many addresses were found.
 */
package com.cysadex.calistoga.frontend.smssend;

import android.content.ComponentName;
import android.os.AsyncTask;

import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.util.Logger;

final class FetchEmailsTask extends AsyncTask<Void, Void, String[]>
{
    private EmailSendActivity activity;

    FetchEmailsTask(EmailSendActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected final String[] doInBackground(Void... params)
    {
        Logger.verbose("EmailSendActivity", "doInBackground");
        return ContactDetails.getRemoteAddresses();
    }

    @Override
    protected final void onPostExecute(String[] result)
    {
        Logger.verbose("EmailSendActivity", "email addresses: " + (result == null ? 0 : result.length));

        // None found (null or empty) opens manual entry dialog 0.
        if (result == null || result.length == 0)
        {
            this.activity.showDialog(0);
        }
        else if (result.length == 1)
        {
            String email = result[0];
            Logger.verbose("EmailSendActivity", "send email to " + email);

            ComponentName component = this.activity.chooserDialog.getChosenComponent();
            if (component != null)
            {
                this.activity.sendEmail(email, component);
            }
            else
            {
                this.activity.pendingEmail = email;
                this.activity.showDialog(2);
            }
        }
        else
        {
            // With several addresses, emailChoices is set before showDialog(1) because that dialog
            // builds its rows from it.
            this.activity.emailChoices = result;
            this.activity.showDialog(1);
        }
    }
}
