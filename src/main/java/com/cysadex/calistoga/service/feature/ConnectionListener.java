package com.cysadex.calistoga.service.feature;

/**
 * Interface used for responses to connection events, when using the In-App
 * Billing Service. 
 */
public interface ConnectionListener {
	/**
	 * Called once a connection is made
	 */
	public void onConnected();
}
