package com.cysadex.calistoga.frontend.activate;

import android.content.DialogInterface;

/**
 * Removes the phone number picker dialog when it is cancelled.
 * 
 */
final class InviteCancelListener implements DialogInterface.OnCancelListener {

    private InviteActivity activity;

    InviteCancelListener( InviteActivity activity ) {
        this.activity = activity;
    }

    public final void onCancel( DialogInterface dialog ) {
        // Removes the phone number picker dialog (id 100) rather than only hiding it, so it is
        // built again the next time it is shown.
        activity.removeDialog( 100 );
    }

}
