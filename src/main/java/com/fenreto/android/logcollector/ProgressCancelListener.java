package com.fenreto.android.logcollector;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the log collection and ends the activity.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
  private SendLogActivity activity;

  ProgressCancelListener(SendLogActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    activity.cancelLogTask();
    activity.finish();
  }
}
