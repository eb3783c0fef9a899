/*
 * Sends an email invite to the address at the clicked index of emailAddresses, returns the flow to
 * CHOOSE, and removes dialog 101 so it is rebuilt the next time it is shown.
 */
package com.cysadex.calistoga.frontend.activate;

import android.content.DialogInterface;

/**
 * Sends an email invitation to the address picked in the dialog
 * 
 */
final class ManualPickListener implements DialogInterface.OnClickListener {
    private InviteActivity activity;

    ManualPickListener(InviteActivity activity) {
        this.activity = activity;
    }
    
    public final void onClick( DialogInterface dialog, int which ) {
        activity.sendEmailInvite( (String)activity.emailAddresses.get( which ) );
        activity.flow.navigateTo( InvitePage.CHOOSE );
        activity.removeDialog( 101 );
    }
    
}
