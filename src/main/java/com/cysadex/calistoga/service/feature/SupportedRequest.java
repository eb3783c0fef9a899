/*
 * Sends a CHECK_BILLING_SUPPORTED request with no extra fields and only reads the market's
 * immediate response through readResponse; nothing in this class acts on the result.
 */
package com.cysadex.calistoga.service.feature;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.cysadex.calistoga.util.Logger;

/*
 * Billing request which checks whether in-app billing is supported.
 */
public final class SupportedRequest extends BillingRequest
{
    public SupportedRequest(Context context)
    {
        super(context);
        extras = buildRequestBundle("CHECK_BILLING_SUPPORTED");
    }

    @Override
    public final void send(IMarketBillingService service) throws RemoteException
    {
        Logger.info("BillingSupportedRequest", "Sending Supported Request");

        Bundle response = service.sendBillingRequest(extras);
        readResponse(response);
        
    }
}
