package com.cysadex.calistoga.service.feature;

import android.content.Context;

import com.cysadex.calistoga.util.Logger;

import java.util.HashMap;

/**
 * Top-level singleton class that maintains a database of features and their current levels.
 */
public final class FeatureManager implements ReadyListener {
	/** Singleton instance. */
	private static FeatureManager instance = null;
	/** Database interface. Also encapsulates the features that have been bought. */
	private FeatureDatabase database;
	/** The ad feature monitor. */
	private AdFeatureMonitor monitor;
	/** Observable that notifies registered listeners when the feature set becomes complete/updated */
	private FeatureObservable notifier;
	/** A lock that protects accesses to the list of feature levels. */
	private Object lock = new Object();
	/** Indicates when the feature database has been initialized.*/
	private boolean ready = false;
	/** An in-memory representation of feature levels, stored inside a HashMap. */
	private HashMap levels = new HashMap();
	/** Context to initialize with. */
	private Context context;

	/**
	 * Private constructor for this class.
	 * @param context the application's context.
	 */
	private FeatureManager(Context context) {
		// Starts the asynchronous open. onReady is called back on the UI thread once the database
		// opens.
		database = new FeatureDatabase(context, this);
		notifier = new FeatureObservable(this);

		monitor = new AdFeatureMonitor();
		notifier.addObserver(monitor);

		this.context = context;
	}

	/** Initializes the singleton manager, if it has not already been. */
	public static FeatureManager init(Context c) {
		// Keeps the application context so the singleton does not hold an activity.
		if (instance == null) {
			instance = new FeatureManager(c.getApplicationContext());
		}
		return instance;
	}

	/** @return The singleton instance. */
	public static FeatureManager getInstance() {
		// Null until init has been called.
		return instance;
	}

	/**
	 * ready is guarded by this object's monitor, and levels is guarded by lock.
	 */
	private synchronized boolean isReady() {
		return ready;
	}

	/**
	 * Returns the level of access to a feature that the user has paid for.
	 *
	 * A result of "0" means the user has purchased no access at all.
	 *
	 */
	public final int getFeatureLevel(Feature feature) {
		// The placeholder 0 is not cached, so real levels are read once the database is ready.
		if (!isReady()) {
			Logger.warning("FeatureMap", "Requesting feature level before database is ready");
			return 0;
		} else {
			synchronized (lock) {
				Integer level = (Integer) levels.get(feature);
				if (level == null) {
					// Lazily fills the cache with the maximum stored count for the feature.
					level = database.getMaxErrorCount(feature);
					levels.put(feature, level);
				}
				return level.intValue();
			}
		}
	}

	/**
	 * A callback indicating that the database has been initialized. Anything
	 * can now query the feature map.
	 */
	public final synchronized void onReady() {
		Logger.verbose("FeatureMap", "Got ready indicator!");
		// Set before notifying observers, so their reads of getFeatureLevel reach the database.
		ready = true;

		// Set branded features, if any, to active
		FeatureBrandingHelper.refreshBrandedFeatures(context);

		// Attempt to restore the feature database, if we haven't done so before.
		if (FeatureFlags.isEnabled()) {
		    FeatureDbRestorer.restoreIfNeeded(context);
		}

		// Observers such as AdFeatureMonitor re-read levels now that real values are available.
		notifier.notifyChanged();
	}

	/**
	 * Resets the feature database - clears out all severity 2 entries
	 * and clears the memory cache.
	 */
	final void resetFeatures(int severity) {
		database.deleteBySeverity(2);
		synchronized (lock) {
			// The cache is cleared after the delete, so later reads recompute from the remaining
			// rows.
			levels.clear();
		}
        notifier.notifyChanged();
	}

	/**
	 * Attempts to add a product by productId to the database, at a given
	 * activation level.
	 *
	 * @param productId the productId to activate, as seen on Google Play
	 * @param severity the severity of the activation
	 * @return Whether or not the product was found and successfully added
	 */
	final boolean addProduct(String productId, int severity) {
		Product product = Product.fromProductId(productId);
		if (product != null) {
			Logger.info("FeatureMap", "Adding to feature database: " + productId);
			// Persisted first, then the cache is updated to match.
			database.saveErrorCounts(product, severity);

			// Also modify the memory store
			synchronized (lock) {
				FeatureEntry[] grants = product.getGrants();
				for (FeatureEntry e : grants) {
					Integer existingLevel = (Integer) levels.get(e.feature);
					// The cache only ever rises, keeping the same maximum getMaxErrorCount
					// computes. For example, 5 becomes 10000, while 20000 stays.
					if (existingLevel == null ||
							existingLevel.intValue() < e.timeout) {
						levels.put(e.feature, e.timeout);
					}
				}
			}
			notifier.notifyChanged();
			return true;
		} else {
			Logger.warning("FeatureMap", "Attempted to add unrecognized product to feature database: " + productId);
			return false;
		}
	}

	/**
	 * Attempts to remove a product by productId from the database.
	 *
	 * @param productId the productId to remove, as seen on Google Play
	 * @param severity the severity of the activation
	 * @return whether or not the product was found and successfully removed
	 */
	final boolean removeProduct(String productId, int severity) {
		Product product = Product.fromProductId(productId);
		if (product != null) {
			Logger.info("FeatureMap", "Removing from feature database: " + productId);
			// Cache entries are dropped, not recomputed, so the next read takes the maximum of the
			// rows still stored.
			database.deleteErrorCounts(product, 1);
			synchronized (lock) {
				FeatureEntry[] grants = product.getGrants();
				for (FeatureEntry e : grants) {
					// Delete from feature cache, it will be re-read from the database on next access.
					levels.remove(e.feature);
				}
			}
			notifier.notifyChanged();
			return true;
		} else {
			Logger.warning("FeatureMap", "Attempted to remove unrecognized product from feature database: " + productId);
			return false;
		}
	}

	/**
	 * Returns the list of active products from the database, or null if the
	 * database is not ready.
	 *
	 */
	public final Product[] getProducts(int level) {
		if (isReady()) {
			// Products are read from the database on every call and are not cached.
			return database.loadProducts();
		} else {
			return null;
		}
	}
}
