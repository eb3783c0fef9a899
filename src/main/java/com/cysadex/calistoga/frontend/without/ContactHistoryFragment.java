/*
 * Shows the history rows for one remote number in a list anchored at the bottom. The rows come
 * from a CursorLoader whose URI is numberUri with that number appended. setRemoteNumber must run
 * before onActivityCreated, because the number travels in the loader arguments. A ContentObserver
 * registered on appUri is paired with refresh, which restarts the loader, and the observer is
 * unregistered in onDestroy. Clicking a row, or choosing View in its context menu, turns the row's
 * stored intent string into an activity launch, and the two delete items open confirmation dialogs
 * built from values read off the selected row.
 */
package com.cysadex.calistoga.frontend.without;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.Utils;
import com.alrodor.client.R;
import com.alrodor.history.AppUris;
import com.alrodor.history.HistoryEntry;

public class ContactHistoryFragment extends
  ListFragment implements LoaderManager.LoaderCallbacks
{
  
  /**
   * Reload the history for the current number.
   */
  static void refresh(ContactHistoryFragment fragment)
  {
    Logger.verbose("ContactHistoryFragment", "refresh");
    // restartLoader drops the current loader and queries again with the same arguments, whereas
    // initLoader would reuse an existing loader with id 0.
    fragment.getLoaderManager().restartLoader(0, fragment.remoteNumberArgs, fragment);
  }
  
  /**
   * Set the background colour of the list, given as a colour
   * resource id, or 0 for none.
   */
  public final void setListColor(int color)
  {
    // A resource id of 0 leaves the colour value at 0, which is fully transparent, so both the
    // cache hint and the background are cleared; any other id is resolved through the resources.
    int c = 0;
    if (color != 0)
    {
      c = getResources().getColor(color);
    }
    ListView v = getListView();
    v.setCacheColorHint(c);
    v.setBackgroundColor(c);
  }
  
  /**
   * Set a callback to be called on the resize
   * @param listener the listener
   */
  public final void setGrowListener(GrowListener listener)
  {
    // The list view in the inflated layout must be a ListViewResize, otherwise this cast throws
    // ClassCastException.
    ListViewResize lvr = (ListViewResize)getListView();
    lvr.setGrowListener(listener);
  }

  /**
   * Set the number to display history for.
   * @param s the number.
   */
  public final void setRemoteNumber(String s)
  {
    // A fresh one-entry bundle is built each time, and onCreateLoader reads the number back under
    // this same key, so the two key strings must match.
    remoteNumberArgs = new Bundle(1);
    remoteNumberArgs.putString("com.alrodor.remote_number", s);
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    Logger.verbose("ContactHistoryFragment", "onActivityCreated");
    super.onActivityCreated(savedInstanceState);
    ListView v = getListView();
    
    // Start at the bottom
    v.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
    // Make sure that when we land, we're on the last item
    v.setStackFromBottom(true);
    // Registering the fragment lets onCreateContextMenu build the long-press menu for rows.
    v.setOnCreateContextMenuListener(this);
    
    LoaderManager man = getLoaderManager();
    // Loader id 0 is the only loader. remoteNumberArgs must already be set, since onCreateLoader
    // reads the number from these arguments and would fail on null.
    man.initLoader(0, remoteNumberArgs, this);
    Activity a = getActivity();
    // The Handler is bound to the thread running onActivityCreated, so observer callbacks arrive
    // there; with notifyForDescendants true, changes to any URI under appUri are reported.
    historyObserver = new ContactHistoryObserver(this, new Handler());
    a.getContentResolver().registerContentObserver(AppUris.appUri,
                                                   true,
                                                   historyObserver);
  }
  
  private ContentObserver historyObserver;

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    // Without menu info no row can be found, so the method returns false without consulting the
    // superclass.
    boolean handled = false;
    ContextMenu.ContextMenuInfo info = item.getMenuInfo();
    if (info != null)
    {
      // getItem returns the adapter's cursor moved to the long-pressed row, and the columns below
      // are read from it by index.
      int position = ((AdapterView.AdapterContextMenuInfo)info).position;
      Cursor cursor = (Cursor)adapter.getItem(position);
      
      switch (item.getItemId())
      {
      case ID_VIEW_MENU_ITEM :
        openHistoryItem(position);
        break;
        
      case ID_DELETE_HISTORY_ITEM_MENU_ITEM :
        Analytics.trackEvent("App Deleted from History", "range", "app");
        // Column 0 is sent as the id and column 7 as the title; the dialog, not this method, acts
        // after the user confirms.
        long id = cursor.getLong(0);
        String title = cursor.getString(7);
        ConfirmDeleteHistoryDialog dialog = new ConfirmDeleteHistoryDialog();
        Bundle args = new Bundle(2);
        args.putLong("id", id);
        args.putString("title", title);
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "deleteHistoryEntry"); 
        break;
        
      case ID_DELETE_HISTORY_AND_OLDER_ITEM_MENU_ITEM :
        Analytics.trackEvent("App Deleted from History", "range", "app-and-older");
        // The range is given by the current remote number plus the selected row's column 3 value,
        // so for a row with value T the dialog receives this number and T.
        String remoteNumber = remoteNumberArgs.getString("com.alrodor.remote_number");
        long timeStamp = cursor.getLong(3);
        title = cursor.getString(7);
        ConfirmDeleteHistoryAndOlderDialog d = 
          new ConfirmDeleteHistoryAndOlderDialog();
        Bundle a = new Bundle(4);
        a.putString("title", title);
        a.putString("number", remoteNumber);
        a.putLong("time", timeStamp);
        d.setArguments(a);
        d.show(getFragmentManager(), "deleteHistoryAndOlder");
        break;
        
      default :
        break;
      }

      // Every item that reaches this point takes its return value from the superclass.
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    Logger.verbose("ContactHistoryFragment", "onCreate");
    super.onCreate(savedInstanceState);
    // The activity is kept as hostContext because onCreateLoader and openHistoryItem use it as
    // their context. The adapter starts with no cursor until the first load finishes.
    hostContext = getActivity();
    adapter = new HistoryCursorAdapter(hostContext, null, 0);
    setListAdapter(adapter);
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo)
  {
    // The position maps to the adapter's cursor, moved to the pressed row; column 6 is the intent
    // string that openHistoryItem parses.
    int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
    Cursor cursor = (Cursor)adapter.getItem(position);
    // If this isn't an application history item, "View" is meaningless
    if (cursor.getString(6) != null)
    {
      menu.add(0,
               ID_VIEW_MENU_ITEM,
               0,
               R.string.app_menu_label_view);
    }
    // Both delete items are added for every row, whatever column 6 holds.
    menu.add(0,
             ID_DELETE_HISTORY_ITEM_MENU_ITEM, 
             0,
             R.string.app_menu_label_delete);
    menu.add(0,
             ID_DELETE_HISTORY_AND_OLDER_ITEM_MENU_ITEM, 
             0,
             R.string.app_menu_label_delete_older);
  }
  
  @Override
  public Loader onCreateLoader(int id, Bundle args)
  {
    // For a number N, the query URI is numberUri with the path segment N appended.
    Uri uri = Uri.withAppendedPath(AppUris.numberUri, args.getString("com.alrodor.remote_number"));
    Logger.verbose("ContactHistoryFragment", "onCreateLoader " + id + " " + uri);
    // Rows come back sorted by timeStamp ascending, so with stack-from-bottom the newest entry
    // sits at the bottom of the list. The selection comes from HistoryQueryColumns and takes no
    // arguments.
    Loader l = new CursorLoader(hostContext,
                                uri,
                                HistoryQueryColumns.projection,
                                HistoryQueryColumns.defaultSelection,
                                null, // no selection args
                                "timeStamp ASC");
    return l;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState)
  {
    Logger.verbose("ContactHistoryFragment", "onCreateView");
    return inflater.inflate(R.layout.bubble_history, null);
  }
  
  @Override
  public void onDestroy()
  {
    Logger.verbose("ContactHistoryFragment", "onDestroy");
    // The null check and reset make the unregister happen at most once, and skip it if
    // onActivityCreated never registered the observer.
    if (historyObserver != null)
    {
      Activity a = getActivity();
      a.getContentResolver().unregisterContentObserver(historyObserver);
      historyObserver = null;
    }
    
    super.onDestroy();
  }
  
  @Override
  public void onListItemClick(ListView l, View v, int position, long id)
  {
    openHistoryItem(position);
  }

  @Override
  public void onLoadFinished(Loader itemLoader, Object obj)
  {
    Cursor cursor = (Cursor)obj;
    Logger.verbose("ContactHistoryFragment", "onLoadFinished");
    // The loader owns and closes the cursors it delivers; swapCursor, unlike changeCursor, leaves
    // the old one for the loader to close.
    adapter.swapCursor(cursor);
  }

  @Override
  public void onLoaderReset(Loader itemLoader)
  {
    Logger.verbose("ContactHistoryFragment", "onLoaderReset");
    // Dropping the cursor here keeps the adapter from reading one that the loader is about to
    // close.
    adapter.swapCursor(null);
  }
  
  private HistoryCursorAdapter adapter;
  private Context hostContext;
  private static final int ID_VIEW_MENU_ITEM = 1;
  private static final int ID_DELETE_HISTORY_ITEM_MENU_ITEM = 2;
  private static final int ID_DELETE_HISTORY_AND_OLDER_ITEM_MENU_ITEM = 3;
  /* package */ Bundle remoteNumberArgs;
  private static Utils sharedTracker = new Utils();
  
  /*
   * If it's an application entry, show it
   */
  private void openHistoryItem(int position)
  {
    Cursor c = (Cursor)adapter.getItem(position);
    // HistoryEntry.parseIntent turns column 6 into an Intent; when it returns null, nothing
    // happens and no message is shown.
    String uri = c.getString(6);
    Intent intent = HistoryEntry.parseIntent(uri);
    if (intent != null)
    {
      PackageManager pm = hostContext.getPackageManager();  
      // We either add the category or remove it at the end (it's cheaper)
      boolean added = !intent.hasCategory("com.alrodor.category.ALRODOR");
      intent.addCategory("com.alrodor.category.ALRODOR");
      intent.putExtra("inHistoryView", true);
      // Most specific application wins
      ResolveInfo r = pm.resolveActivity(intent, 0);
      
      // If it wasn't found, try looking again for any app that
      // will fire from this intent action, not just one which
      // implements the Alrodor category
      if ((r == null) && (added))
      {
        intent.removeCategory("com.alrodor.category.ALRODOR");
        // The retry drops the category and passes MATCH_DEFAULT_ONLY, so it only matches
        // activities that accept implicit intents.
        r = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
      }
      
      if (r != null)
      {
        // Setting the class name makes the launch explicit, so startActivity opens exactly the
        // resolved activity instead of resolving again.
        intent.setClassName(r.activityInfo.packageName, r.activityInfo.name);
        // The local and remote numbers are added as extras only when the target package has been
        // granted READ_PHONE_STATE. Other apps receive the intent with only the category and the
        // inHistoryView flag added.
        if (pm.checkPermission(Manifest.permission.READ_PHONE_STATE,
                               r.activityInfo.packageName)
            == PackageManager.PERMISSION_GRANTED)
        {
          intent.putExtra("com.alrodor.local_number", ContactDetails.getLocalNumber());
          intent.putExtra("com.alrodor.remote_number", ContactDetails.getRemoteNumber());
        }
        hostContext.startActivity(intent);
      }
      else
      {
        // When neither lookup finds an activity, a long toast tells the user there is no app to
        // view this entry.
        Logger.warning("ContactHistoryFragment", "Activity for history does not exist" + uri);
        Toast.makeText(hostContext,
                       R.string.view_app_failure_reason_no_activity,
                       Toast.LENGTH_LONG).show();
      }
      
    }
  }
}
