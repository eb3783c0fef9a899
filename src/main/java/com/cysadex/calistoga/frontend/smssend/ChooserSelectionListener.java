/*
 * Completes a send once the user picks an app in the email chooser, pairing that app with the
 * address EmailSendActivity left in pendingEmail.
 */
package com.cysadex.calistoga.frontend.smssend;

import android.content.ComponentName;

import com.cysadex.calistoga.frontend.dialog.ChooserListener;

final class ChooserSelectionListener implements ChooserListener
{
    private EmailSendActivity activity;

    ChooserSelectionListener(EmailSendActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onComponentChosen(ComponentName component)
    {
        this.activity.sendEmail(this.activity.pendingEmail, component);
    }
}
