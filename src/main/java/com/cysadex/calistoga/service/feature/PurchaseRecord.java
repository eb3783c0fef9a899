/*
 * Holds the fields of one purchase, set directly by its creator; the PurchaseVerifier passed in is
 * only stored.
 */
package com.cysadex.calistoga.service.feature;

/**
 * Represents a single purchase.
 */
final class PurchaseRecord {
	public String productId;
	public long purchaseTime;
	public PurchaseState state;
	public String developerPayload;
	public String orderId;
	public String signature;
	@SuppressWarnings("unused") private PurchaseVerifier session;
	
	PurchaseRecord(PurchaseVerifier session) {
		this.session = session;
	}
}
