/*
 * Relays the outcome of sending the registration SMS. It copies the broadcast's result code into
 * the "result" extra and resends the same intent, whose action is SMS_SENT, to
 * RegistrationService.
 */
package com.cysadex.calistoga.service.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.util.Logger;

/**
 * Call back for receiving the result of sending a registration SMS.
 */
public class RegistrationSMSResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.verbose("RegistrationSMSResultReceiver", "result is " + this.getResultCode());
        intent.setClass(context, RegistrationService.class);
        intent.putExtra("result", this.getResultCode());
        context.startService(intent);
    }
}
