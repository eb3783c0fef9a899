package com.cysadex.calistoga.service.feature;

import android.content.Intent;

import com.cysadex.calistoga.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;

/**
 * Class that processes received billing notifications, and informs observers once a pending
 * request is complete.
 *
 * @see BillingInterface#getRequestTracker()
 */
public final class BillingRequestTracker extends Observable {
	private ArrayList pendingRequests = new ArrayList();

	/**
	 * Processes a server response, updating any tracked request and notifying any observers.
	 */
	final void handleResponse(Intent intent) {
		// A missing request_id reads as 0, and trackRequest never stores id 0, so such responses
		// match nothing.
		long requestId = intent.getLongExtra("request_id", 0);
		if (intent.hasExtra("response_code")) {
			ResponseCode responseCode = ResponseCode.fromIndex(intent.getIntExtra("response_code", 0));
			// Find the request
			BillingRequest updatedRequest = null;
			for (Iterator iter = pendingRequests.iterator(); iter.hasNext();) {
				BillingRequest request = (BillingRequest) iter.next();
				if (request.getRequestId() == requestId) {
					// Removing during iteration is only safe because the loop breaks straight
					// after.
					pendingRequests.remove(request);
					updatedRequest = request;
					break;
				}
			}
			
			if (updatedRequest != null) {
				Logger.verbose("BillingRequestTracker", "Found tracked request id " + requestId);
				// The request leaves the pending list before observers are notified, so observers
				// see it as complete.
				updatedRequest.resultCode = responseCode;
				
				// Update the observers
				setChanged();
				notifyObservers(updatedRequest);
			} else {
				Logger.verbose("BillingRequestTracker", "Unable to find tracked request id " + requestId);
			}
		}
	}

	/**
	 * Stores a request in the request tracker, waiting for further
	 * information from the server. 
	 */
	final void trackRequest(BillingRequest request) {
		// Only requests the service accepted and gave an id are tracked.
		if (request.responseCode == ResponseCode.RESULT_OK &&
			request.getRequestId() != 0) {
			Logger.verbose("BillingRequestTracker", "Starting to track request with id " + request.getRequestId());
			pendingRequests.add(request);
		}
	}

	/**
	 * @return Whether or not there are any requests being tracked.
	 */
	final boolean hasPendingRequests() {
		return !pendingRequests.isEmpty();
	}
}
