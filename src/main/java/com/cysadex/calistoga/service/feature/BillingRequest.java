package com.cysadex.calistoga.service.feature;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.cysadex.calistoga.util.Logger;

/**
 * A BillingRequest pushes data to the Android Billing Service,
 * for the purposes of performing In-App Billing actions.
 */
public abstract class BillingRequest {
	/**
	 * A generated ID attached to this specific request, filled from the latest
	 * request to IMBS.
	 */
	protected long requestId;

	/**
	 * Extras related to the request. Filled by the implementing class.
	 */
	protected Bundle extras;

	/**
	 * Reference to the context.
	 */
	protected Context context;

	/**
	 * Preliminary response code returned off a call to IMBS. A request
	 * may have a success result, but will not necessarily have a success
	 * response code.
	 */
	protected ResponseCode responseCode;

	/**
	 * Ultimate result code, set after a callback.
	 */
	protected ResponseCode resultCode;

	/**
	 * Subclasses must call this before buildRequestBundle, which reads the package name from the
	 * context.
	 */
	public BillingRequest(Context context) {
		this.context = context;
	}

	/**
	 * Sends this request to the given IMBS instance.
	 *
	 * @param marketConnection The IMBS instance to send to.
	 */
	public abstract void send(IMarketBillingService marketConnection) throws RemoteException;


	/**
	 * Returns the response code given in the initial send to the server.
	 */
	public final ResponseCode getResponseCode() {
		return responseCode;
	}

	/**
	 * Returns the final result code of this request.
	 * This is null until a server response has been received.
	 */
	public final ResponseCode getResultCode() {
		// Stays null until the tracker matches a server response to this request's id.
		return resultCode;
	}

	/**
	 * Returns the unique ID assigned to this request by the Android Billing
	 * Service.
	 */
	public final long getRequestId() {
		// Zero until readResponse runs, and requests with id 0 are never tracked.
		return requestId;
	}

	/**
	 * Helper that creates a bundle with standard billing request information.
	 *
	 * @param method the request method, to be stored in the bundle
	 * @return a pre-populated bundle containing request data
	 */
	protected final Bundle buildRequestBundle(String method) {
		// API_VERSION is always 1 here; subclasses add their own extras to the returned bundle.
		Bundle b = new Bundle();
		b.putString("BILLING_REQUEST", method);
		b.putInt("API_VERSION", 1);
		b.putString("PACKAGE_NAME", context.getPackageName());
		Logger.debug("BillingRequest", "Bundle is " + b.keySet());
		Logger.debug("BillingRequest", "Request method is " + b.getString("BILLING_REQUEST"));
		Logger.debug("BillingRequest", "Request api version is " + b.getInt("API_VERSION"));
		Logger.debug("BillingRequest", "Request package name is " + b.getString("PACKAGE_NAME"));
		return b;
	}

	/**
	 * Helper method called from inside a BillingRequest to read back and
	 * decode bundle information.
	 *
	 * @param bundle the bundle to read from
	 */
	protected final void readResponse(Bundle bundle) {
		// Called from send, after the remote call returns. A missing REQUEST_ID reads as 0.
		// Out-of-range response codes become RESULT_ERROR.
		this.requestId = bundle.getLong("REQUEST_ID");
		this.responseCode = ResponseCode.fromIndex(bundle.getInt("RESPONSE_CODE"));
	}
}
