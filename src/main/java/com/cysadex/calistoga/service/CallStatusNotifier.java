package com.cysadex.calistoga.service;

import android.os.Bundle;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.handler.AlertPlayer;
import com.cysadex.calistoga.service.net.NetworkTracker;
import com.cysadex.calistoga.service.registration.RegistrationStore;
import com.cysadex.calistoga.settings.RemoteCapabilities;
import com.alrodor.client.R;

/**
 * Basic status notification.
 * <p>
 * Provides methods for communicating the state of communication with the
 * server.
 */
public final class CallStatusNotifier {
    /* Title text determined from interactive mode. */
    private final String title;
    private final String smsTitle;
    private final String interactiveTitle;

    /* The context to interact with. */
    private ServiceContext service;

    private final OverlayManager statusReporter;

    /* Whether interactive or classic. */
    private boolean interactive;

    /* Indicates whether session metrics registered yet. */
    private boolean sessionStarted;

    /* Indicates whether the call is possible. */
    private boolean capable = true;

    private RegistrationStore registration;

    /**
     * Constructor.
     *
     * @param context The context.
     */
    CallStatusNotifier(ServiceContext context) {
        service = context;
        registration = new RegistrationStore(service);
        statusReporter = service.getOverlayManager();
        smsTitle = service.getString(R.string.status_title_sms);
        interactiveTitle = service.getString(R.string.status_title_interactive);
        title = service.getString(R.string.status_title);
    }

    /**
     * The first call after construction or after stop() opens an analytics session for the stored
     * user and records the state as the initial one. Later calls record an update instead. Every
     * call passes the state on to the overlay manager.
     */
    private void reportState(int state) {
        if (!sessionStarted) {
            sessionStarted = true;
            Analytics.startSession(service, registration.getUserId());
            Analytics.recordState(state);
        } else {
            Analytics.recordUpdate(state);
        }

        statusReporter.setConnectionMode(state);
    }

    /**
     * Updates the standard notification.
     *
     * @param status The status value.
     *
     * @param message Text for generic notification, may be null
     *
     * @param running Not used.
     */
    private void updateNotification(int status, String message, boolean running) {
        // Priorities: a caller-supplied message keeps 5. Status 1 uses 4 and status 3 uses 9.
        // Status 2 uses 5 when not in a call; in a call it uses 6 for phone type 1, 8 for type 2
        // and 7 otherwise.
        int noNetworkPriority = 7;
        int newPriority = 5;
        String newTitle;
        // Only interactive mode reports the state and picks a title by status; classic mode always
        // uses the plain title.
        if (interactive) {
            // Report interactive mode.
            reportState(status);
            newTitle = (status == 0) ? interactiveTitle : smsTitle;
        } else {
            newTitle = title;
        }
        // The enabled icon is used only for status 0.
        int newIcon = (status == 0) ? R.drawable.status_icon :
                                      R.drawable.status_icon_disabled;
        NetworkTracker network = service.getNetworkTracker();
        // A non-null message skips the switch entirely, so both its text and priority 5 come
        // through unchanged, as with showNetworkError().
        if (message == null) {
            switch (status) {
            case 1:
                newPriority = 4;
                message = service.getString(R.string.status_remote_not_registered,
                                            ContactDetails.getRemoteName());
                break;
            case 2: {
                int messageId;
                if (network.isInCall()) {
                    switch (network.getPhoneType()) {
                    case 1:
                        messageId = R.string.status_no_network_gsm;
                        noNetworkPriority = 6;
                        break;
                    case 2:
                        messageId = R.string.status_no_network_cdma;
                        noNetworkPriority = 8;
                        break;
                    case 3:
                        messageId = R.string.status_no_network_cdma_wimax;
                        break;
                    default:
                        messageId = R.string.status_no_network_cdma_lte;
                        break;
                    }
                } else {
                    messageId = R.string.status_no_network;
                    noNetworkPriority = 5;
                }
                message = service.getString(messageId);
                newPriority = noNetworkPriority;
                break;
            }
            case 3:
                newPriority = 9;
                message = service.getString(R.string.status_remote_not_available,
                                            ContactDetails.getRemoteName());
                break;
            default:
                break;
            }
        }

        service.getRegistry().updateStatus(newTitle, newIcon, message, newPriority);
    }

    /**
     * Updates the status to indicate "running".
     */
    public void showRunning() {
        // Unlike updateNotification(), this reports state 0 even outside interactive mode.
        reportState(0);
        service.getRegistry().showStatus(interactiveTitle,
                                               R.drawable.status_icon,
                                               service.getString(R.string.status_running),
                                               2);
    }

    /**
     * Updates the status service message (as appropriate).
     *
     * @param msg New status message.
     */
    public void showCall(String msg) {
        updateNotification(2, msg, true);
    }

    /**
     * Sets to interactive mode.
     *
     * @param interactive Whether interactive or not.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * Updates the status to indicate not registered.
     */
    public void showNotRegistered() {
        updateNotification(1, null, false);
    }

    /**
     * Shows the running state, optionally playing an alert.
     */
    public void restartSession(boolean performIo) {
        // showRunning() runs first, so the alert only plays after the running state is posted.
        showRunning();
        if (performIo) {
            AlertPlayer.playAlert(service);
        }
    }

    /**
     * Updates the status to indicate not available.
     */
    public void showNotAvailable() {
        updateNotification(3, null, false);
    }

    /**
     * Marks the call as not currently possible; the value is ignored.
     *
     * @param value Not used.
     */
    public void setCapable(boolean value) {
        capable = false;
    }

    /**
     * Updates the status service to indicate "no network".
     */
    public void showNoNetwork() {
        updateNotification(2, null, false);
    }

    /**
     * Updates the status service to indicate "network error".
     */
    public void showNetworkError() {
        updateNotification(2,
                           service.getString(R.string.status_network_error),
                           false);
    }

    public void showWaitingForRemote() {
        service.getRegistry().showStatus(interactiveTitle,
                                               R.drawable.status_icon_disabled,
                                               service.getString(R.string.status_waiting_for_remote,
                                                                 ContactDetails.getRemoteName()),
                                               3);
        // The waiting notification is posted in both modes, but the state is reported only in
        // interactive mode.
        if (interactive) {
            reportState(3);
        }
    }

    /**
     * Stops the notifier.
     */
    public synchronized void stop() {
        // The flag is cleared so that the next reportState() starts a fresh analytics session
        // rather than recording an update into the closed one.
        if (sessionStarted) {
            sessionStarted = false;
            Analytics.endSession();
            Analytics.closeSession(service);
        }

        RemoteCapabilities.resetInstance();

        // Extras stay null until setCapable() has been called. Nothing in this class sets capable
        // back to true, so the extra is sent on every later stop().
        Bundle extras = null;
        if (!capable) {
            extras = new Bundle(1);
            extras.putBoolean("com.alrodor.WITHOUT_CAPABLE", capable);
        }
        statusReporter.onKilled(extras);
    }

    /**
     * Updates the status to indicate error.
     */
    public void showError() {
        service.getRegistry().showStatus(interactiveTitle,
                                               R.drawable.status_icon,
                                               service.getString(R.string.error_pending),
                                               10);
    }
}
