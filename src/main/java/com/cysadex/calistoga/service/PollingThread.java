package com.cysadex.calistoga.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cysadex.calistoga.service.net.ConflictException;
import com.cysadex.calistoga.service.net.ForbiddenException;
import com.cysadex.calistoga.service.net.GoneException;
import com.cysadex.calistoga.service.net.HandlerStore;
import com.cysadex.calistoga.service.net.NetworkListener;
import com.cysadex.calistoga.service.net.NetworkTracker;
import com.cysadex.calistoga.service.net.NoContentException;
import com.cysadex.calistoga.service.net.NotFoundException;
import com.cysadex.calistoga.service.net.ServerErrorException;
import com.cysadex.calistoga.service.net.SessionExpiredException;
import com.cysadex.calistoga.service.net.UpgradeRequiredException;
import com.cysadex.calistoga.service.analytics.AnalyticsService;
import com.cysadex.calistoga.service.handoff.HandoffData;
import com.cysadex.calistoga.service.handoff.PhoneBluetoothServer;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.io.IOException;

/**
 * Thread that phones home to get the correlator, then does GET file polling.
 */
public final class PollingThread extends Thread implements NetworkListener {
    /* The HTTP layer. */
    private final HttpLayer callSession;

    /* The call URL. */
    private final CallUrl sessionData;

    /* The backoff counter. */
    private final Backoff backoff;

    /* The context to interact with. */
    private final ServiceContext service;

    /* Whether service should stop and data be preserved. */
    private volatile boolean stopRequested;
    private volatile int handoffRecvSeq;

    /*
     * Used to set up a correlator request if one is not currently running and
     * send the response to the CallHandler.
     */
    private final HandlerStore correlatorSource;

    /* The status notifier. */
    private final CallStatusNotifier statusReporter;

    /* The correlator. */
    private volatile String correlator;

    /* Flags to indicate terminated via exit or killed, and network down. */
    private volatile boolean terminated;
    private boolean networkDown;

    /* Whether in one-way mode. */
    private final boolean oneWay;

    /**
     * Constructor.
     *
     * @param smackService
     *            The service context.
     *
     * @param url
     *            The URL.
     */
    PollingThread(ServiceContext smackService, CallUrl url) {
        super("PollingThread");
        service = smackService;
        callSession = service.getHttpLayer();
        sessionData = url;
        correlatorSource = service.getCallHandler();
        statusReporter = service.getNotifier();
        backoff = service.getBackoff();

        NetworkTracker networkTracker = service.getNetworkTracker();
        // Registration happens in the constructor, so onNetworkChanged() can fire before start()
        // and leave networkDown set for the first poll loop.
        networkTracker.setListener(this);

        /* Are we in one-way mode? */
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(service);
        // One-way mode defaults to on when the preference is absent, and it also sets the
        // notifier's interactive mode.
        oneWay =
                prefs.getBoolean("enable one way", true);

        statusReporter.setInteractive(oneWay);
    }

    /**
     * Handle a polling error: back off, update the notification return when
     * it's OK to retry.
     */
    private void handlePollError(IOException ex) {
        // Unlocked but depend that setting terminated forces an exception.
        checkTerminated();

        // doubleDelay() reports whether this is the first error, so the network error text shows
        // once and later failures show the generic error.
        boolean firstError = backoff.doubleDelay();

        if (firstError) {
            statusReporter.showNetworkError();
        } else {
            statusReporter.showError();
        }

        backoff.sleep();

        checkTerminated();
    }

    /**
     * Handles an error in which the call has been redirected.
     */
    private void handleRedirect() {
        // Unlocked but depend that setting terminated forces an exception.
        checkTerminated();

        /*
         * The call may have been redirected.
         *
         * Unlike a general network error we show this error message each time.
         */
        backoff.doubleDelay();

        // The delay still doubles, but the redirect message is posted on every occurrence.
        statusReporter.showCall(service.getString(R.string.error_poss_redirected));

        backoff.sleep();

        checkTerminated();
    }

    /**
     * Resets back off and notification status, ready for new correlator
     * request.
     */
    private void resetAndNotify() {
        // Unlocked but depend that setting terminated forces an exception.
        checkTerminated();
        backoff.reset();
        statusReporter.showRunning();
    }

    /**
     * Waits in one-way mode for the call to end.
     */
    private void waitForCallEnd() {
        // The flag is checked every 10 seconds. kill() sets it before interrupting, so an
        // interrupt only cuts the current sleep short and the loop then exits.
        while (!terminated) {
            try {
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                Logger.error("PollingThread",
                             "Interrupted while waiting for call to end",
                             e);
            }
        }
    }

