package com.cysadex.calistoga.service.analytics;

import com.cysadex.calistoga.service.base.ServiceContext;
import com.cysadex.calistoga.service.net.EntityResponseHandler;

import org.apache.http.HttpEntity;

/**
 * A dummy response handler that does nothing with a response entity.
 */
final class NullResponseHandler
extends EntityResponseHandler {
    /** The HTTP layer that owns this response handler. */
    private AnalyticsHttpLayer owner;

    /**
     * A trivial constructor
     *
     * @param owner the object that owns and uses this instance
     */
    NullResponseHandler(AnalyticsHttpLayer owner, ServiceContext context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected final Object parseEntity(HttpEntity entity) {
        // The body is discarded and null is returned for any entity, because the upload needs
        // nothing from the response.
        return null;
    }
}
