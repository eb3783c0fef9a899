package com.cysadex.calistoga.service.feature;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.cysadex.calistoga.util.Logger;

/**
 * Request class for utilizing the
 * GET_PURCHASE_INFORMATION method on the market billing service.
 */
public final class PurchaseInfoRequest extends BillingRequest {
	/**
	 * Constructor for this class.
	 *
	 * @param context the context to initialize with
	 * @param notifyIds an array of notification IDs as messages from the
	 *      server.
	 * @param nonce the nonce to send with the request
	 */
	public PurchaseInfoRequest(Context context, String[] notifyIds, long nonce) {
		super(context);

		// Extras are built here so send can pass them as-is. send then records the request id and
		// response code.
		extras = buildRequestBundle("GET_PURCHASE_INFORMATION");
		extras.putLong("NONCE", nonce);
		extras.putStringArray("NOTIFY_IDS", notifyIds);
	}

	@Override
	public final void send(IMarketBillingService marketConnection) throws RemoteException {
		Logger.info("BillingPurchaseInfoRequest", "Sending Purchase Info Request");
		// A blocking remote call; a RemoteException propagates before the request is tracked.
		Bundle response = marketConnection.sendBillingRequest(extras);
		readResponse(response);
	}
}
