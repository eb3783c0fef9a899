/*
 * Sends one SMS through the default SmsManager, split into parts with divideMessage, with one
 * broadcast PendingIntent per part built from the caller's intent. Every part shares the
 * PART_COUNT extra and gets its own PART_INDEX and action, so each part's sent result can be told
 * apart.
 */
package com.cysadex.calistoga.service.smssend;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import com.cysadex.calistoga.util.Logger;

import java.util.ArrayList;

public final class SmsSender
{
    private final SmsSendContext service;

    public SmsSender(SmsSendContext context)
    {
        service = context;
    }

    public final void sendMessage(String number, String text, Intent callbackIntent)
    {
        SmsManager smsManager = SmsManager.getDefault();
        Logger.info("SMSSender", "sending request to " + number);
        Logger.info("SMSSender", "body is " + text);

        ArrayList<String> parts = smsManager.divideMessage(text);
        int partCount = parts.size();
        callbackIntent.putExtra("com.alrodor.PART_COUNT", partCount);
        ArrayList<PendingIntent> callbacks = new ArrayList<PendingIntent>(partCount);
        PendingIntent sendIntent;
        // The base action is read once because the loop overwrites the action on the same intent.
        String baseAction = callbackIntent.getAction();
        for (int i = 0; i < partCount; ++i)
        {
            // Request code 0 with FLAG_UPDATE_CURRENT would merge equal intents, so each part gets
            // a distinct action. Base "1000:1" with two parts gives "1000:1:0" and "1000:1:1".
            callbackIntent.setAction(new StringBuilder(baseAction).append(":").append(i).toString());
            callbackIntent.putExtra("com.alrodor.PART_INDEX", i);
            sendIntent = PendingIntent.getBroadcast(service, 0, callbackIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            callbacks.add(sendIntent);
        }
        // No delivery intents are passed, so only sent results come back.
        smsManager.sendMultipartTextMessage(number, null, parts, callbacks, null);
    }
}
