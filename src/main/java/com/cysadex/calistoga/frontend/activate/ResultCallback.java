package com.cysadex.calistoga.frontend.activate;

/**
 * Callback for request results. Override onResult to be notified when a result is ready
 */

public class ResultCallback {
    /**
     * Does nothing by default. FacebookUpdateCallback treats status 0 as success.
     */
    protected void onResult( int status ) {

    }
}
