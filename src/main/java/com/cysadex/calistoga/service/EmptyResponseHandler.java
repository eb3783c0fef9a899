package com.cysadex.calistoga.service;

import org.apache.http.HttpEntity;

import com.cysadex.calistoga.service.net.EntityResponseHandler;
import com.cysadex.calistoga.service.base.ServiceContext;

/**
 * Response handler for data posts that ignores the response body.
 */
final class EmptyResponseHandler extends EntityResponseHandler
{
    private SendingHttpLayer layer;


    EmptyResponseHandler(SendingHttpLayer layer, ServiceContext serviceContext)
    {
        super(serviceContext);
        this.layer = layer;
    }

    
    @Override
    protected Object parseEntity(HttpEntity entity)
    {
        // The body is discarded, so the request yields null.
        return null;
    }

}
