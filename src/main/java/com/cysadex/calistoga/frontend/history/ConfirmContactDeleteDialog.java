/*
 * Builds a two-button confirmation dialog with the key as its title. Only the OK button runs the
 * given listener. The cancel button has a null listener, so it just dismisses the dialog.
 */
package com.cysadex.calistoga.frontend.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * AlertDialog which verifies whether the user intends deleting a given history entry.
 */
public final class ConfirmContactDeleteDialog extends AlertDialog
{
  public ConfirmContactDeleteDialog(Context context, String key, DialogInterface.OnClickListener dl)
  {
    super(context);
    
    Logger.verbose("ConfirmContactDeleteDialog", "Created Contact delete confirmation Dialog");
    
    setTitle(key);
    setMessage(context.getString(R.string.delete_contact_history_msg));
    setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.OK), dl);
    // The cast on null picks the setButton overload that takes an OnClickListener.
    setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
  }
}
