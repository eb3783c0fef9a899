/*
 * Shows a column of millisecond timestamps as text, using the date format pattern from string
 * resources.
 */
package com.cysadex.calistoga.frontend.history;

import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.alrodor.client.R;

final class LatestEntryBinder implements SimpleCursorAdapter.ViewBinder
{
  private HistoryViewBinder binder;

  LatestEntryBinder(HistoryViewBinder binder)
  {
    this.binder = binder;
  }
  
  @SuppressWarnings("synthetic-access")
  @Override
  public final boolean setViewValue(View view, Cursor cursor, int columnIndex)
  {
    TextView dateView = (TextView)view;
    long date = cursor.getLong(columnIndex);
    CharSequence dateString = 
      DateFormat.format(binder.context.getString(R.string.history_datetime_format), date);
    dateView.setText(dateString);
    // Returning true stops SimpleCursorAdapter from writing the raw number over the formatted
    // text.
    return true;
  }
}
