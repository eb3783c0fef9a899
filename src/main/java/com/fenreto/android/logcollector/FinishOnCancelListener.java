/*
 * Finishes the activity when a dialog is cancelled, for example by the back key, so the flow ends
 * rather than leaving a bare screen.
 */
package com.fenreto.android.logcollector;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
  private SendLogActivity activity;

  FinishOnCancelListener(SendLogActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    activity.finish();
  }
}
