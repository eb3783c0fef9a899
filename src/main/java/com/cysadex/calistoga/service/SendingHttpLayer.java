package com.cysadex.calistoga.service;

import com.cysadex.calistoga.http.JsonStringEntity;
import com.cysadex.calistoga.service.net.KeepAlivePinger;
import com.cysadex.calistoga.util.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.json.JSONObject;

/**
 * Posts data for a correlator to the server.
 */
public final class SendingHttpLayer extends InterruptibleHttpLayer
{
    private final ServiceContext service;
    private int                 sequence;
    private KeepAlivePinger pendingQueue;

    public SendingHttpLayer(final ServiceContext serviceContext)
    {
        super(serviceContext);
        this.service = serviceContext;
        // Cached once here, so the ServiceContext must have created the KeepAlivePinger before
        // this layer.
        pendingQueue = service.getKeepAlivePinger();
    }


    private void postEntity(final String correlator, final String dataContext, final String mimeType,
                            final HttpEntity entity) throws IOException
    {
        Logger.info("SendingHttpLayer", "Post " + mimeType + " with correlator " + correlator + " " + sequence);
        // For example, correlator "abc" at sequence 3 posts to baseUrl + "data/abc/3/". Posting
        // does not change the sequence; callers advance it.
        HttpPost post = new HttpPost(this.baseUrl + "data" + "/" + correlator + "/" + sequence + "/");

        post.setHeader("Content-Type", mimeType);
        if (dataContext != null)
        {
            // The header is left out entirely when no data context is given.
            post.setHeader("X-Calistoga-Data-Context", dataContext);
        }
   
        post.setEntity(entity);

		EmptyResponseHandler responseHandler = new EmptyResponseHandler(this, service);

        InterruptibleHttpLayer2 httpLayer2 = new InterruptibleHttpLayer2(this, post, responseHandler, BackgroundTask.FILE_UPLOAD);
        httpLayer2.execute();
        // Started only after a successful post; if execute throws, the pinger is not started.
        pendingQueue.start();
    }


    public void incrementSequence()
    {
        sequence++;
    }


    public void setSequence(int sequence)
    {
        this.sequence = sequence;
    }


    public void postStream(final String correlator, final String dataContext, final String mimeType, final InputStream stream,
                           final long length) throws IOException
    {
        Logger.info("SendingHttpLayer", "File length:  " + length);
        // The stream is read once and cannot be replayed. In Apache HttpClient a negative length
        // means the length is unknown.
        InputStreamEntity httpEntity = new InputStreamEntity(stream, length);
        httpEntity.setContentType(mimeType);

        postEntity(correlator, dataContext, mimeType, httpEntity);
    }


    public void postJson(final String correlator, final String dataContext, final JSONObject json) throws IOException
    {
        JsonStringEntity jsonStringEntity = new JsonStringEntity(json);
        postEntity(correlator, dataContext, "application/json", jsonStringEntity);
    }


    /**
     * @return the sequence
     */
    public int getSequence()
    {
        return sequence;
    }

}
