/*
 * Fills the secondary number field of a history row. It works with NameBinder: when a contact name
 * fills the main field, the formatted number appears here in parentheses. Otherwise this field
 * stays empty.
 */
package com.cysadex.calistoga.frontend.history;

import android.database.Cursor;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.cysadex.calistoga.util.ContactInfo;

final class RemoteNumberBinder implements SimpleCursorAdapter.ViewBinder
{
  private HistoryViewBinder binder;
  
  RemoteNumberBinder(HistoryViewBinder binder)
  {
    this.binder = binder;
  }
  
  @SuppressWarnings("synthetic-access")
  @Override
  public final boolean setViewValue(View view, Cursor cursor, int columnIndex)
  {
    ContactInfo info;
    // Unlike NameBinder and PictureBinder, this binder reads the number from the column it is
    // bound to.
    String remoteNumber = cursor.getString(columnIndex);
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
    TextView numberText = (TextView)view;

    // For a number saved under "Ann", this field shows "(" + formatted number + ")". For an
    // unknown or null number, it shows "".
    if (info == null || info.getName().equals(remoteNumber))
    {
      // If there is no associated contact name, this field is empty, since the remote number
      // appears as the primary field.
      numberText.setText("");
    }
    else
    {
      numberText.setText("(" + PhoneNumberUtils.formatNumber(remoteNumber) + ")");
    }
    return true;
  }
  
}
