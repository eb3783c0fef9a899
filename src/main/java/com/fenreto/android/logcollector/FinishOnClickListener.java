/*
 * Finishes the log-sending activity from a dialog button. CollectLogTask uses it as the OK of its
 * failure message.
 */
package com.fenreto.android.logcollector;

import android.content.DialogInterface;

/**
 * Just finish the activity.
 *
 */
final class FinishOnClickListener implements
    DialogInterface.OnClickListener {
  private SendLogActivity activity;

  FinishOnClickListener(SendLogActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }
}
