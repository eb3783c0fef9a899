package com.cysadex.calistoga.service;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import com.cysadex.calistoga.service.net.ConflictException;
import com.cysadex.calistoga.service.net.EntityResponseHandler;
import com.cysadex.calistoga.service.base.ServiceContext;
import com.cysadex.calistoga.util.Logger;

final class CafeCheckHandler extends EntityResponseHandler
{
    private HttpLayer layer;


    CafeCheckHandler(HttpLayer layer, ServiceContext serviceContext)
    {
        super(serviceContext);
        this.layer = layer;
    }


    /**
     * Succeeds with null only for a text/plain body of exactly "Calistoga OK" plus a trailing
     * newline; anything else throws ConflictException.
     */
    @Override
    protected Object parseEntity(HttpEntity entity)
    {
        try
        {
            if (entity.getContentType() == null || !"text/plain".equals(entity.getContentType().getValue()))
            {
                Logger.warning("HttpLayer", "cafeCheck not returning plain text");
                throw new ConflictException();
            }
            String contents = EntityUtils.toString(entity);
            Logger.verbose("HttpLayer", "contents is <" + contents + ">");
            // Exact match: missing the newline, extra whitespace or a different case all fail.
            if (!"Calistoga OK\n".equals(contents))
            {
                Logger.warning("HttpLayer", "cafeCheck content not correct");
                throw new ConflictException();
            }
            return null;
        }
        catch (Throwable thrown)
        {
            // Rethrows checked exceptions, such as IOException from reading the body, unwrapped.
            throw rethrow(thrown);
        }
    }


    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
