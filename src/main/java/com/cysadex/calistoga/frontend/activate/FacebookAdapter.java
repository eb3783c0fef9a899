package com.cysadex.calistoga.frontend.activate;

import android.os.Bundle;

import com.cysadex.calistoga.util.Logger;

/**
 * Simple adapter for the Facebook listener, calls onAuthFailed if something goes wrong. Doesn't do
 * anything on success but subclasses can override that.
 */
public class FacebookAdapter implements com.a.a.k {

    /**
     * Both error callbacks call this hook. By default it does nothing.
     */
    protected void onAuthFailed() {

    }

    /**
     * Cancelling only logs and does not count as an auth failure.
     */
    @Override
    public void a() {
        Logger.info( "FacebookAdapter", "Facebook authorization canceled" );
    }

    @Override
    public void a( Bundle values ) {
        Logger.info( "FacebookAdapter", "Facebook authorization successful" );
    }

    /**
     * The error callbacks are final so subclasses always log and reach onAuthFailed. Subclasses
     * override onAuthFailed instead.
     */
    @Override
    public final void a( com.a.a.g e ) {
        Logger.warning( "FacebookAdapter", "onError", e );
        onAuthFailed();
    }

    @Override
    public final void a( com.a.a.h e ) {
        Logger.warning( "FacebookAdapter", "onFacebookError", e );
        onAuthFailed();
    }

}
