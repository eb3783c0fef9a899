package com.cysadex.calistoga.service;

import org.apache.http.HttpEntity;

import com.cysadex.calistoga.service.net.EntityResponseHandler;
import com.cysadex.calistoga.service.base.ServiceContext;

/**
 * Response handler that ignores the response body.
 */
final class DefaultEntityHandler extends EntityResponseHandler
{

    private HttpLayer layer;


    DefaultEntityHandler(HttpLayer layer, ServiceContext serviceContext)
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
