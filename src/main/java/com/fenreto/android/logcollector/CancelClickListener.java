/*
 * Finishes the log-sending activity when the Cancel button of the main or details dialog is
 * pressed.
 */
package com.fenreto.android.logcollector;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
  private SendLogActivity activity;

  CancelClickListener(SendLogActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }
}
