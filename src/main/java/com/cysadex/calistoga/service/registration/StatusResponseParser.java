package com.cysadex.calistoga.service.registration;

import com.cysadex.calistoga.service.base.ServiceContext;
import com.cysadex.calistoga.service.net.EntityResponseHandler;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Handler for parsing status responses from the profile upload server.
 */
final class StatusResponseParser extends EntityResponseHandler {
    private ProfileUploadHttpLayer handler;

    /**
     * Constructor
     * 
     * @param handler
     *            the owning ProfileUploadHttpLayer
     * @param context
     *            the ServiceContext of the service performing the http request
     */
    StatusResponseParser(final ProfileUploadHttpLayer handler, final ServiceContext context) {
        super(context);
        this.handler = handler;
    }

    @Override
    protected Object parseEntity(final HttpEntity entity) {
        JSONObject response = null;

        try {
            response = new JSONObject(EntityUtils.toString(entity));
            // A missing "status" key throws JSONException, which rethrow passes on unchanged.
            return new StatusResponse(response.getString("status"));
        } catch (Throwable t) {
            // Writing throw before the call tells the Java compiler the catch never completes, so
            // no return is needed after it.
            throw rethrow(t);
        }
    }

    // Rethrows the exception unchanged, without wrapping checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so any
        // Throwable, checked or not, propagates unwrapped.
        throw (T) thrown;
    }
}
