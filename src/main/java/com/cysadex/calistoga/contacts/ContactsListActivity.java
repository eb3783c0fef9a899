/*
 * Lists contacts, either all of them or only Alrodor ones, through ContactsQueryAdapter and
 * reloads them with a ContactsQueryTask that reports back through onQueryComplete. The showAll
 * filter is stored in the ContactsStore preferences. When no filter has been stored yet, the first
 * completed query sets it from whether any Alrodor contacts were found and starts a second query.
 * The options menu offers only the opposite filter, and tapping a row opens ContactDetailsActivity
 * for that contact id.
 */
package com.cysadex.calistoga.contacts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.cysadex.calistoga.analytics.AnalysedListActivity;
import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.frontend.HomeScreenActivity;
import com.cysadex.calistoga.frontend.activate.InviteActivity;
import com.cysadex.calistoga.frontend.bubble.BubbleManager;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

public class ContactsListActivity
    extends AnalysedListActivity
    implements OnItemClickListener, ContactsQueryCallback {

    private static ContactsServiceFactory helper = new ContactsServiceFactory();
    private ContactsService appContext;
    private ContactsQueryAdapter adapter;
    private ContactsQueryTask refreshTask;
    /**
     * True shows every contact, false only Alrodor ones; change it through setShowAll so the
     * preference and the title stay in step.
     */
    boolean showAll = true;
    /**
     * Set in onCreate only when no filter has been stored; cleared after the first completed
     * query.
     */
    private boolean firstLaunch = false;

    private void updateTitle() {
        this.setTitle(showAll ? getString(R.string.contacts_title_all)
                : getString(R.string.contacts_title_alrodor));
    }

    /**
     * Shows the progress view and starts a new query with the current filter; the result arrives
     * in onQueryComplete, which hides the progress view again.
     */
    public final void refreshList(boolean ignoreTimer) {
        Logger.verbose("ContactsListActivity", "Refreshing list. forceLookup: " + ignoreTimer +
                ", showAll: " + showAll);

        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        refreshTask = new ContactsQueryTask(appContext, adapter, this, ignoreTimer, showAll);
        Analytics.trackEvent("Alrodor contact list entered");
        refreshTask.execute();
    }

    public final void setShowAll(boolean value) {
        showAll = value;
        // commit writes synchronously, so a later launch finds the key and skips the first-launch
        // path.
        appContext.getSharedPreferences("ContactsStore", MODE_PRIVATE).edit()
                .putBoolean("show_all_contacts", showAll).commit();
        updateTitle();
    }

    @Override
    public final void onQueryComplete(boolean hasAlrodorContacts) {
        Logger.verbose("ContactsListActivity", "List refreshed");
        findViewById(R.id.progress).setVisibility(View.GONE);

        if (adapter != null) {
            // The empty view was hidden in onCreate and is shown here when a query returns no
            // rows.
            if (adapter.getCount() == 0) {
                findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
            }

            // On first launch, show only Alrodor contacts if there are any, otherwise all, then
            // query again with that filter.
            if (firstLaunch) {
                Logger.verbose("ContactsListActivity",
                        "First time launch. User has alrodor contacts: " + hasAlrodorContacts);
                // Example: a first query that finds Alrodor contacts stores showAll=false and
                // re-queries with the Alrodor filter; one that finds none stores showAll=true and
                // re-queries all contacts.
                setShowAll(!hasAlrodorContacts);
                refreshList(false);
                // Cleared so the completion of the second query does not repeat the first-launch
                // handling.
                firstLaunch = false;
                if (hasAlrodorContacts) {
                    BubbleManager.createBubble(appContext, "contacts_alrodor_contacts",
                            R.string.bubble_contacts_alrodor_contacts, getListView());
                } else {
                    BubbleManager.createBubble(appContext, "contacts_no_contacts",
                            R.string.bubble_contacts_no_contacts, getListView());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose("ContactsListActivity", "onCreate");
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.contact_list);

        appContext = ContactsServiceFactory.create(this);
        ContactImageLoader imageLoader = new ContactImageLoader(appContext, new Handler());
        adapter = new ContactsQueryAdapter(appContext, imageLoader);

        SharedPreferences prefs = appContext.getSharedPreferences("ContactsStore", MODE_PRIVATE);
        // Checking contains, rather than reading the default, tells a stored choice apart from no
        // choice yet.
        if (prefs.contains("show_all_contacts")) {
            showAll = prefs.getBoolean("show_all_contacts", true);
        } else {
            firstLaunch = true;
        }
        updateTitle();

        ListView contactList = getListView();
        contactList.setOnItemClickListener(this);
        contactList.setFastScrollEnabled(true);
        this.setListAdapter(adapter);

        findViewById(android.R.id.empty).setVisibility(View.GONE);
        refreshList(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contacts_list_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.contact_list_menu_refresh);

        searchItem.setOnMenuItemClickListener(new SearchMenuClickListener(this));
        return true;
    }

    @Override
    protected void onDestroy() {
        Logger.verbose("ContactsListActivity", "onDestroy");
        Analytics.trackEvent("Alrodor contact list exited");

        if (refreshTask != null) {
            // The task is cancelled and dropped before the adapter that was passed to it is
            // closed.
            refreshTask.cancel(false);
            refreshTask = null;
        }

        super.onDestroy();
        if (adapter != null) {
            adapter.close();
            adapter = null;
        }

        appContext = null;
    }

    /** Called by the button in the list if we don't have any Alrodor contacts. */
    public void onEmptyClicked(View emptyView) {
        Analytics.trackEvent("No Alrodor contacts->Invite");
        appContext.startActivity(new Intent(this, InviteActivity.class));
    }

    @Override
    public void onItemClick(AdapterView lv, View view, int position, long id) {
        Analytics.trackEvent("Alrodor contact viewed");
        Intent i = new Intent();

        i.setClass(appContext, ContactDetailsActivity.class);
        // The adapter's row id is passed as the contact id that ContactDetailsActivity reads; a
        // value of -1 would make that activity finish at once.
        i.putExtra("contact_id", id);
        appContext.startActivity(i);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ToggleFilterMenuListener filterSwitcher = new ToggleFilterMenuListener(this);
        MenuItem allItem = menu.findItem(R.id.contact_list_menu_filter_all);
        MenuItem alrodorItem = menu.findItem(R.id.contact_list_menu_filter_alrodor);

        // Only the item that switches to the other filter is visible, enabled and wired to the
        // toggle listener; with showAll true, only the Alrodor item is shown.
        allItem.setOnMenuItemClickListener(showAll ? null : filterSwitcher);
        allItem.setVisible(!showAll);
        allItem.setEnabled(!showAll);

        alrodorItem.setVisible(showAll);
        alrodorItem.setEnabled(showAll);
        alrodorItem.setOnMenuItemClickListener(!showAll ? null : filterSwitcher);

        return true;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // let the hosting home screen refresh its title too
        HomeScreenActivity container = (HomeScreenActivity) getParent();
        if (container != null) {
            container.updateTitle();
        }
    }
}
