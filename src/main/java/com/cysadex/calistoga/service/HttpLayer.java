/*
 * Builds and runs the GET requests this client sends to the server: fetching a call correlator,
 * deleting a call, long-polling for incoming files and a cafe check. The correlator and
 * call-deletion requests carry a secret id chosen by whether a VoIP call is in progress. The
 * correlator, file and cafe requests run through InterruptibleHttpLayer2 with a handler that
 * parses the reply. The receive sequence number starts at 1 and names the file the next poll asks
 * for. It is read and changed only under this object's lock, and it advances after a poll that
 * completes or is interrupted.
 */
package com.cysadex.calistoga.service;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.service.counterpath.CounterPathReceiver;
import com.cysadex.calistoga.service.net.ConflictException;
import com.cysadex.calistoga.service.net.HandlerStore;
import com.cysadex.calistoga.service.registration.NumberType;
import com.cysadex.calistoga.util.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Builds the HTTP requests sent to the server over the interruptible HTTP
 * client, and tracks the receive sequence number.
 */
public final class HttpLayer extends InterruptibleHttpLayer {
    HttpLayer(ServiceContext app) {
        super(app);
        this.app = app;
    }

    /**
     * Secret id for the number type currently in use: VoIP or cellular.
     */
    private String getAuthCredential() {
        // The VoIP check is repeated on each request, so a call that moves between VoIP and
        // cellular sends the matching id.
        NumberType type = CounterPathReceiver.isInVoipCall(app)
                ? NumberType.VOIP
                : NumberType.CELLULAR;
        return app.getRegistrationStore().getSecretId(type);
    }

    /**
     * For a base URL B the request goes to B + "long/" + whatever the call URL appends. The result
     * is whatever CorrelatorHandler produces, cast to String.
     */
    final String getCorrelator(CallUrl callUrl, HandlerStore correlatorHandler) throws IOException {
        StringBuilder url = new StringBuilder(baseUrl);
        url.append("long/");
        callUrl.appendTo(url);
        String urlString = url.toString();
        Logger.info("HttpLayer", "Get correlator: " + urlString);
        HttpGet httpGet = new HttpGet(urlString);
        httpGet.addHeader("X-Calistoga-Secret-Id", getAuthCredential());
        prepareRequest();
        CorrelatorHandler handler = new CorrelatorHandler(this, app, correlatorHandler);
        InterruptibleHttpLayer2 layer = new InterruptibleHttpLayer2(
          this, httpGet, handler, BackgroundTask.CORRELATOR_POLL);
        return (String) layer.execute();
    }

    /**
     * Delete the call on the server.
     */
    final void deleteCall(CallUrl callUrl) throws IOException {
        StringBuilder url = new StringBuilder(baseUrl);
        url.append("del");
        callUrl.appendTo(url);
        String urlString = url.toString();
        Logger.info("HttpLayer", "Delcall: " + urlString);
        HttpGet httpGet = new HttpGet(urlString);
        httpGet.addHeader("X-Calistoga-Secret-Id", getAuthCredential());
        prepareRequest();
        // This runs on the HTTP client directly rather than through InterruptibleHttpLayer2, and
        // the handler's return value is discarded.
        httpClient.execute(httpGet, new DefaultEntityHandler(this, app));
    }

    final void deleteCallById(String correlator) throws IOException {
        // The path is built inline, for example base + "delcall/abc/" for correlator "abc". An
        // analytics event is logged before the request.
        String urlString = baseUrl + "delcall/"+correlator+"/";
        Logger.info("HttpLayer", "GET "+urlString);
        Analytics.logEvent("Delete call", new Object[0]);
        HttpGet httpGet = new HttpGet(urlString);
        httpClient.execute(httpGet, new EmptyEntityHandler(this, app));
    }

    /**
     * Poll for the next file with a long poll, then move on to the next
     * sequence number.  Timeouts are passed on to the caller.
     */
    final void pollForFile(String correlator, HandlerStore correlatorHandler) throws IOException {
        String urlString;
        int seq;
        // The URL and the sequence number it names are captured together under the lock, so a
        // concurrent setSequenceNumber cannot make them differ. For example, correlator "abc" at
        // sequence 4 gives base + "long/data/abc/4/", and the handler is told 4.
        synchronized (this) {
            StringBuilder builder = new StringBuilder(baseUrl);
            builder.append("long/");
            builder.append("data/");
            builder.append(correlator).append('/').append(sequenceNumber).append('/');
            urlString = builder.toString();
            seq = sequenceNumber;
        }
        Logger.verbose("HttpLayer", "poll for file GET " + urlString);
        HttpGet httpGet = new HttpGet(urlString);
        EntityPersistHandler handler = new EntityPersistHandler(this, app, correlatorHandler, seq);
        try {
            InterruptibleHttpLayer2 layer = new InterruptibleHttpLayer2(
                this, httpGet, handler, BackgroundTask.FILE_POLL);
            layer.execute();
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (InterruptedIOException e) {
            Logger.verbose("HttpLayer", "InterruptedIO");
        }
        // Move on to the next sequence number, also after an interrupted poll.
        incrementSequence();
    }

    private synchronized void incrementSequence() {
        Logger.info("HttpLayer", "Incrementing sequence number");
        ++sequenceNumber;
    }

    /**
     * Run the cafe check against the server with automatic redirects
     * switched off.
     */
    public final void checkCafe() throws IOException {
        StringBuilder builder = app.getBaseUrl();
        String urlString = builder.append("static/cafecheck.txt").toString();
        Logger.info("HttpLayer", "cafeCheck: " + urlString);
        HttpGet httpGet = new HttpGet(urlString);
        prepareRequest();
        CafeCheckHandler handler = new CafeCheckHandler(this, app);
        // Redirects are switched off on the shared client so the handler sees the server's own
        // response. The finally block restores them even when execute throws, because the other
        // requests here use the same client.
        httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects",
                                          false);
        try {
            InterruptibleHttpLayer2 layer = new InterruptibleHttpLayer2(
                this, httpGet, handler, BackgroundTask.CAFE_CHECK);
            layer.execute();
        } catch (HttpResponseException e) {
            throw new ConflictException();
        } finally {
            // Switch back to auto redirection.
            httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects",
                                              true);
        }
    }

    public final synchronized int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * NetService calls this when resuming a call, so the next poll asks for the given file number.
     */
    public final synchronized void setSequenceNumber(int seqNo) {
        sequenceNumber = seqNo;
    }

    /**
     * Only the poll for the file currently awaited can be cancelled; seqNo 3 while the counter is
     * 5 does nothing. The lock keeps an increment from landing between the check and the cancel.
     */
    public final synchronized void cancelReceive(int seqNo) {
        Logger.verbose("HttpLayer", "Cancel receive for " + seqNo + " current " + sequenceNumber);
        if (seqNo == sequenceNumber) cancel();
    }

    final ServiceContext app;
    /**
     * Starts at 1, the same default NetService uses for RECV_SEQ_NO when it resumes a call.
     */
    private int sequenceNumber = 1;
}
