/*
 * Turns the HTTP response for a page description into a JSONObject for PageLoaderTask, or null
 * whenever the response is not a usable JSON body. Only status 200 with a Content-Type starting
 * with application/json is parsed; any other status is logged along with its body. An IOException
 * from reading the body is not caught here and reaches the caller of HttpClient.execute.
 */
package com.cysadex.calistoga.frontend;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.cysadex.calistoga.util.Logger;

final class JsonResponseHandler implements ResponseHandler
{
    private PageLoaderTask task;
    private String url;

    JsonResponseHandler(final PageLoaderTask task, final String url)
    {
        this.task = task;
        this.url = url;
    }

    private JSONObject parseResponse(final HttpResponse response) throws IOException
    {
        JSONObject json = null;
        HttpEntity entity = response.getEntity();
        int statusCode = response.getStatusLine().getStatusCode();
        switch (statusCode)
        {
            // Only exactly 200 counts; any other code, including other 2xx codes such as 204,
            // falls to the default branch.
            case HttpStatus.SC_OK:
                Logger.debug("PagesBrowserActivity", this.url + " fetched OK");

                // A Content-Type of application/json; charset=utf-8 passes the prefix test, while
                // text/html or a missing header leaves json null.
                if (entity == null || entity.getContentType() == null
                        || !entity.getContentType().getValue().startsWith("application/json"))
                {
                    Logger.error("PagesBrowserActivity", "Page server didn't return JSON from "
                            + this.url);
                }
                else
                {
                    String jsonString = EntityUtils.toString(entity);
                    Logger.verbose("PagesBrowserActivity", jsonString);

                    try
                    {
                        // A body that is not a JSON object throws here; the error is logged and
                        // null is returned, which PageLoaderTask treats as failure.
                        json = new JSONObject(jsonString);
                    }
                    catch (JSONException e)
                    {
                        Logger.error("PagesBrowserActivity",
                                "Exception parsing JSON response: " + jsonString,
                                e);
                    }
                }
                break;
            default:
                Logger.warning("PagesBrowserActivity", this.url + " failed, status code: "
                        + statusCode);

                // The body is read only for the log, and reading it consumes the entity.
                if (entity != null)
                {
                    Logger.verbose("PagesBrowserActivity",
                            "Response from "
                                    + this.url
                                    + ": "
                                    + EntityUtils.toString(entity));
                }
                break;
        }
        return json;
    }

    @Override
    public Object handleResponse(final HttpResponse response) throws IOException
    {
        return parseResponse(response);
    }
}
