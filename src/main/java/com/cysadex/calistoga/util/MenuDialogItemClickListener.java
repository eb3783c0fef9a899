/*
 * On a row click, dismisses the dialog through its activity and then, if a listener is set,
 * reports the adapter's item id for that position narrowed to int.
 */
package com.cysadex.calistoga.util;

import android.view.View;
import android.widget.AdapterView;

final class MenuDialogItemClickListener implements AdapterView.OnItemClickListener
{
  private SingleChoiceDialog dialog;
  MenuDialogItemClickListener(SingleChoiceDialog dialog)
  {
    this.dialog = dialog;
  }

  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    dialog.activity.dismissDialog(dialog.dialogId);
    if (dialog.listener != null)
    {
      dialog.listener.onItemSelected((int)dialog.adapter.getItemId(position));
    }
  }
}
