package com.cysadex.calistoga.service;

import android.os.SystemClock;

import com.cysadex.calistoga.util.GzipDecompressingEntity;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;

/**
 * Wraps a response handler and records the content length, status code,
 * gzip use and handling time of the response.
 */
public final class ResponseTimingHandler implements ResponseHandler
{
    /**
     * Both values stay -1 until a response reaches handleResponse.
     */
    private long contentLength = -1L;
    private int statusCode = -1;
    private ResponseHandler impl;
    private long handleTimeMillis;
    private boolean gzipped;


    /**
     * @param impl the handler to delegate to
     */
    public ResponseTimingHandler(final ResponseHandler impl)
    {
        super();
        this.impl = impl;
    }


    /**
     * @return the contentLength
     */
    public long getContentLength()
    {
        return contentLength;
    }


    /**
     * @return the statusCode
     */
    public int getStatusCode()
    {
        return statusCode;
    }


    /**
     * @return the handleTimeMillis
     */
    public long getHandleTimeMillis()
    {
        return handleTimeMillis;
    }

    /**
     * @return whether the stream was gzipped
     */
    public boolean isGzipped()
    {
        return gzipped;
    }

    /* (non-Javadoc)
     * @see org.apache.http.client.ResponseHandler#handleResponse(org.apache.http.HttpResponse)
     */
    @Override
    public Object handleResponse(final HttpResponse response)
                    throws IOException
    {
        // A missing entity counts as zero bytes. Otherwise the entity's own length is used, which
        // may be -1 when it is unknown.
        HttpEntity entity = response.getEntity();
        if (entity == null)
        {
            contentLength = 0;
        }
        else if (entity instanceof GzipDecompressingEntity)
        {
            // For gzip the raw length is used, not the decompressed one.
            contentLength = ((GzipDecompressingEntity)entity).getRawContentLength();
            gzipped = true;
        }
        else
        {
            contentLength = entity.getContentLength();
        }

        StatusLine statusLine = response.getStatusLine();
        if (statusLine != null)
        {
            statusCode = statusLine.getStatusCode();
        }

        // elapsedRealtime is monotonic, so changing the wall clock does not skew the timing.
        long start = SystemClock.elapsedRealtime();
        // Only the delegate's work is timed; receiving the headers is not included.
        try
        {
            return impl.handleResponse(response);
        }
        finally
        {
            // The time is recorded even when the delegate throws.
            long end = SystemClock.elapsedRealtime();
            handleTimeMillis = end - start;
        }
    }
}
