package com.cysadex.calistoga.frontend.activate;

import android.content.DialogInterface;

/**
 * Sends an SMS invitation to the phone number picked in the dialog
 * 
 */
final class ContactPickListener implements DialogInterface.OnClickListener {
    private InviteActivity activity;

    ContactPickListener( InviteActivity activity ) {
        this.activity = activity;
    }

    public final void onClick( DialogInterface dialog, int which ) {
        // which indexes phoneNumbers, so that list must be in the same order as the dialog items.
        activity.sendSmsInvite( (String)activity.phoneNumbers.get( which ) );
        // After sending, the flow returns to the invite choice page.
        activity.flow.navigateTo( InvitePage.CHOOSE );
    }

}
