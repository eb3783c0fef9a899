/*
 * Runs when the user confirms deleting one contact's history. It removes every row for that number
 * and then refreshes the list. The number is passed through DatabaseUtils.sqlEscapeString, which
 * quotes it and doubles inner quotes, so a value like O'Brien becomes 'O''Brien' in the selection.
 */
package com.cysadex.calistoga.frontend.history;

import android.content.DialogInterface;
import android.database.DatabaseUtils;

import com.cysadex.calistoga.analytics.Analytics;
import com.alrodor.history.ContactUris;

final class ContactDeleteListener implements DialogInterface.OnClickListener
{
  private ContactHistoryActivity listActivity;
  private ContactHistoryActivity activity;
  private String number;

  ContactDeleteListener(ContactHistoryActivity activity, ContactHistoryActivity lactivity, String number)
  {
    this.listActivity = activity;
    this.activity = lactivity;
    this.number = number;
  }

  @SuppressWarnings("synthetic-access")
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    Analytics.track("Contact Deleted from History");

    // Delete everything for the given remoteNumber.
    activity.getContentResolver().delete(ContactUris.contactUri,
                               "remoteNumber =  " + DatabaseUtils.sqlEscapeString(number),
                               null);

    // Make sure we requery since the list size has potentially reduced
    activity.stopManagingCursor(activity.cursor);
    // Requeries with the same selection and sort as ContactHistoryActivity.onCreate. Then it
    // stores the result back in activity.cursor, because getRemoteNumber and ContextMenuCreator
    // look up rows by position in that field.
    activity.cursor = activity.managedQuery(ContactUris.contactUri,
                                    null, listActivity.selection, null, "latestEntry DESC");
    // changeCursor swaps the new rows into the adapter and closes the old cursor.
    activity.adapter.changeCursor(activity.cursor);
  }
}
