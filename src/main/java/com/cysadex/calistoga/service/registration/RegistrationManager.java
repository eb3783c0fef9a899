/*
 * Drives SMS-based activation. startRegistration makes a client nonce, arms a 60 second alarm that
 * sends REG_TIMEOUT to RegistrationService, stores the nonce and asks the server to register. With
 * no number given, it then texts "validate <server nonce>" to the number the server returned. The
 * send outcome arrives at handleSmsResult, an SMS reply at handleResponse, and the alarm at
 * handleTimeout. RegistrationStore holds the shared state (nonces, last result, number state), and
 * RegistrationNotifier shows notifications and broadcasts status.
 */
package com.cysadex.calistoga.service.registration;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.SmsManager;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.security.SecureRandom;

/**
 * Central class for managing the registration process.
 *
 */
public final class RegistrationManager {
    private final RegistrationContext context;
    private final RegistrationNotifier notifier;

    /**
     * Constructor
     * 
     * @param context
     *            the RegistrationContext in which to work
     */
    public RegistrationManager(RegistrationContext context) {
        this.context = context;
        // The notifier is read once here and reused for every later notification.
        notifier = context.getRegistrationNotifier();
    }

    private void cancelTimeout() {
        AlarmManager am =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // PendingIntent matching ignores extras, so an intent built with a null nonce still
        // cancels the alarm armed with one.
        am.cancel(createTimeoutIntent(null));
    }

