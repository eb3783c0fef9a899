package com.cysadex.calistoga.frontend.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cysadex.calistoga.frontend.FrontendContext;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * A dialog showing the reason why something is disabled, with an OK button.
 *
 */
public final class DisabledReasonDialog extends AlertDialog
{
  /**
   * Constructor for this dialog.
   * @param context - The context to use for this dialog.
   * @param reason - The message shown in this dialog.
   */
  public DisabledReasonDialog(FrontendContext context, String reason)
  {
    super(context);
    
    Logger.verbose("DisabledReasonDialog", "Created DisabledReasonDialog");

    setMessage(reason);
    // This is the only button, in the positive slot; its listener is handed this dialog, not the
    // context, so it can act on this instance.
    setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.OK), new DisabledReasonOkListener(this));
  }
}
