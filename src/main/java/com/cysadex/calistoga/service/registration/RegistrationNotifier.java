package com.cysadex.calistoga.service.registration;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.frontend.activate.ActivateActivity;
import com.cysadex.calistoga.service.base.ServiceContext;
import com.cysadex.calistoga.service.c2dm.C2DMService;
import com.alrodor.client.R;

import java.io.IOException;

/**
 * The class responsible for delivering notifications to the user.
 *
 */
public final class RegistrationNotifier {
    private ServiceContext context;

    /**
     * Constructor
     * 
     * @param context the ServiceContext within which to work
     */
    public RegistrationNotifier(ServiceContext context) {
        this.context = context;
    }

    /**
     * Sets a broadcast to be sent with the status
     * 
     * @param status the status of the registration
     * @param errorString if the message is an error message, otherwise null
     */
    private void broadcastStatus(final int status, final String errorString) {

        // Implicit broadcast. STATUS is always set; EXCEPTION_MSG only when there is an error
        // text.
        Intent sIntent = new Intent("com.alrodor.REG_STATUS");
        if (errorString != null) {
            sIntent.putExtra("com.alrodor.EXCEPTION_MSG", errorString);
        }

        sIntent.putExtra("com.alrodor.STATUS", status);
        context.sendBroadcast(sIntent);
    }

    /**
     * Displays the label as a notification with the correct status icon
     * 
     * @param icon the icon representing the notification
     * @param msg the message/tick label to present
     * @param title the title of the message
     * @param text the body of the message
     */
    private void showNotification(int icon, final String msg,
            final String title, final String text) {
        NotificationManager mNotMan = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping any notification from this class opens ActivateActivity.
        Intent notificationIntent = new Intent(context, ActivateActivity.class);
        PendingIntent con =
                PendingIntent.getActivity(context,
                        0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notifyDetails =
                new Notification(icon, msg, System.currentTimeMillis());

        notifyDetails.setLatestEventInfo(context, title, text, con);
        // Every notification here uses id 2, so each one replaces the previous one; success
        // cancels it.
        mNotMan.cancel(2);
        mNotMan.notify(2, notifyDetails);
    }

    /**
     * Notify the user that a Phone number should be set in the settings.
     */
    public void showNoPhoneNumberError() {
        showNotification(R.drawable.status_icon_error,
                context.getString(R.string.no_phone_number_ticker),
                context.getString(R.string.no_phone_number_title),
                context.getString(R.string.no_phone_number_text));
    }

    /**
     * Notify the user of the activation result. This causes a notification to be shown and a message
     * broadcast.
     * 
     * @param result what happened
     */
    public void notifyActivationResult(final int result) {
        // 0 is success. No notification is shown, any error notification is removed, and C2DM
        // registration is started.
        if (result == 0) {
            Analytics.trackEvent("Activation succeeded", new Object[0]);
            NotificationManager mNotMan =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotMan.cancel(2);
            // Start the C2DM registration process. This intent will
            // be picked up by the C2DM service.
            Intent c2dmIntent = new Intent(context, C2DMService.class);
            c2dmIntent.setAction("com.alrodor.c2dm.REGISTER");
            context.startService(c2dmIntent);
        } else {
            // Show an error notification
            String tick = context.getString(R.string.reg_error_ticker);
            String title = context.getString(R.string.reg_error_title);
            String text = null;
            // Any non-zero result shows the generic failure text.
            switch (result) {
                case 0:
                    text = "ok";
                    break;

                default:
                    text = context.getString(R.string.reg_status_failed);
                    break;
            }
            showNotification(R.drawable.status_icon_error, tick, title, text);
        }
        // Sent for success and failure alike, and never carries an error message.
        broadcastStatus(result, null);
    }

    /**
     * Notify the user of a general error message. This causes a notification to be shown and a message
     * broadcast; the state is not updated.
     * 
     * @param e the error that occurred
     */
    public void notifyError(final Exception e) {
        // The notification shows the raw localized message, which may be null. Only the broadcast
        // substitutes a fixed text for IOException.
        showNotification(R.drawable.status_icon_error,
                context.getString(R.string.reg_error_ticker),
                context.getString(R.string.reg_error_title),
                e.getLocalizedMessage());
        Analytics.logError(
                "RegistrationEvents",
                "Registration error: " + e.getMessage(), e);
        // Status 1 is failure.
        broadcastStatus(1,
                (e instanceof IOException)
                        ? context.getString(R.string.error_register_io)
                        : e.getLocalizedMessage());
    }

    /**
     * Notify the user of a problem. This causes a notification to be shown and a message
     * broadcast; the state is not updated.
     * 
     * @param errorString the error message
     */
    public void notifyErrorMessage(final String errorString) {
        // Same shape as notifyError, but takes a ready-made message and logs it as a message
        // rather than an exception.
        showNotification(R.drawable.status_icon_error,
                context.getString(R.string.reg_error_ticker),
                context.getString(R.string.reg_error_title),
                errorString);
        Analytics.logErrorMessage(
                "RegistrationEvents",
                errorString, "RegistrationError");
        broadcastStatus(1, errorString);
    }

    /**
     * Notify the user that registration is required.
     */
    public void notifyRegistrationRequired() {
        // Notify the user that they should register.
        showNotification(R.drawable.status_icon_error,
                context.getString(R.string.reg_reqd_ticker),
                context.getString(R.string.reg_reqd_title),
                context.getString(R.string.reg_reqd_text));
    }
}
