package com.cysadex.calistoga.service.feature;

/**
 * A listener interface for whatever class the feature database will call back
 * once it is ready to be used.
 *
 * @see FeatureDatabase
 */
public interface ReadyListener {
	/** Callback for when the Feature Database is ready to be used. */
	public abstract void onReady();
}
