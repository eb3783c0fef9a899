package com.cysadex.calistoga.service.sender;

import android.app.PendingIntent;
import android.content.Intent;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.service.LeakyBucket;
import com.cysadex.calistoga.service.SendingHttpLayer;
import com.cysadex.calistoga.service.ServiceContext;
import com.cysadex.calistoga.service.net.RequestException;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.io.InterruptedIOException;

/**
 * Provides send abstraction for Thru'tu intents.
 */
public abstract class AbstractSender {
    protected final ServiceContext service;
    protected final SendingHttpLayer tracker;
    private final LeakyBucket rateLimiter;

    /**
     * The sending layer and the rate limiter are captured once from the service, at construction.
     */
    AbstractSender(ServiceContext service) {
        this.service = service;
        this.tracker = service.getSendingLayer();
        this.rateLimiter = service.getLeakyBucket();
    }

    /**
     * Called immediately before attempting to do the send
     */
    protected void beforeSend() {
        tracker.incrementSequence();
    }

    /**
     * Do the send, and return whether the operation was successful. There is no point in returning
     * false if any exceptions are thrown, since any uncaught exceptions will be dealt with in
     * send().
     */
    protected abstract boolean doSend(String service, String msgId, Intent intent) throws Exception;

    /**
     * Sends an intent, then fires its success or error PendingIntent.
     * @param service The correlator for the send; a null value fails the send.
     * @param intent The intent to forward
     */
    public final boolean send(String service, Intent intent) {
        boolean success;
        if (service == null) {
            Logger.error("AbstractSender", "null correlator");
            success = false;
        } else {
            PendingIntent onSuccess = null;
            PendingIntent onError = null;
            try {
                // The callbacks are removed before doSend so they are not forwarded with the
                // intent. JsonSender copies every remaining extra into the JSON body.
                onSuccess = (PendingIntent) intent.getParcelableExtra("com.alrodor.onsuccess");
                onError = (PendingIntent) intent.getParcelableExtra("com.alrodor.onerror");
                intent.removeExtra("com.alrodor.onsuccess");
                intent.removeExtra("com.alrodor.onerror");
            } catch (ClassCastException e) {
                // On a cast failure both extras stay in the intent, and any callback not yet read
                // stays null.
                Logger.warning("AbstractSender", "ONSUCCESS or ONERROR should be PendingIntents", e);
            }
            try {
                String msgId = intent.getStringExtra("correlator");

                // The rate check runs before beforeSend, so a rejected send never advances the
                // sequence. The rejection is shown as an error toast and fires onError.
                boolean allowedToSend = rateLimiter.consume(1) > 0;
                if (!allowedToSend) {
                    Logger.warning("AbstractSender", "Client send rate too high");
                    throw new RequestException(this.service.getString(R.string.error_send_rate_exceeded));
                }

                beforeSend();
                success = doSend(service, msgId, intent);
            } catch (InterruptedIOException e) {
                // interrupted sends are not reported as errors
                success = false;
            } catch (Exception e) {
                Logger.error("AbstractSender", "Failed to send " + intent, e);
                Analytics.logError("AbstractSender", "Failed to send " + intent + ": " + e.getMessage(), e);
                String exceptionMessage = e.getLocalizedMessage();
                // The toast needs a string, so a missing message becomes an empty one.
                if (exceptionMessage == null) {
                    exceptionMessage = "";
                }
                this.service.getToaster().showFormatted(R.string.error_sending_file, e.getClass().getSimpleName(), exceptionMessage);
                success = false;
            }

            // Exactly one callback fires, after doSend returns or fails. A null correlator fires
            // neither.
            try {
                if (success) {
                    if (onSuccess != null) {
                        onSuccess.send();
                    }
                } else {
                    if (onError != null) {
                        onError.send();
                    }
                }
            } catch (PendingIntent.CanceledException e) {
                // the PendingIntent was cancelled; ignore
            }
        }
        return success;
    }
}
