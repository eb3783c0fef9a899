/*
 * Fills the name field of a history row. The number comes from the remoteNumber column, not the
 * bound column, and its ContactInfo comes from the shared cache.
 */
package com.cysadex.calistoga.frontend.history;

import android.database.Cursor;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.cysadex.calistoga.util.ContactInfo;

final class NameBinder implements SimpleCursorAdapter.ViewBinder
{
  private HistoryViewBinder binder;
  
  NameBinder(HistoryViewBinder binder)
  {
    this.binder = binder;
  }
  
  @SuppressWarnings("synthetic-access")
  @Override
  public final boolean setViewValue(View view, Cursor cursor, int columnIndex)
  {
    // The row's remoteNumber is read by name because columnIndex here points at the contactName
    // column.
    String remoteNumber = cursor.getString(cursor.getColumnIndex("remoteNumber"));
    ContactInfo info;
    // A null number is never cached and leaves the field empty. Any other number is looked up
    // once, then reused from contactInfoCache.
    if (remoteNumber == null)
    {
      info = null;
    }
    else if (binder.contactInfoCache.containsKey(remoteNumber))
    {
      info = (ContactInfo) binder.contactInfoCache.get(remoteNumber);
    }
    else
    {
      info = new ContactInfo(binder.context, remoteNumber);
      binder.contactInfoCache.put(remoteNumber, info);
    }
    TextView nameText = (TextView)view;
      
    // ContactInfo returns the number itself as the name when there is no contact. So for a number
    // stored under "Ann" this shows "Ann", and for an unknown number it shows the formatted
    // number.
    if (info == null)
    {
      nameText.setText("");
    }
    else if (info.getName().equals(remoteNumber))
    {
      // There is no associated contact name - put the remote number in the main position
      // and display it using the PhoneNumberUtils format routine.
      nameText.setText(PhoneNumberUtils.formatNumber(remoteNumber));
    }
    else
    {
      nameText.setText(info.getName());
    }
    return true;
  }
  
}
