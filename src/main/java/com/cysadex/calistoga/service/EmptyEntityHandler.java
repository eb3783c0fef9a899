package com.cysadex.calistoga.service;

import org.apache.http.HttpEntity;

import com.cysadex.calistoga.service.net.EntityResponseHandler;
import com.cysadex.calistoga.service.base.ServiceContext;

final class EmptyEntityHandler extends EntityResponseHandler
{

    private HttpLayer layer;


    EmptyEntityHandler(HttpLayer layer, ServiceContext serviceContext)
    {
        super(serviceContext);
        this.layer = layer;
    }

    
    @Override
    protected Object parseEntity(HttpEntity entity)
    {
        return null;
    }

}
