package com.cysadex.calistoga.frontend.activate;

import android.widget.Toast;

import com.alrodor.client.R;

/**
 * After a successful Facebook update, go back up a page and tell the user the update succeeded.
 * 
 */
final class FacebookUpdateCallback extends ResultCallback {
    private InviteActivity activity;

    FacebookUpdateCallback(InviteActivity activity) {
        this.activity = activity;
    }
    
    @Override
    protected final void onResult( int status ) {
        // Only status 0 acts. Any other status does nothing, with no message to the user.
        if ( status == 0 ) {
            // Returns to the Facebook page's parent, CHOOSE, before the success toast.
            activity.flow.goUp();
            Toast.makeText( activity, R.string.invite_facebook_update_success, Toast.LENGTH_SHORT ).show();
        }
    }

}
