package com.cysadex.calistoga.service.feature;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.cysadex.calistoga.util.Logger;

/**
 * Class used as central hub for interactions with the Android Billing Service.
 *
 */
public final class BillingInterface implements ServiceConnection {
	/**
	 * Active connection to the Android billing service, if it's been bound to.
	 */
	private static IMarketBillingService marketConnection = null;

	/**
	 * Helper class that progresses outstanding billing requests.
	 */
	private static BillingRequestTracker tracker = null;

	/**
	 * Reference count for bindings to the bound service.
	 */
	private static int bindCount = 0;

	// Helpers
	private Context context;
	/**
	 * bindCount is shared by all instances; bound makes each instance count at most once.
	 */
	private boolean bound = false;
	private ConnectionListener listener;

	public BillingInterface(Context context) {
		this.context = context.getApplicationContext();
	}
	
	/**
	 * PurchaseRequest is built from the purchase code and activity, not the stored application
	 * context.
	 */
	public static PurchaseRequest createPurchaseFlow(String purchaseCode, Activity activity) {
		return new PurchaseRequest(purchaseCode, activity);
	}

	public static BillingRequestTracker getRequestTracker() {
		if (tracker == null) {
			tracker = new BillingRequestTracker();
		}
		return tracker;
	}

	public final RestoreRequest createRestoreRequest(long nonce) {
		return new RestoreRequest(this.context, nonce);
	}
	
	/**
	 * Attempts to connect to the billing service.
	 *
	 * connect() must succeed before a request can be sent.
	 *
	 * @param listener the listener for connection events
	 * @return status of the connection
	 */
	public final synchronized ConnectionState connect(ConnectionListener listener) {
		ConnectionState state;
		this.listener = listener;
		// Reuses the existing service connection instead of binding again.
		if (bindCount > 0 && marketConnection != null) {
			// Already connected
			if (!bound) {
				bindCount++;
				bound = true;
			}
			state = ConnectionState.READY;
		} else {
			// Need to bind to the service
			try {
				Intent serviceIntent = new Intent(
						"com.android.vending.billing.MarketBillingService.BIND")
						.setPackage("com.android.vending");
				// True only means binding has started. The listener hears of the connection later
				// through onServiceConnected.
				boolean connecting = context.bindService(serviceIntent, this,
						Context.BIND_AUTO_CREATE);
				if (connecting && !bound) {
					bindCount++;
					bound = true;
				}
				// PENDING callers must wait for onConnected before sending requests.
				state = connecting ? ConnectionState.PENDING : ConnectionState.FAILED;
			} catch(SecurityException e) {
				Logger.error("BillingInterface", "Security exception: ", e);
				// Make it clear something went wrong
				state = ConnectionState.FAILED;
			}
		}
		return state;
	}

	/**
	 * Creates a request to get information on a list of notifications from the
	 * server.
	 *
	 * @param notifyIds a list of notifications IDs, as given from the server
	 * @param nonce a nonce, given with the notification
	 * @return a constructed request
	 */
	public final PurchaseInfoRequest createPurchaseInfoRequest(String[] notifyIds, long nonce) {
		return new PurchaseInfoRequest(this.context, notifyIds, nonce);
	}

	/**
	 * Creates a request to confirm an array of notifications that the client has
	 * processed.
	 *
	 * @param notifyIds the notifications IDs to confirm as processed
	 *
	 * @return a constructed request
	 */
	public final ConfirmNotificationsRequest createConfirmRequest(String[] notifyIds) {
		return new ConfirmNotificationsRequest(this.context, notifyIds);
	}

	/**
	 * Sends a request synchronously to the billing service.
	 *
	 * Throws an
	 * exception if you haven't bound to the service.
	 *
	 * @throws RemoteException if there's an error
	 * @see BillingInterface#connect
	 */
	public final void sendRequest(BillingRequest request) throws RemoteException {
		// Also fails after onServiceDisconnected, even while bindCount is above zero.
		if (marketConnection == null) {
			RemoteException ex = new RemoteException();
			Logger.warning("BillingInterface", "Sent request when service not bound", ex);
			throw ex;
		}
		Logger.verbose("BillingInterface", "Sending request");
		request.send(marketConnection);
		// Tracking happens after send, because send fills in the request id and response code that
		// trackRequest checks.
		getRequestTracker().trackRequest(request);
	}

	public final synchronized void disconnect() {
		if (bound) {
			--bindCount;
			bound = false;
			// Only the last bound instance unbinds and clears the shared connection.
			if (bindCount == 0 && marketConnection != null) {
				context.unbindService(this);
				marketConnection = null;
			}
		}
	}

	public final SupportedRequest createPurchaseHistoryRequest() {
		return new SupportedRequest(context);
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		Logger.info("BillingInterface", "Market Billing service connected");
		// Stored statically, so every instance sends through this one connection.
		marketConnection = IMarketBillingService.Stub.asInterface(service);
		if (listener != null) {
			listener.onConnected();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		Logger.warning("BillingInterface", "Market Billing service disconnected");
		// The system dropped the service; bindCount and bound are left as they were.
		marketConnection = null;
	}
}
