package com.cysadex.calistoga.frontend.history;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.analytics.AnalysedListActivity;
import com.cysadex.calistoga.frontend.bubble.BubbleManager;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;
import com.alrodor.history.ContactUris;

/**
 * Lists the entries in History showing the contact and other information.
 * The user can click an individual item, which opens a detailed history of
 * interactions with the selected contact.
 * A long-press opens a pop-up from which the entry may be deleted.
 */
public class ContactHistoryActivity extends AnalysedListActivity
{
  /**
   * Package-visible because ContactDeleteListener replaces the cursor after a delete, and
   * ContextMenuCreator moves the cursor.
   */
  Cursor cursor;
  SimpleCursorAdapter adapter;
  /**
   * A null selection queries every contact row. ContactDeleteListener reuses it so that its
   * requery matches this query.
   */
  static final String selection = null;
  
  @Override
  public boolean onContextItemSelected(MenuItem menuItem)
  {
    int itemId;
    ContextMenu.ContextMenuInfo menuInfo;

    boolean handled = false;

    menuInfo = (ContextMenu.ContextMenuInfo) menuItem.getMenuInfo();
    // With no menu info the item is not handled here and false is returned.
    if (menuInfo != null)
    {
      int itemPos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
      itemId = menuItem.getItemId();

      // Ids 1 to 4 must match the ids ContextMenuCreator adds to the menu.
      if (itemId == 1)
      {
        Logger.verbose("ContactHistoryActivity", "'View history' selected");
        handled = true;
        openAppHistory(itemPos);
      }
      else if (itemId == 2)
      {
        Logger.verbose("ContactHistoryActivity", "'Delete history' selected");
        handled = true;
        deleteHistoryItem(itemPos);
      }
      else if (itemId == 3)
      {
        Logger.verbose("ContactHistoryActivity", "'Call' selected");
        HistoryUtils.call(this, getRemoteNumber(itemPos));
        handled = true;
      }
      else if (itemId == 4)
      {
        Logger.verbose("ContactHistoryActivity", "'Send message' selected");
        HistoryUtils.sendMessage(this, getRemoteNumber(itemPos));
        handled = true;
      }
    }

    return handled;
  }
  
  /**
   * Moves the shared cursor to pos, which must be a valid row. Callers must not rely on the
   * cursor's earlier position.
   */
  private String getRemoteNumber(int pos)
  {
    cursor.moveToPosition(pos);
    return cursor.getString(cursor.getColumnIndex("remoteNumber"));
  }
  
  private void deleteHistoryItem(int itemPos)
  /********************
  Function which, firstly, displays a dialog allowing the user a chance to
  consider his decision, and then, if he is _sure_, actually deletes the 
  history for the item concerned *and* shuffles up the adapter.
  ********************/
  {
    // The number is read now because the dialog may outlive this cursor position.
    String thisNumber = getRemoteNumber(itemPos);
    
    ConfirmContactDeleteDialog log = new ConfirmContactDeleteDialog(this, thisNumber,
                                            new ContactDeleteListener(this, this, thisNumber));
    log.show();
  }
  
  final void openAppHistory(int position)
  {
    Intent i = new Intent(this, AppHistoryActivity.class);
    i.putExtra("contact", getRemoteNumber(position));
    startActivity(i);
  }

  // Called on activity startup
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    Logger.info("ContactHistoryActivity", "Created Contact History Activity");

    String[] columns;
    super.onCreate(savedInstanceState);
    Analytics.track("History Contacts Menu entered");
    
    setTitle(R.string.history_activity_title);
    
    setContentView(R.layout.history_contact_list);
    
    // Use the managed query method to ask the activity to handle refresh and pause/resume
    cursor = managedQuery(ContactUris.contactUri, 
                          null, selection, null, "latestEntry DESC");
    // Only these three columns are bound to views. The binders read remoteNumber straight from the
    // cursor.
    columns = new String[] {
      "contactPicture",
      "contactName",
      "latestEntry"
    };

    adapter = new SimpleCursorAdapter(
        this,
        R.layout.history_contact_item,
        cursor,
        columns,
        new int[] {
            R.id.contact_picture,
            R.id.contact_name,
            R.id.most_recent_time
        });
    // Gets the cursor's full column list because DelegatingViewBinder indexes its binders by
    // cursor column index.
    adapter.setViewBinder(new HistoryViewBinder(this, cursor.getColumnNames()));
    setListAdapter(adapter);

    ListView lv = getListView();
    lv.setOnItemClickListener(new ItemClickListener(this));

    // Long-press menu; its items are handled in onContextItemSelected.
    lv.setOnCreateContextMenuListener(new ContextMenuCreator(this));
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Anchored to bubble_anchor, so the layout set in onCreate must contain that view.
    BubbleManager.createBubble(this,
                               "history_contact_list",
                               R.string.bubble_history_contact_list,
                               findViewById(R.id.bubble_anchor));
  }
}
