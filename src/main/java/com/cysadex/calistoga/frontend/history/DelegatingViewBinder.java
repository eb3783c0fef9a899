/*
 * Sends each column's binding to a per-column ViewBinder. Binders are stored in an array parallel
 * to the column names.
 */
package com.cysadex.calistoga.frontend.history;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

public abstract class DelegatingViewBinder implements SimpleCursorAdapter.ViewBinder
{
  private Context context;
  private String[] columnNames;
  private SimpleCursorAdapter.ViewBinder[] binders;
  
  public DelegatingViewBinder(Context context, String[] theColumnNames)
  {
    this.context = context;
    binders = new SimpleCursorAdapter.ViewBinder[theColumnNames.length];
    columnNames = new String[theColumnNames.length];
    // The names are copied, so later changes to the caller's array do not shift the slots.
    System.arraycopy(theColumnNames, 0, columnNames, 0, theColumnNames.length);
  }
  
  protected final void bindColumn(String columnName, SimpleCursorAdapter.ViewBinder binder)
  {
    for (int i = 0; i < columnNames.length; ++i)
    {
      // Only the first matching name gets the binder. Names not in the array are ignored without
      // any error.
      if (columnName.equals(columnNames[i]))
      {
        binders[i] = binder;
        break;
      }
    }
  }
  
  @Override
  public final boolean setViewValue(View view, Cursor cursor, int columnIndex)
  {
    // This relies on the cursor's column indices matching the order of the names given to the
    // constructor. Returning false lets SimpleCursorAdapter use its default binding for that
    // column.
    return binders[columnIndex] != null ?
             binders[columnIndex].setViewValue(view, cursor, columnIndex) : false;
  }
}
