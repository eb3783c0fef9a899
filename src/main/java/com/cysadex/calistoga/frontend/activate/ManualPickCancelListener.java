package com.cysadex.calistoga.frontend.activate;

import android.content.DialogInterface;

/**
 * Removes the email address picker dialog when it is cancelled.
 * 
 */
final class ManualPickCancelListener implements DialogInterface.OnCancelListener {

    private InviteActivity activity;

    ManualPickCancelListener(InviteActivity activity) {
        this.activity = activity;
    }
    
    public final void onCancel( DialogInterface dialog ) {
        // Removes the email picker (id 101) so it is built again the next time it is shown.
        activity.removeDialog( 101 );
    }

}
