/*
 * Logs each Facebook authorization outcome for the invite screen and, on success, moves the invite
 * flow to the Facebook page; cancel and failure leave the page as it is.
 */
package com.cysadex.calistoga.frontend.activate;

import android.os.Bundle;

import com.cysadex.calistoga.util.Logger;

/**
 * Adapter for the Facebook listener, responds to authorization callbacks.
 * 
 */
final class InviteFacebookAdapter extends FacebookAdapter {

    private InviteActivity activity;

    InviteFacebookAdapter( InviteActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void a() {
        Logger.verbose( "InviteActivity", "authorization canceled" );

        super.a();
    }

    @Override
    public final void a( Bundle values ) {
        Logger.verbose( "InviteActivity", "authorized successfully" );
        
        super.a(values);

        activity.flow.navigateTo( InvitePage.FACEBOOK );
    }

    /**
     * Reached through FacebookAdapter's two error callbacks; the base version does nothing.
     */
    @Override
    public final void onAuthFailed() {
        Logger.verbose( "InviteActivity", "failed authorization" );
        
        super.onAuthFailed();
    }

}
