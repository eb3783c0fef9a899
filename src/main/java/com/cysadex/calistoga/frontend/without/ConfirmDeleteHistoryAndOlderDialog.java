/*
 * Confirmation dialog for deleting a history entry and everything older. It reads the title,
 * number and time from its argument bundle and gives the number and time to a
 * DeleteHistoryClickListener on OK, while Cancel only closes the dialog.
 */
package com.cysadex.calistoga.frontend.without;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.alrodor.client.R;

public class ConfirmDeleteHistoryAndOlderDialog extends DialogFragment
{
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Bundle args = getArguments();
    long time = args.getLong("time");
    String number = args.getString("number");
    
    return new AlertDialog.Builder(getActivity())
      .setTitle(args.getString("title"))
      .setMessage(R.string.delete_older_app_history_msg)
      .setCancelable(true)
      .setPositiveButton(getString(R.string.OK),
                         new DeleteHistoryClickListener(this, number, time))
      .setNegativeButton(R.string.cancel, null)
      .create();
  }
}
