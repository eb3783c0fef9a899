package com.cysadex.calistoga.service;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.json.JSONException;

import com.cysadex.calistoga.service.net.EntityResponseHandler;
import com.cysadex.calistoga.service.net.HandlerStore;
import com.cysadex.calistoga.service.base.ServiceContext;
import com.cysadex.calistoga.util.Logger;

final class EntityPersistHandler extends EntityResponseHandler
{
    private HttpLayer layer;
    private HandlerStore callHandler;

    private int dataRetry;


    EntityPersistHandler(HttpLayer layer, ServiceContext serviceContext, HandlerStore callHandler,
                           int dataRetry)
    {
        super(serviceContext);
        this.layer = layer;
        this.callHandler = callHandler;
        this.dataRetry = dataRetry;
    }


    /**
     * Always returns null; the entity is passed on together with the retry value this handler was
     * built with.
     */
    @Override
    protected Object parseEntity(HttpEntity entity) throws IOException, JSONException
    {
        if (entity != null)
        {
            callHandler.handleEntity(entity, this.dataRetry);
        }
        else
        {
            // A missing entity is only logged and counts as a handled response.
            Logger.warning("HttpLayer", "Entity is null!");
        }

        return null;
    }

}
