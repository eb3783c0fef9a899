package com.cysadex.calistoga.service.feature;

public enum PurchaseState {
	PURCHASED,
	CANCELED,
	REFUNDED;

	/**
	 * Order of constants maps server indices, so do not reorder. For example, 3 or -1 gives
	 * CANCELED.
	 */
	public static PurchaseState fromIndex(int index) {
		PurchaseState[] states = PurchaseState.values();
		if (index >= 0 && index < states.length) {
			return states[index];
		}
		// If this isn't a valid index, assume that the user canceled this.
		return CANCELED;
	}
}
