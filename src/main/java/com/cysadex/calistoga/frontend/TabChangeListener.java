/*
 * On each tab switch of the home screen tab host, refreshes the activity's title and records the
 * switch, with its tab id, as an analytics event.
 */
package com.cysadex.calistoga.frontend;

import android.widget.TabHost;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.util.Logger;

/**
 * TabChangeListener is a listener for the home screen tab widget that updates
 * the home screen and records the tab change.
 */
final class TabChangeListener implements TabHost.OnTabChangeListener {
    private HomeScreenActivity activity;

    TabChangeListener(HomeScreenActivity instance) {
        activity = instance;
    }

    @Override
    public final void onTabChanged(String tabId) {
        Logger.verbose("HomeScreenActivity", "Changed to tab: " + tabId);
        activity.updateTitle();

        Analytics.record("Home screen click", "button", tabId);
    }
}
