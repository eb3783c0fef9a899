/*
 * Turns a tap on a list row into opening that contact's detailed history. The row position is used
 * directly as the cursor position in openAppHistory.
 */
package com.cysadex.calistoga.frontend.history;

import android.view.View;
import android.widget.AdapterView;

import com.cysadex.calistoga.util.Logger;

final class ItemClickListener implements AdapterView.OnItemClickListener
{
  private ContactHistoryActivity activity;
  
  ItemClickListener(ContactHistoryActivity activity)
  {
    this.activity = activity;
  }
  
  @SuppressWarnings("synthetic-access")
  @Override
  public final void onItemClick(AdapterView parent,
      View view,
      int position,
      long id)
  {
    Logger.info("ContactHistoryActivity", "Item selected");
    activity.openAppHistory(position);
  }
}
