/*
 * Handles a pick from the list of the contact's email addresses. It sends at once if an email app
 * was already chosen, otherwise it stores the address and opens the app chooser.
 */
package com.cysadex.calistoga.frontend.smssend;

import android.content.ComponentName;
import android.content.DialogInterface;

import com.cysadex.calistoga.util.Logger;

final class EmailChoiceListener implements DialogInterface.OnClickListener
{
    private EmailSendActivity activity;

    EmailChoiceListener(EmailSendActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // which indexes the emailChoices array that dialog 1 was built from.
        String address = this.activity.emailChoices[which];
        Logger.verbose("EmailSendActivity", "send email to " + address);

        ComponentName component = this.activity.chooserDialog.getChosenComponent();
        if (component != null)
        {
            this.activity.sendEmail(address, component);
        }
        else
        {
            this.activity.pendingEmail = address;
            this.activity.showDialog(2);
        }
        dialog.dismiss();
    }
}
