/*
 * Menu click handler that asks the contacts list activity to refresh with the flag set to true,
 * and reports the click as handled.
 */
package com.cysadex.calistoga.contacts;

import android.view.MenuItem;

final class SearchMenuClickListener implements MenuItem.OnMenuItemClickListener {

    private ContactsListActivity activity;

    SearchMenuClickListener(ContactsListActivity listActivity) {
        activity = listActivity;
    }

    public final boolean onMenuItemClick(MenuItem item) {
        activity.refreshList(true);
        return true;
    }

}
