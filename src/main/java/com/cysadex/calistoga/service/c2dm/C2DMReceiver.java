package com.cysadex.calistoga.service.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.frontend.without.WithoutLockScreen;
import com.cysadex.calistoga.util.Logger;

/**
 * Takes the push service's messages, which wake a phone that is in no call. Extra "type" says what
 * happened and "number" is the requesting phone: "outsidecall" is a request for an out-of-call
 * session, shown over the lock screen; "withdrawn" is a request ended before it was answered.
 */
public final class C2DMReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        String number = intent.getStringExtra("number");
        Logger.info("C2DMReceiver", "push " + type + " from " + number);

        if ("outsidecall".equals(type)) {
            context.startActivity(new Intent(context, WithoutLockScreen.class)
                    .putExtra("com.alrodor.remote_number", number)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if ("withdrawn".equals(type)) {
            context.sendBroadcast(new Intent("com.alrodor.BROADCAST_ABORT_WITHOUT_CALL"));
        }
    }
}
