/*
 * Builds a REQUEST_PURCHASE bundle for one item id. When the market answers RESULT_OK with a
 * PURCHASE_INTENT, it launches that pending intent's sender from the stored context. The purchase
 * outcome itself arrives later through the billing broadcasts.
 */
package com.cysadex.calistoga.service.feature;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.cysadex.calistoga.util.Logger;

/*
 * Billing request which asks the market to purchase an item and launches the returned purchase intent.
 */
public final class PurchaseRequest extends BillingRequest
{
    public PurchaseRequest(String id, Activity context)
    {
        super(context);
        extras = buildRequestBundle("REQUEST_PURCHASE");
        extras.putString("ITEM_ID", id);
    }

    @Override
    public final void send(IMarketBillingService service) throws RemoteException
    {
        Logger.info("BillingPurchaseRequest", "Sending Purchase Request");
        Bundle response = service.sendBillingRequest(extras);

        readResponse(response);

        // Without RESULT_OK or a PURCHASE_INTENT, nothing is launched and no error is raised.
        if (responseCode == ResponseCode.RESULT_OK)
        {
            PendingIntent purchaseIntent = (PendingIntent) response.getParcelable("PURCHASE_INTENT");
            Logger.verbose("BillingPurchaseRequest", "Request id is " + this.requestId);
            if (purchaseIntent != null)
            {
                try
                {
                    context.startIntentSender(purchaseIntent.getIntentSender(), null, 0, 0, 0);
                }
                catch (IntentSender.SendIntentException e)
                {
                    // A failed launch is only logged, so send still returns normally; only a
                    // RemoteException from the market call leaves this method.
                    Logger.error("BillingPurchaseRequest", "Purchase intent failed", e);
                }
            }
        }
    }
}
