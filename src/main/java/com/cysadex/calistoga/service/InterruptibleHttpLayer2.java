package com.cysadex.calistoga.service;

import android.os.SystemClock;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.service.net.NoContentException;
import com.cysadex.calistoga.util.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Executes a single request on an interruptible HTTP layer and records
 * analytics about it.
 */
public final class InterruptibleHttpLayer2
{
    private final HttpUriRequest request;
    private final ResponseTimingHandler responseHandler;
    private BackgroundTask requestType;

    private InterruptibleHttpLayer layer;

    public InterruptibleHttpLayer2(InterruptibleHttpLayer layer, HttpUriRequest request, ResponseHandler responseHandler, BackgroundTask requestType)
    {
        super();
        this.layer = layer;
        this.request = request;
        // Wrapped in a new timing handler for each request, so the recorded figures belong to this
        // request only.
        this.responseHandler = new ResponseTimingHandler(responseHandler);
        this.requestType = requestType;
    }


    public Object execute() throws IOException
    {
        try
        {
            // Published on the layer before running. It is cleared only on success, so after a
            // failure it still refers to this request.
            layer.request = this.request;

            // Stays -1 when there is no body or its length is unknown.
            long uploadBytes = -1L;
            if (request instanceof HttpEntityEnclosingRequest)
            {
                HttpEntity entity = ((HttpEntityEnclosingRequest)request).getEntity();
                if (entity != null)
                {
                    uploadBytes = entity.getContentLength();
                }
            }

            boolean canceled = false;
            boolean retryable = false;
            boolean success = false;
            long start = SystemClock.elapsedRealtime();

            try
            {
                Object response = layer.httpClient.execute(request, responseHandler);
                success = true;
                layer.request = null;
                return response;
            }
            catch (IOException e)
            {
                // NoContentException is marked retryable and is not logged as an error.
                if (e instanceof NoContentException)
                {
                    retryable = true;
                }
                else
                {
                    Logger.error("InterruptibleHttpLayer", "execute failed", e);
                }

                // An aborted request is reported as InterruptedIOException in place of the
                // original exception.
                if (request.isAborted())
                {
                    // Set before the throw, so the finally block records the cancel.
                    canceled = true;
                    throw new InterruptedIOException();
                }

                throw e;
            }
            finally
            {
                long end = SystemClock.elapsedRealtime();
                long totalTime = end - start;

                // These read -1 when no response reached the handler.
                long downloadBytes = responseHandler.getContentLength();
                int status = responseHandler.getStatusCode();
                long processingTime = responseHandler.getHandleTimeMillis();
                boolean gzipped = responseHandler.isGzipped();
                // Recorded once per request, whether it succeeded or failed. Total time covers the
                // whole request, and handle time only the handler's part of it.
                Analytics.record("HTTP complete", 
                        "type", requestType.toString(), 
                                "upload bytes", uploadBytes, 
                                "download bytes", downloadBytes, 
                                "canceled", canceled, 
                                "success", success,
                                "retryable", retryable,
                                "status", status,
                                "handle time", processingTime,
                                "gzipped", gzipped,
                                "total time", totalTime);
            }
        }
        catch (Throwable thrown)
        {
            // IOException and the other checked exceptions leave unwrapped.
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
