package com.cysadex.calistoga.service.feature;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.cysadex.calistoga.util.Logger;

/**
 * Request class for utilizing the
 * CONFIRM_NOTIFICATIONS method on the market billing service.
 *
 * The only thing that can be obtained from this is the actual
 * success of the confirmation request itself.
 */
public final class ConfirmNotificationsRequest extends BillingRequest {
	/**
	 * Constructor for this class.
	 *
	 * @param context the context to initialize with
	 * @param notifyIds an array of notification IDs as given by the
	 *      server.
	 */
	public ConfirmNotificationsRequest(Context context, String[] notifyIds) {
		super(context);

		// Only the acknowledgement is read back; the response carries no purchase data.
		extras = buildRequestBundle("CONFIRM_NOTIFICATIONS");
		extras.putStringArray("NOTIFY_IDS", notifyIds);
	}

	@Override
	public final void send(IMarketBillingService marketConnection) throws RemoteException {
		Logger.info("BillingConfirmationRequest", "Sending Confirmation Request");
		// A blocking remote call; a RemoteException propagates before the request is tracked.
		Bundle response = marketConnection.sendBillingRequest(extras);
		readResponse(response);
	}
}
