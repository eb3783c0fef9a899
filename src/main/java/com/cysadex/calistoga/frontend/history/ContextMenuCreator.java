/*
 * Builds the long-press menu for one history row. It moves the activity's shared cursor to the
 * pressed position and reads that row's remoteNumber. The header shows the contact name or, when
 * there is none, the formatted number. The item ids 1 to 4 must match the branches in
 * ContactHistoryActivity.onContextItemSelected: view, delete, call, message.
 */
package com.cysadex.calistoga.frontend.history;

import android.telephony.PhoneNumberUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import com.cysadex.calistoga.util.ContactInfo;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

final class ContextMenuCreator implements View.OnCreateContextMenuListener
{
  private ContactHistoryActivity activity;
  
  ContextMenuCreator(ContactHistoryActivity thisActivity)
  {
    this.activity = thisActivity;
  }
  
  @SuppressWarnings("synthetic-access")
  @Override
  public final void onCreateContextMenu(ContextMenu menu,
      View view,
      ContextMenu.ContextMenuInfo menuInfo)
  {
    String remoteNumber, name;
    
    Logger.verbose("ContactHistoryActivity", "Context menu created");

    AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // This moves the activity's own cursor, so any reader of activity.cursor afterwards sees this
    // row.
    activity.cursor.moveToPosition(contextMenuInfo.position);
    remoteNumber = activity.cursor.getString(activity.cursor.getColumnIndex("remoteNumber"));
    
    // ContactInfo is built fresh here, not taken from the HistoryViewBinder cache.
    name = new ContactInfo(view.getContext(), remoteNumber).getName();
    // Show the user the name associated with this number, if one exists.  Otherwise,
    // show the phone number itself.
    menu.setHeaderTitle(name.equals(remoteNumber) ? PhoneNumberUtils.formatNumber(remoteNumber) : name);
    // The order of these adds sets the order the entries are shown in.
    menu.add(Menu.NONE, 1, Menu.NONE,
            R.string.contact_menu_label_view);
    menu.add(Menu.NONE, 2, Menu.NONE,
            R.string.contact_menu_label_delete);
    menu.add(Menu.NONE, 3, Menu.NONE,
            R.string.history_call_contact);
    menu.add(Menu.NONE, 4, Menu.NONE,
            R.string.history_message_contact);
  }
}
