/*
 * Turns the HTTP response for a page into a Bitmap for PageLoaderTask. A 200 body is decoded as an
 * image; any other status logs the body and throws. Because it serves as an Apache HttpClient
 * ResponseHandler, the exception surfaces from the client's execute call.
 */
package com.cysadex.calistoga.frontend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cysadex.calistoga.util.Logger;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Response handler
 */
final class PageBitmapResponseHandler implements ResponseHandler {

    /**
     * Associated PageLoaderTask
     */
    private PageLoaderTask owner;

    /**
     * Constructor
     * 
     * @param owner
     *            Associated PageLoaderTask
     */
    PageBitmapResponseHandler(PageLoaderTask owner) {
        this.owner = owner;
    }

    /**
     * Processes the response entity (returning a bitmap that will be
     * displayed).
     * 
     * @param response
     *            the HTTP response
     */
    @Override
    public final Object handleResponse(HttpResponse response) throws IOException {
        Bitmap bitmap = null;
        StatusLine status = response.getStatusLine();
        int statusCode = status.getStatusCode();
        Logger.debug("PagesBrowserActivity", "status code " + statusCode);
        switch (statusCode) {
        case 200:
            // decodeStream returns null when the body is not a decodable image, so a 200 response
            // can still produce a null bitmap.
            bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
            break;
        default:
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                Logger.verbose("PagesBrowserActivity", EntityUtils.toString(entity));
            }
            // Every status other than 200, including other 2xx codes and redirects, becomes an
            // HttpResponseException carrying the code and the reason phrase.
            throw new HttpResponseException(statusCode, status.getReasonPhrase());
        }
        return bitmap;
    }
}