    /**
     * Loop sending polls to the correlator and handling notifications.
     */
    private void pollLoop() {
        // A 404 ends only this loop and clears the correlator, so run() requests a new one. A 410
        // ends the thread, and other I/O errors back off and retry.
        while (!terminated) {
            try {
                checkNetwork();

                // If the network went down meanwhile, reset the back off and
                // the status.
                synchronized (this) {
                    // networkDown is written by onNetworkChanged() under the same lock. Clearing
                    // it here keeps the back-off from a dead network out of the new one.
                    if (networkDown) {
                        networkDown = false;
                        resetAndNotify();
                    }
                }

                /* Do GET */
                callSession.pollForFile(correlator, correlatorSource);

                // Notify, reset.
                resetAndNotify();
            } catch (NoContentException noEx) {
                // This may be expected behaviour - just poll again, after
                // resetting back off
                resetAndNotify();
            } catch (NotFoundException e) {
                Logger.info("PollingThread", "session terminated by server");
                // With the correlator cleared, the finally block in run() will not try to delete
                // this call.
                correlator = null;
                break;
            } catch (GoneException e) {
                Logger.info("PollingThread", "call gone");
                correlator = null;
                throw new ServiceException();
            } catch (IOException e) {
                Logger.error("PollingThread", "Exception polling for file", e);
                handlePollError(e);
            }
        }
    }

    /**
     * Checks for network connectivity.
     */
    private void checkNetwork() {
        // Check for network, wait for it to come back up
        NetworkTracker networkTracker = service.getNetworkTracker();
        if (networkTracker.isConnected()) {
            Logger.info("PollingThread", "have network");
        } else {
            statusReporter.showNoNetwork();

            // Block until network comes back
            networkTracker.waitForNetwork();

            // Waiting for the network can outlast a kill(), so termination is checked before any
            // request is sent.
            checkTerminated();
        }
    }

    /**
     * Throws if the thread has been terminated.
     */
    private void checkTerminated() {
        if (terminated) {
            // ServiceException is how termination unwinds to run(), where it is treated as normal
            // termination.
            throw new ServiceException();
        }
    }

    /**
     * Kills the thread, handing the session off instead of closing it.
     */
    public void abort() {
        // stopRequested is set before kill(), so whichever path unwinds run() sees it and hands
        // the session off instead of deleting the call. The receive number is read before kill(),
        // whose cancel of the poll in flight advances it past an item not yet received.
        stopRequested = true;
        handoffRecvSeq = callSession.getSequenceNumber();
        kill();
    }

    /**
     * Causes the thread to die soon-ish.
     */
    public void kill() {
        Logger.warning("PollingThread", "killed");
        // Once terminated is set, here or in run()'s finally block, later calls do nothing.
        if (!terminated) {
            terminated = true;
            // Cancelling aborts a blocking HTTP request, and interrupting wakes a sleeping thread,
            // so the flag is seen promptly.
            callSession.cancel();
            interrupt();
            statusReporter.stop();
        }
    }

    final String getCorrelator() {
        return correlator;
    }

    @Override
    public void onNetworkChanged() {
        // Called on any network change, not only loss; the request in flight is aborted either
        // way.
        Logger.verbose("PollingThread", "onNetworkDown");
        // Abort the current HTTP request.
        callSession.cancel();
        synchronized (this) {
            networkDown = true;
        }
    }

