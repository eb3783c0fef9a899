/*
 * Closes the time-up dialog without sending when its No button is pressed.
 */
package com.alrodor.soundsender;

import android.content.DialogInterface;

/**
 * Dismiss the time-up dialog without sending.
 * 
 * @see RecordTimeoutRunnable
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
  private SoundSender sender;

  DismissDialogListener(SoundSender sender) {
    this.sender = sender;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // This uses the same ID that RecordTimeoutRunnable passed to showDialog, so the activity's
    // cached dialog is the one hidden.
    sender.dismissDialog(SoundSender.DIALOG_TIMED_OUT);
  }
}
