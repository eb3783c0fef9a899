/*
 * Relays the three market billing broadcasts (IN_APP_NOTIFY, RESPONSE_CODE and
 * PURCHASE_STATE_CHANGED) to BillingService. Each received intent is wrapped unchanged in a
 * "BILLING_FORWARD" service intent, and a few extras are logged on the way. Any other action is
 * only logged as a warning.
 */
package com.cysadex.calistoga.service.feature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.util.Logger;

/*
 * Broadcast Receiver which forwards billing messages to our service.
 */
public class BillingReceiver extends BroadcastReceiver
{
    /**
     * The whole original intent travels as the parcelable "original_intent" extra, which
     * BillingService.onStartCommand unwraps before dispatching again on its action.
     */
    private static void forwardToService(Intent originalIntent, Context context)
    {
        Intent intent = new Intent(context, BillingService.class);
        intent.setAction("com.alrodor.client.BILLING_FORWARD");
        intent.putExtra("original_intent", originalIntent);
        context.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action))
        {
            Logger.verbose("BillingReceiver", "Received notify, id is " + intent.getStringExtra("notification_id"));
            forwardToService(intent, context);
        }
        else if ("com.android.vending.billing.RESPONSE_CODE".equals(action))
        {
            // These default values only affect logging; BillingService reads the real extras from
            // the forwarded intent.
            Logger.verbose("BillingReceiver", "Received response code " + intent.getIntExtra("response_code", 0));
            Logger.verbose("BillingReceiver", "Purchase id is " + intent.getLongExtra("request_id", 0));
            forwardToService(intent, context);
        }
        else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action))
        {
            Logger.verbose("BillingReceiver", "Received purchase state changed");
            forwardToService(intent, context);
        }
        else
        {
            Logger.warning("BillingReceiver", "Received unexpected broadcast " + action);
        }
    }
}