    @Override
    public void run() {
        Logger.verbose("PollingThread", "run");

        // Runs the whole time the service is active
        boolean first = true;
        try {
            while (!terminated) {
                // Both are reset for each correlator round. "Waiting" is posted once per round,
                // and "not available" only on the first 204 response.
                int backoffCount = 0;
                boolean sendPresence = true;
                // Get correlator etc
                while (correlator == null && !terminated) {
                    try {
                        // Initial network wait
                        checkNetwork();

                        if (sendPresence) {
                            statusReporter.showWaitingForRemote();
                            sendPresence = false;
                        }
                        correlator =
                                callSession.getCorrelator(sessionData,
                                                          correlatorSource);
                        backoff.reset();
                    } catch (ServerErrorException e) {
                        // Immediate retry
                        backoff.reset();
                        // Raise an exception if we've been terminated
                        checkTerminated();
                    } catch (NoContentException e) {
                        // Remote party not available
                        backoff.reset();
                        // Raise an exception if we've been terminated
                        checkTerminated();
                        // Update status after first attempt
                        backoffCount++;
                        if (backoffCount == 1) {
                            statusReporter.showNotAvailable();
                        }
                    } catch (ForbiddenException e) {
                        // Forbidden - no registration
                        service.getRegistrationStore().clearAll();
                        // A 403 clears the stored registration and disconnects before ending the
                        // thread.
                        service.getConnectionManager().unregister();
                        throw new ServiceException();
                    } catch (GoneException e) {
                        throw new ServiceException();
                    } catch (SessionExpiredException e) {
                        Logger.info("PollingThread", "Remote party not registered");
                        // Rethrown to run(), which shows "not registered" and, in one-way mode,
                        // blocks until kill().
                        throw e;
                    } catch (UpgradeRequiredException e) {
                        throw new ServiceException();
                    } catch (ConflictException e) {
                        handleRedirect();
                    } catch (IOException e) {
                        Logger.error("PollingThread",
                                     "IOException requesting correlator",
                                     e);
                        // Raise an exception if we've been terminated
                        checkTerminated();
                        // A 404 counts as genuine only when the cafe check succeeds.
                        // ServiceException and ConflictException are caught ahead of Exception so
                        // they are not turned into a back-off.
                        try {
                            callSession.checkCafe();
                            if (e instanceof NotFoundException) {
                                Logger.warning("PollingThread",
                                               "Genuine 404 - give up");

                                if (sessionData.isOutsideCall()) {
                                    statusReporter.setCapable(false);
                                }

                                throw new ServiceException();
                            }
                            // Failed - back-off
                            handlePollError(e);
                        } catch (ServiceException se) {
                            throw se;
                        } catch (ConflictException ce) {
                            handleRedirect();
                        } catch (Exception ex) {
                            Logger.warning("PollingThread",
                                           "Exception on cafeCheck()",
                                           ex);
                            // Failed - back-off
                            handlePollError(e);
                        }
                    }
                }
                // The inner loop also exits on termination with no correlator, so the poll loop
                // must not be entered then.
                checkTerminated();

                Logger.verbose("PollingThread", "have correlator " + correlator);

                // Update status to running.
                statusReporter.restartSession(first);

                // The polling loop
                pollLoop();
                first = false;
            }
        } catch (ServiceException e) {
            Logger.warning("PollingThread", "normal termination", e);
        } catch (SessionExpiredException e) {
            // Remote party not registered: reset the back-off and notify.
            backoff.reset();
            statusReporter.showNotRegistered();
            if (oneWay) {
                waitForCallEnd();
            }
        } catch (Exception e) {
            Logger.error("PollingThread", "Failure!", e);
        } finally {
            // Setting the flag makes any later kill() a no-op.
            terminated = true;
            statusReporter.stop();
            if (!stopRequested) {
                // The volatile field is read once so the null check and the delete use the same
                // value.
                String correlatorCopy = correlator;
                if (correlatorCopy != null) {
                    try {
                        Logger.info("PollingThread", "closing call");
                        callSession.deleteCallById(correlatorCopy);
                        correlator = null;
                    } catch (Exception e) {
                        Logger.error("PollingThread", "Exception closing call", e);
                    }
                } else if (!sessionData.isIncoming()) {
                    try {
                        callSession.deleteCall(sessionData);
                    } catch (Exception e) {
                        Logger.error("PollingThread",
                                     "Exception closing call (no correlator)",
                                     e);
                    }
                }
                // Start the AnalyticsService.
                Intent analytics =
                        new Intent(service.getApplicationContext(),
                                                    AnalyticsService.class);
                // The analytics upload starts only on the closing path, not on handoff.
                service.startService(analytics);
            } else {
                PhoneBluetoothServer phoneBluetoothServer = service.getHandoffState();
                // On handoff the call is not deleted. Its identity and current sequence number go
                // to the paired device so it can continue the session.
                final String secretId = service.getRegistrationStore().getCellularSecretId();
                HandoffData data =
                        new HandoffData(secretId,
                                        sessionData.getLocalNumber(),
                                        sessionData.getRemoteNumber(),
                                        sessionData.isIncoming(),
                                        sessionData.getSessionId(),
                                        service.getSendingLayer().getSequence(),
                                        handoffRecvSeq);
                try {
                    phoneBluetoothServer.sendSession(data);
                } catch (IOException e) {
                    Logger.error("PollingThread", "Failed to send handoff data", e);
                    service.getToaster().showMessage("Failed to do send handoff data " + e);
                }
            }
            Logger.info("PollingThread", "exiting");
        }
    }
}
