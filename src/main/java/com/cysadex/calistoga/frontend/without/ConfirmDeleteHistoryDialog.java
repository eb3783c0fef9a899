/*
 * Confirmation dialog for deleting one history entry. The title and row id come from its
 * arguments, OK passes the id to a DeleteHistoryListener, and Cancel only closes the dialog.
 */
package com.cysadex.calistoga.frontend.without;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.alrodor.client.R;

public class ConfirmDeleteHistoryDialog extends DialogFragment
{
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Bundle args = getArguments();
    long id = args.getLong("id");
    
    return new AlertDialog.Builder(getActivity())
      .setTitle(args.getString("title"))
      .setMessage(R.string.delete_app_history_msg)
      .setCancelable(true)
      .setPositiveButton(getString(R.string.OK),
                         new DeleteHistoryListener(this, id))
      .setNegativeButton(R.string.cancel, null)
      .create();
  }
}
