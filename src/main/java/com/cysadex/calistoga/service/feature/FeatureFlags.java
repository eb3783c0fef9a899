package com.cysadex.calistoga.service.feature;

/**
 * Holds the on/off switch for flagged features.
 */
final class FeatureFlags {
	private static boolean enabled = true;

	/**
	 * Gates the purchase restore started from FeatureManager.onReady.
	 */
	public static boolean isEnabled() {
		return enabled;
	}
}
