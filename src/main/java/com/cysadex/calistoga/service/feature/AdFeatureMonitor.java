package com.cysadex.calistoga.service.feature;

import com.cysadex.calistoga.frontend.RemovableAdView;
import com.cysadex.calistoga.util.Logger;

import java.util.Observable;
import java.util.Observer;

/**
 * Class that notifies the ad view of changes in the "NO_ADS" feature.
 * 
 */
final class AdFeatureMonitor implements Observer {
	/**
	 * Reads the current feature level for "NO_ADS".
	 * 
	 * If the level is greater than zero, ads are disabled.
	 */
	@Override
	public final void update(Observable observable, Object data) {
		int level = FeatureManager.getInstance().getFeatureLevel(Feature.NO_ADS);

		Logger.verbose("AdFeatureMonitor", "Ad feature level is " + level);

		// Before the database is ready the level reads as 0, so ads stay enabled until then.
		if (level > 0) {
			RemovableAdView.setAdsDisabled(true);
		} else {
			RemovableAdView.setAdsDisabled(false);
		}
	}

}
