package com.cysadex.calistoga.contacts;

import com.cysadex.calistoga.service.base.ServiceContext;
import com.cysadex.calistoga.service.net.EntityResponseHandler;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A response handler that handles a JSON response containing a "calistoga" array
 */
final class ContactsJsonHandler extends EntityResponseHandler
{
    private ContactsHttpLayer owner;
    
    /**
     * Constructor - constructs a response handler that accesses a service context
     * @param owner
     * @param serviceContext
     */
    ContactsJsonHandler(ContactsHttpLayer owner, ServiceContext serviceContext)
    {
        super(serviceContext);
        this.owner = owner;
    }
    
    /**
     * The body is read whole. EntityUtils picks the charset from the entity's Content-Type, or
     * ISO-8859-1 if none is given. A body without a "calistoga" array throws JSONException, which
     * is passed on unchanged.
     */
    @Override
    protected final Object parseEntity(HttpEntity entity)
    {
        try
        {
            String utf8String = EntityUtils.toString(entity);
            JSONObject root = new JSONObject(utf8String);    
            JSONArray contacts = root.getJSONArray("calistoga");    
    
            return contacts;
        }
        catch (Throwable th)
        {
            // We can't deal with any errors - just throw what we've got
            throw rethrow(th);
        }
    }

    /**
     * Rethrows any throwable unchanged, without having to declare checked exceptions
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so checked exceptions escape undeclared. The RuntimeException
        // return type lets callers write "throw rethrow(th)" so the compiler sees the method end.
        throw (T) thrown;
    }
}
