/*
 * Sends a RESTORE_TRANSACTIONS request carrying a nonce from PurchaseVerifier, so the purchase
 * data returned later for it passes the nonce check in parsePurchases; the immediate response is
 * only read through readResponse.
 */
package com.cysadex.calistoga.service.feature;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.cysadex.calistoga.util.Logger;

/*
 * Billing request which asks the market to restore our product purchases.
 */
public final class RestoreRequest extends BillingRequest
{
    public RestoreRequest(Context context, long nonce)
    {
        super(context);
        extras = buildRequestBundle("RESTORE_TRANSACTIONS");
        extras.putLong("NONCE", nonce);
    }

    @Override
    public final void send(IMarketBillingService service) throws RemoteException
    {
        Logger.info("BillingRestoreRequest", "Sending Restore Request");

        Bundle request = service.sendBillingRequest(extras);
        readResponse(request);
    }
}
