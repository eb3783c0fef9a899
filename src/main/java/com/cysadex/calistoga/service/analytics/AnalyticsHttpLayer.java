package com.cysadex.calistoga.service.analytics;

import com.cysadex.calistoga.http.JsonStringEntity;
import com.cysadex.calistoga.service.BackgroundTask;
import com.cysadex.calistoga.service.InterruptibleHttpLayer;
import com.cysadex.calistoga.service.InterruptibleHttpLayer2;
import com.cysadex.calistoga.util.Logger;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;

/**
 * Posts analytics payloads to the server.
 * 
 *
 */
public final class AnalyticsHttpLayer
    extends InterruptibleHttpLayer
{
    /** The context in which we're operating */
    private final AnalyticsClient context;
    
    /**
     * The client is handed to the base layer and also kept here for its base URL.
     */
    AnalyticsHttpLayer( AnalyticsClient context )
    {
        super( context );
        this.context = context;
    }
    
    /**
     * Posts the payload to the server.
     * 
     * @param json the JSON data
     */
    public final void postPayload( String json ) throws IOException
    {
        Logger.info( "HttpLayer", "Post" );
        
        // We create a new HttpPost (these can't be reused)
        HttpPost request = new HttpPost( context.getBaseUrl() + "analytics/" );
        // "analytics/" is appended directly, so getBaseUrl() must end with a slash.
        JsonStringEntity entity = new JsonStringEntity( json );
        request.setEntity( entity );
        
        NullResponseHandler handler = new NullResponseHandler( this, context );
        
        new InterruptibleHttpLayer2( this, request, handler, BackgroundTask.ANALYTICS_UPLOAD ).execute();
    }
}
