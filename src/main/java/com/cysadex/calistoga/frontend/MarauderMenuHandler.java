/*
 * Keeps the satellite-map choice in step across three places: a boolean field, the "satellite map"
 * shared preference and the options menu item title. The constructor reads the preference.
 * prepareMenu remembers the menu and sets the title, and handleMenuItem flips the flag, applies it
 * to the activity, stores it and refreshes the title. The title can be updated only after
 * prepareMenu has supplied a menu.
 */
package com.cysadex.calistoga.frontend;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.cysadex.calistoga.analytics.Analytics;
import com.alrodor.client.R;

/**
 * Contains the code to update the menu(s) for the Marauder activity and the
 * code that handles menu selection events.
 */
public final class MarauderMenuHandler {
    /**
     * Whether the satellite map is currently enabled.
     */
    private boolean satelliteOn;

    /**
     * The activity which hosts the map view for the current inbound shared
     * locations.
     */
    private final MarauderActivity activity;

    /**
     * The menu.
     */
    private Menu menu;

    /**
     * Constructor - initializes state from the stored preferences.
     * @param marauderActivity
     *            - the MarauderActivity object for the current inbound shared
     *            locations.
     */
    public MarauderMenuHandler(MarauderActivity marauderActivity) {
        this.activity = marauderActivity;

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        // Defaults to false, so with no stored choice the plain map is used.
        this.satelliteOn = sharedPreferences.getBoolean("satellite map", false);
    }

    /**
     * Update the text displayed for the satellite/map toggle options menu item.
     */
    private void updateSatelliteTitle() {
        // menu is null until prepareMenu runs, and handleMenuItem also calls this method, so the
        // check keeps an early toggle from failing.
        if(menu != null){
            MenuItem item = menu.findItem(R.id.satellite_toggle);
            // The title names the action the item will perform: while satellite is on, it shows
            // the "off" string.
            item.setTitle(activity.getString(satelliteOn ? R.string.menu_satellite_off
                    : R.string.menu_satellite_on));
        }
    }

    /**
     * Fill the dynamic parts of the menu.
     * @param menu
     *            - the Android menu UI containing the entries that can be
     *            triggered by the user for this activity.
     *
     * @return - true if the menu was successfully created.
     */
    public final boolean prepareMenu(Menu menu) {
        this.menu = menu;
        updateSatelliteTitle();

        return true;
    }

    /**
     * Deal with selection of entry(s) in the options menu. In this case only
     * one item can be selected: satellite map view on/off.
     * @param item
     *            - the menu item selected by the user.
     * @return - true if and only if we handled the menu event successfully.
     */
    public final boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.satellite_toggle:
            // The flag is flipped before it is used, so the activity, the stored preference and
            // the analytics event all get the new value.
            this.satelliteOn = !this.satelliteOn;
            activity.setSatelliteMode(satelliteOn);

            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("satellite map", satelliteOn);
            // commit writes before returning, so the next handler built by the constructor reads
            // the new value.
            editor.commit();

            Analytics.record("User changed a preference",
                    "Pref key:value", "satellite map:" + satelliteOn);
            updateSatelliteTitle();
            return true;
        default:
            // Other items return false so that the caller can handle them elsewhere.
            return false;
        }
    }
}
