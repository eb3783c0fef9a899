/*
 * Menu click handler that flips the activity's showAll flag, passes the new value to setShowAll
 * and only then refreshes the list with false, so the refresh runs after the setting has changed.
 */
package com.cysadex.calistoga.contacts;

import android.view.MenuItem;

final class ToggleFilterMenuListener implements MenuItem.OnMenuItemClickListener {

    private ContactsListActivity activity;

    ToggleFilterMenuListener(ContactsListActivity listActivity) {
        activity = listActivity;
    }

    public final boolean onMenuItemClick(MenuItem item) {
        activity.showAll = !activity.showAll;
        activity.setShowAll(activity.showAll);
        activity.refreshList(false);
        return true;
    }

}
