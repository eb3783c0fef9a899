/*
 * Handles OK in the manual email entry dialog. A valid address is sent, either directly with an
 * already chosen email app or through the app chooser via pendingEmail, and may also queue a
 * contact edit to run after the email app returns. An invalid address closes the activity without
 * sending.
 */
package com.cysadex.calistoga.frontend.smssend;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.cysadex.calistoga.frontend.activate.EmailEditText;
import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.util.EmailUtils;
import com.cysadex.calistoga.util.Logger;

final class EmailEntryClickListener implements DialogInterface.OnClickListener
{
    private EmailSendActivity activity;
    private EmailEditText emailAddress;

    EmailEntryClickListener(EmailSendActivity activity, EmailEditText emailAddress)
    {
        this.activity = activity;
        this.emailAddress = emailAddress;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Validity is checked again on click, so whichever path reaches here (a tap or the enter
        // key), only a valid address is sent.
        if (EmailUtils.isValidEmail(this.emailAddress.getText().toString()))
        {
            String email = this.emailAddress.getText().toString();
            Uri contact = ContactDetails.getRemotePhotoUri();
            // When getRemotePhotoUri yields a URI, an edit intent for that contact item carrying
            // the typed address goes in queuedIntent; onActivityResult starts it after the email
            // app returns.
            if (contact != null)
            {
                this.activity.queuedIntent = new Intent(Intent.ACTION_EDIT)
                        .setDataAndType(contact, ContactsContract.Contacts.CONTENT_ITEM_TYPE)
                        .putExtra(ContactsContract.Intents.Insert.EMAIL, email);
            }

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
            dialog.dismiss();
        }
        else
        {
            this.activity.finish();
        }
    }
}