    /**
     * Create a PendingIntent instance to handle the timeout for a registration attempt.
     * 
     * @param clientNonce the client nonce to use in the intent
     * @return the PendingIntent instance to wrap the intent
     */
    private PendingIntent createTimeoutIntent(final String clientNonce) {
        Intent tIntent = new Intent(context, RegistrationService.class);
        tIntent.setAction("com.alrodor.REG_TIMEOUT");
        if (clientNonce != null) {
            tIntent.putExtra("com.alrodor.CLIENT_NONCE", clientNonce);
        }
        // Request code 0 and FLAG_CANCEL_CURRENT give every timeout intent one identity, so the
        // alarm only ever carries the latest nonce.
        PendingIntent retval = PendingIntent
                .getService(context, 0, tIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        return retval;
    }

    /**
     * Handles the send status relayed by RegistrationSMSResultReceiver. RESULT_OK changes nothing
     * and leaves the alarm running, so the reply or the timeout decides the outcome. No-signal and
     * radio-off failures set a specific message. Any other code also sets the cellular number
     * state to 2. Every failure records last result 1, notifies and cancels the timeout.
     */
    public void handleSmsResult(final int result) {
        Logger.info("RegistrationManager", "SMS send result " + result);

        String errorString = null;

        RegistrationStore store = context.getRegistrationStore();

        switch (result) {
        case Activity.RESULT_OK:
            // Success. Not a failure so don't record.
            break;

        case SmsManager.RESULT_ERROR_NO_SERVICE:
            errorString = context.getString(R.string.error_sms_no_signal);
            break;

        case SmsManager.RESULT_ERROR_RADIO_OFF:
            errorString = context.getString(R.string.error_sms_radio_off);
            break;

        default:
            errorString = context.getString(R.string.error_sms_general);
            store.setCellularNumberState(2);
            break;
        }
        if (errorString != null) {
            Analytics.trackEvent("Activate failed sending SMS",
                new Object[] {"error", errorString});
            store.setLastResult(1);
            notifier.notifyErrorMessage(errorString);
            cancelTimeout();
        }

    }

    /**
     * Handles an SMS reply carrying both nonces. It confirms with the server only when the client
     * nonce is a stored one and the cellular number is not yet registered. Otherwise it just logs.
     * Any exception, including an IOException from the request or a null extras bundle, is stored
     * as the last error and reported.
     */
    public void handleResponse(final Bundle extras) {
        RegistrationStore store = context.getRegistrationStore();
        try {
            String clientNonce = extras.getString("com.alrodor.CLIENT_NONCE");

            String serverNonce = extras.getString("com.alrodor.SERVER_NONCE");
            Logger.verbose("RegistrationManager", "Server nonce is " + serverNonce);
            Logger.verbose("RegistrationManager", "Client nonce is " + clientNonce);
            // The null check comes first because hasClientNonce calls equals on the nonce.
            if (clientNonce == null || !store.hasClientNonce(clientNonce)) {
                Logger.warning("RegistrationManager", "client nonce does not match");
            } else if (store.isCellularRegistered()) {
                Logger.warning("RegistrationManager", "already registered");
            } else {
                // The request runs synchronously. RegistrationService calls this on its worker
                // thread.
                AccountStatusResult ret = context.getHttpLayer().confirmRegistration(serverNonce);
                store.saveRegistrationResult(ret);
                notifier.notifyActivationResult(ret.getStatusCode());
            }
        } catch (Exception e) {
            Logger.error("RegistrationManager", "handleResponse exception", e);
            store.setLastError(e);
            // The finally block cancels the alarm on every path, including the ignored ones.
            notifier.notifyError(e);
        } finally {
            // Done with the timeout; cancel it.
            cancelTimeout();
        }

    }

    /**
     * The alarm is armed and the nonce stored before the server request, so a quick reply or
     * timeout can be matched by hasClientNonce. A null givenNumber means the device sends the
     * validation SMS itself. With a number given, only the server nonce is saved here.
     */
    public void startRegistration(String givenNumber) {
        RegistrationStore store = context.getRegistrationStore();
        try {
            notifier.showNoPhoneNumberError();

            // Create a random client nonce
            SecureRandom random = new SecureRandom();
            byte[] clientNonceBytes = new byte[4];
            random.nextBytes(clientNonceBytes);
            StringBuilder clientNonceBuilder = new StringBuilder();
            // Four random bytes become an eight-character lowercase hex nonce. Byte 0x0A gives
            // "0a" because of the padding, and byte -1 is masked to 255 and gives "ff".
            for (byte b : clientNonceBytes) {
                int value = b & 0xFF;
                if (value < 16) {
                    clientNonceBuilder.append("0");
                }
                clientNonceBuilder.append(Integer.toHexString(value & 0xFF));
            }

            String clientNonce = clientNonceBuilder.toString();
            Logger.verbose("RegistrationManager", "Client nonce is " + clientNonce);

            AlarmManager am =
                    (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm is due 60000 ms after now on the elapsed-realtime clock, which keeps
            // counting during sleep but does not wake the device.
            am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                    + 60000L, createTimeoutIntent(clientNonce));

            // Store the client nonce
            store.addClientNonce(clientNonce);

            // Request registration from the server
            Logger.verbose("RegistrationManager", "Starting activation as it is allowed on this network");
            RegistrationResult result = context.getHttpLayer().requestRegistration(clientNonce, givenNumber);
            // On a failed request the alarm is cancelled, last result set to 1 and the server's
            // error text shown.
            if (!result.isSuccess()) {
                cancelTimeout();
                store.setLastResult(1);
                notifier.notifyErrorMessage(result.describeError(context));
            } else {
                // The cast assumes a successful result carries a RegistrationInfo.
                RegistrationInfo info = (RegistrationInfo) result.getData();

                store.setServerNonce(info);

                if (givenNumber == null) {
                    // The sent-status broadcast goes to RegistrationSMSResultReceiver, which
                    // forwards it to RegistrationService as SMS_SENT.
                    Intent intent = new Intent(context, RegistrationSMSResultReceiver.class);
                    intent.setAction("com.alrodor.SMS_SENT");
                    PendingIntent sentIntent = PendingIntent.
                            getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Send the SMS, using the nonce
                    SmsManager sM = SmsManager.getDefault();
                    // For server nonce "abc" the body is "validate abc".
                    String regN = "validate " + info.getServerNonce();

                    Logger.info("RegistrationSender", String.format(
                            "sending request to %s", info.getPhoneNumber()));
                    Logger.info("RegistrationSender", "body is " + regN);
                    sM.sendTextMessage(info.getPhoneNumber(), null, regN, sentIntent, null);
                }

            }
        } catch (Exception e) {
            // Any failure, including an IOException or an exception from the SMS send call,
            // cancels the alarm and goes through setLastError, which also stores last result 1.
            Logger.error("RegistrationManager", "startRegistration exception", e);
            // Done with the timeout; cancel it.
            cancelTimeout();
            // Update status and notify the user
            // set store to "error" state
            store.setLastError(e);
            notifier.notifyError(e);
        }

    }

    /**
     * Reacts to a timeout, setting an appropriate status message and result, unless the
     * registration has already succeeded or the nonce does not belong to a stored attempt.
     * 
     * @param clientNonce the nonce used in the registration that has timed out
     */
    public void handleTimeout(String clientNonce) {
        RegistrationStore store = context.getRegistrationStore();

        // A stale alarm for a nonce no longer stored, or one firing after registration succeeded,
        // is ignored.
        if (store.isCellularRegistered() || !store.hasClientNonce(clientNonce)) {
            return; // no timeout to handle
        }

        Logger.warning("RegistrationManager", "Registration timer expired");
        Analytics.trackEvent("Activate timeout", new Object[0]);

        // Result 3 is recorded and the attempt count raised; incrementAttempts stops at 2.
        // notifyActivationResult(3) shows the generic failure notification and broadcasts status
        // 3.
        store.setLastResult(3);
        store.incrementAttempts();
        notifier.notifyActivationResult(3);
    }
}
