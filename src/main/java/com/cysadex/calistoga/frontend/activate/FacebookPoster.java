package com.cysadex.calistoga.frontend.activate;

import android.os.Bundle;
import android.os.Handler;

/**
 * Handles making requests to Facebook for posting on the user's wall
 * 
 */
public final class FacebookPoster {

    private Handler handler;

    private com.a.a.b session;

    public FacebookPoster( com.a.a.b session ) {
        this.session = session;
        handler = new ResultHandler( this );
    }

    /**
     * Post a message to the user's own wall
     * 
     * @param message
     *            The message to post to the user's wall
     * @param callback
     *            The callback to be notified of success or failure of the call
     */
    public final void postToFeed( String message, ResultCallback callback ) {
        // Each post builds a new request on the shared session.
        com.a.a.d updateRequest = new com.a.a.d( session );

        Bundle params = new Bundle();
        params.putString( "message", message );

        // Posts the message to the user's own feed. The caller's callback travels with the
        // request, next to a FacebookPostCallback that holds this poster's handler.
        updateRequest.a( "me/feed", params, "POST", new FacebookPostCallback( this, handler ), callback );
    }
}
