package com.cysadex.calistoga.service.sender;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.service.ServiceContext;
import com.cysadex.calistoga.service.net.NetworkException;
import com.cysadex.calistoga.util.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * A special JSON sender to post a JSON bundle in an org.json.JSONObject object
 * as the body of an HTTP POST.
 */
public final class JsonSender extends AbstractSender {

    public JsonSender(ServiceContext service) {
        super(service);
    }

    @Override
    public boolean doSend(String service, String msgId, Intent intent) throws Exception {
        JSONObject json = new JSONObject();
        Bundle data = intent.getExtras();
        for (String key : data.keySet()) {
            Logger.verbose("JSONSender", "put " + key);
            json.put(key, data.get(key));
        }

        String msgType = data.getString("type");
        // The elapsed time covers all attempts, including timed-out ones.
        long start = SystemClock.elapsedRealtime();
        int totalAttempts = 3;
        Exception postException = null;
        // Up to 3 attempts. Timeouts and other IOExceptions retry. NetworkException and
        // InterruptedIOException end the send at once.
        for (int attempts = 0; attempts < totalAttempts; attempts++) {
            Logger.verbose("JSONSender", "attempt " + (attempts + 1));
            try {
                tracker.postJson(service, msgId, json);
                postException = null;
                break;
            } catch (NetworkException e) {
                throw e; // rethrow
            } catch (SocketTimeoutException e) {
                // retry after exception
                postException = e;
            } catch (ConnectTimeoutException e) {
                postException = e;
            } catch (InterruptedIOException e) {
                // most likely end user has cancelled the operation, do not report!
                throw e;
            } catch (IOException e) {
                postException = e;
            }
        }

        if (postException == null) {
            long elapsed = SystemClock.elapsedRealtime() - start;
            Logger.debug("JSONSender", "Post " + msgType + " " + elapsed);

            Analytics.logEvent("Send JSON", "msg type", msgType, "time taken", Long.toString(elapsed));
            return true;
        } else {
            // The cast holds because only IOException subclasses are ever stored in postException.
            throw (IOException) postException;
        }
    }
}
